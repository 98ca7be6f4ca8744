/*
 * Checks the parts behind the saved-credentials page, using entries built directly with no UI.
 * WildcardNameFilter matches a case-insensitive substring or a '*' pattern anywhere in the realm,
 * but never the user name. RepositoryNameColumn appends the sorted local paths to realms in its
 * set, and UserNameColumn shows a null user as <Anonymous>. The store test saves two entries and
 * reads them back through a second AuthenticationStore on the same root. It then keeps one with
 * setEntries and checks that the other and its password are gone.
 */
package talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The rules the saved-credentials page rests on: realm filter, duplicate realm labels, password state. */
class CredentialsRulesTest {
    /**
     * Every entry built here has PasswordState.NOT_SAVED; the store test gets its states from disk
     * instead.
     */
    private static CredentialEntry entry(String realm, String user, Set<String> paths) {
        return new CredentialEntry(realm, user, PasswordState.NOT_SAVED, paths, null);
    }

    @Test
    void realmFilterMatchesAnywhereInTheRealmIgnoringCase() {
        WildcardNameFilter filter = new WildcardNameFilter(null, false);
        CredentialEntry entry = entry("<svn://host:3690> Team Repo", "bob", Set.of());
        // An empty pattern accepts every entry.
        assertTrue(filter.accepts(entry, ""));
        assertTrue(filter.accepts(entry, "team"));
        assertTrue(filter.accepts(entry, "HOST:3690"));
        // "svn*repo" matches because '*' spans "://host:3690> Team " and case is ignored.
        assertTrue(filter.accepts(entry, "svn*repo"));
        assertFalse(filter.accepts(entry, "bob"), "the user name is not matched");
        assertFalse(filter.accepts(entry, "other"));
    }

    @Test
    void realmSavedTwiceIsToldApartByItsLocalPaths() {
        RepositoryNameColumn column = new RepositoryNameColumn(Set.of("R"));
        // The paths were given as "/b", "/a" and come out as '/a', '/b', so the order of the set
        // does not matter.
        assertEquals("R (for local '/a',  '/b')", column.getText(entry("R", "x", Set.of("/b", "/a"))));
        assertEquals("S", new RepositoryNameColumn(Set.of("R")).getText(entry("S", "x", Set.of("/a"))));
        assertEquals("<Anonymous>", new UserNameColumn().getText(entry("R", null, Set.of())));
    }

    @Test
    void passwordStateFollowsTheStoreAndDeletedEntriesLoseTheirPassword() throws Exception {
        Path root = Files.createTempDirectory("talvatra-credentials");
        AuthenticationStore store = new AuthenticationStore(root);
        store.saveEntry("A", "ann", "pw", "/wc");
        store.saveEntry("B", "ben", null, null);
        RealmColumn state = new RealmColumn();
        List<CredentialEntry> entries = new AuthenticationStore(root).getEntries();
        assertEquals("saved", state.getText(entries.get(0)), "read back from the settings root");
        assertEquals("not saved", state.getText(entries.get(1)));
        assertEquals(Set.of("/wc"), entries.get(0).getLocalPaths());

        store.setEntries(List.of(entries.get(1)));
        assertNull(store.findEntry("A"));
        // The password file is opened directly under the root, not through the store that removed
        // the entry.
        assertNull(new PasswordStore(root.resolve("passwords.properties")).getPassword(entries.get(0)), "its password is gone too");
        assertEquals(1, new AuthenticationStore(root).getEntries().size());
    }
}
