/*
 * Checks the update-check rules against a temporary state directory, using a license stub that
 * allows everything and an UpdateChecker pointed at an unreachable loopback address. The first
 * test records a check. It then shows that the check counts as too early for the same build but
 * not for another build, and that the force file makes checkIfDue queue one task and is removed.
 * The second test checks how resolveUrl fills placeholders or appends referrer parameters, and
 * that a relative latest-build URL stays unset.
 */
package talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules of the update check: when an automatic check is due, the force file, and the URL
 * placeholders.
 */
class UpdateCheckRulesTest {
    /**
     * Reports upgrades as supported and covers every version and release date, so licensing never
     * blocks the checks below.
     */
    private static final License LICENSE = new License() {
        @Override
        public boolean isUpgradeSupported() {
            return true;
        }

        @Override
        public boolean covers(String version, Date releaseDate) {
            return true;
        }
    };

    @Test
    void tooEarlyUnlessAnotherBuildOrForced() throws Exception {
        SwtDisplay.createDisplay("test");
        Path stateDir = Files.createTempDirectory("update-state");
        // Sets the static state directory to the temp dir, the same one the force-file assertion
        // below looks in.
        UpdateChecker.setStateDir(stateDir);
        // Tasks handed over are collected, not run, so the list size shows how many checks were
        // started.
        List<Runnable> tasks = new ArrayList<>();
        UpdateContext context = new UpdateContext(new ActivationSettings("id"), 100, new Date(), tasks::add, stateDir, null);
        CheckState state = context.getCheckState();
        assertFalse(state.isTooEarly(context.getCurrentVersion()), "never checked: due");
        state.recordCheck(context.getCurrentVersion());
        assertTrue(state.isTooEarly(context.getCurrentVersion()), "checked just now: too early");
        // Uses the same state dir with build 101 instead of 100, so the check recorded for build
        // 100 must not delay another build.
        UpdateContext newerBuild = new UpdateContext(new ActivationSettings("id"), 101, new Date(), tasks::add, stateDir, null);
        assertFalse(newerBuild.getCheckState().isTooEarly(newerBuild.getCurrentVersion()), "another build started: due at once");

        // Port 1 on loopback: the fetch is only queued here, never run, so nothing has to answer.
        UpdateChecker checker = new UpdateChecker(LICENSE, context, new Date(), "http://127.0.0.1:1/latest");
        checker.checkIfDue(tasks::add, new HttpLicenseTransport(new TransportConfig("test", 1000), null), java.util.Map.of());
        assertTrue(tasks.isEmpty(), "too early: nothing fetched");
        UpdateChecker.createForceCheckFile();
        checker.checkIfDue(tasks::add, new HttpLicenseTransport(new TransportConfig("test", 1000), null), java.util.Map.of());
        assertEquals(1, tasks.size(), "the force file forces one check");
        assertFalse(Files.exists(stateDir.resolve("FORCE_UPDATE_CHECK")), "and is deleted when seen");
    }

    @Test
    void urlPlaceholdersOrReferrerParameters() throws Exception {
        Path stateDir = Files.createTempDirectory("update-state");
        UpdateContext context = new UpdateContext(new ActivationSettings("id"), 100, new Date(), Runnable::run, stateDir, null);
        UpdateChecker checker = new UpdateChecker(LICENSE, context, new Date(), "http://127.0.0.1:1/latest");
        // Known placeholders are replaced (build 100 gives b=100), while the unknown one stays as
        // written.
        assertEquals("http://h/" + AppInfo.getProductToken() + "/standard?b=100&x=${unknown}",
                     checker.resolveUrl(new java.net.URL("http://h/${product}/${edition}?b=${build}&x=${unknown}")));
        // With no placeholders, referrer and edition are appended to the existing query, ahead of
        // the fragment.
        assertEquals("http://h/a?x=1&referrer=program&edition=standard#top", checker.resolveUrl(URI.create("http://h/a?x=1#top").toURL()));
        assertEquals(null, new UpdateChecker(LICENSE, context, new Date(), "latest").latestBuildUrl, "a relative latest-build URL is logged and left unset");
    }
}
