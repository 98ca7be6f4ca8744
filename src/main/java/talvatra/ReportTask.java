/*
 * Builds a plain-text support report and saves it under a timestamped name in the reports folder
 * of the settings root, then tells the user where the file is. createReport puts together program
 * version, Java and OS data, heap figures, the configuration map as key = value lines, and the
 * last lines of log.txt. run writes that text and shows either a success or an error message on
 * the given shell.
 */
package talvatra;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.sc.application.AppPaths;

/**
 * Writes a support report (program and system data, memory, the program's state and the end of
 * its log file) to {@code reports/} in the settings root and tells the user where it is and where
 * to send it.
 */
public final class ReportTask implements Runnable {
    private static final Logger log = LoggerFactory.getLogger("report");
    /**
     * Upper bound on how many trailing log lines go into a report.
     */
    private static final int LOG_LINES = 500;

    private final AppPaths context;
    private final Map<String, String> configuration;
    @Nullable
    private final Shell parent;

    public ReportTask(@NotNull AppPaths context, @NotNull Map<String, String> configuration, @Nullable Shell parent) {
        this.context = context;
        this.configuration = configuration;
        this.parent = parent;
    }

    @Override
    public void run() {
        // The timestamp has one-second resolution, for example support-report-20240131-142507.txt.
        final String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"));
        final Path file = context.getSettingsRoot().resolve("reports").resolve("support-report-" + stamp + ".txt");
        try {
            // The reports folder may not exist yet; it is created before the write.
            Files.createDirectories(file.getParent());
            Files.writeString(file, createReport(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            log.error("cannot write support report " + file, e);
            ConfirmationDialogs.showMessage(null, "Report to Support", "The support report could not be written.", e.toString(), true, parent);
            // Returning here keeps the success message from being shown after a failed write.
            return;
        }
        log.info("support report written to " + file);
        ConfirmationDialogs.showMessage(null, "Report to Support", "The support report was saved to:\n" + file
            + "\n\nPlease send it to " + AppInfo.getSupportAddress() + ".", null, false, parent);
    }

    @NotNull
    String createReport() {
        final StringBuilder report = new StringBuilder();
        report.append(AppInfo.getName()).append(' ').append(AppConfig.version).append('\n');
        report.append("Java: ").append(System.getProperty("java.vendor")).append(' ').append(System.getProperty("java.version")).append('\n');
        report.append("OS: ").append(System.getProperty("os.name")).append(' ').append(System.getProperty("os.version"))
              .append(' ').append(System.getProperty("os.arch")).append('\n');
        final MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        // Shifting right by 20 turns bytes into whole megabytes, rounding down; for example
        // 157286400 >> 20 is 150. MemoryUsage reports max as -1 when undefined, and that shows as
        // -1 MB.
        report.append("Heap: used ").append(heap.getUsed() >> 20).append(" MB, committed ").append(heap.getCommitted() >> 20)
              .append(" MB, max ").append(heap.getMax() >> 20).append(" MB\n");
        report.append("\nState:\n");
        configuration.forEach((key, value) -> report.append(key).append(" = ").append(value).append('\n'));
        final Path logFile = context.getLogDirectory().resolve("log.txt");
        report.append("\nLog (").append(logFile).append("):\n");
        try {
            final List<String> lines = Files.readAllLines(logFile, StandardCharsets.UTF_8);
            // Keeps at most the last LOG_LINES lines; with 1200 lines the list runs from index 700
            // to 1199, and with 120 lines all are kept.
            for (String line : lines.subList(Math.max(0, lines.size() - LOG_LINES), lines.size())) {
                report.append(line).append('\n');
            }
        } catch (IOException e) {
            // A missing or unreadable log adds a note to the report instead of failing, so a
            // report is still written.
            report.append("(not readable: ").append(e.getMessage()).append(")\n");
        }
        return report.toString();
    }
}
