package com.miratra.talvatra;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.sc.application.AppPaths;

import talvatra.AppConfig;
import talvatra.AppInfo;
import talvatra.Authentication;
import talvatra.Config;
import talvatra.ConfirmationDialogs;
import talvatra.DialogModel;
import talvatra.Frame;
import talvatra.LicenseTransport;
import talvatra.Logger;
import talvatra.LoggerFactory;
import talvatra.NotificationManager;
import talvatra.ProjectManager;
import talvatra.SettingsViewStateStore;
import talvatra.SwtDisplay;
import talvatra.TrayIconHandle;
import talvatra.UpdateChecker;

/**
 * The running program behind the licence check: opens the working copy in the project window,
 * shows the tray icon, watches the heap against the memory limit and ends the program when the
 * window closes. Entry: {@link #open(Display, Path, NotificationManager)}.
 */
public final class AppController {
    private static final Logger log = LoggerFactory.getLogger("app");
    /** Setting: heap use (percent of the maximum heap) above which the memory warning is shown. */
    public static final String MEMORY_WARNING_PERCENT = "memory.warningPercent";
    private static final int MEMORY_CHECK_MILLIS = 5000;

    /** The program's folders (settings, logs), for support reports. */
    final AppPaths context;
    /** The program's state as shown in support reports. */
    final Map<String, String> configuration = new LinkedHashMap<>();
    private final Display display;
    private final NotificationManager notifications;
    private final ProjectManager projects;
    @Nullable
    private TrayIconHandle trayIcon;
    private boolean memoryWarningShown;
    private boolean exiting;
    /** The update check of the Help menu (none: no such items) and the transport of its requests. */
    @Nullable
    private UpdateChecker updateChecker;
    private LicenseTransport updateTransport;

    private AppController(@NotNull Display display, @NotNull AppPaths paths, @NotNull NotificationManager notifications) {
        this.display = display;
        this.context = paths;
        this.notifications = notifications;
        this.projects = new ProjectManager(display, new SettingsViewStateStore());
        projects.addFrameListener(new FrameRemovalListener(this));
    }

    /**
     * Opens the working copy in the project window, on the SWT thread, once the licence is
     * accepted; the caller then runs the event loop ({@code SwtDisplay.runEventLoop()}), which ends
     * when the window is closed or File > Exit is chosen.
     */
    @NotNull
    public static AppController open(@NotNull Display display, @NotNull Path workingCopy, @NotNull NotificationManager notifications) {
        return open(display, workingCopy, notifications, null, null);
    }

    /** As above, with Help > Check for Updates and Check for Latest Build run by the update checker. */
    @NotNull
    public static AppController open(@NotNull Display display, @NotNull Path workingCopy, @NotNull NotificationManager notifications,
                                     @Nullable UpdateChecker updateChecker, @Nullable LicenseTransport updateTransport) {
        final AppController controller = new AppController(display, new AppPaths(), notifications);
        controller.updateChecker = updateChecker;
        controller.updateTransport = updateTransport;
        controller.openProject(workingCopy.toAbsolutePath().normalize());
        return controller;
    }

    @NotNull
    public static AppController open(@NotNull Display display, @NotNull Path workingCopy) {
        return open(display, workingCopy, new NotificationManager());
    }

    @NotNull
    public ProjectManager getProjectManager() {
        return projects;
    }

    private void openProject(@NotNull Path workingCopy) {
        configuration.put("workingCopy", workingCopy.toString());
        configuration.put("settings", context.getSettingsRoot().toString());
        configuration.put(MEMORY_WARNING_PERCENT, Integer.toString(getMemoryWarningPercent()));
        final Config config = new Config()
            .put(ActionCatalogs.EXIT, () -> exit(true, "exit-action", true))
            .put(ActionCatalogs.ABOUT, this::showAbout);
        if (updateChecker != null) {
            config.put(ActionCatalogs.CHECK_FOR_UPDATES, () -> checkForUpdates(projects.getFrames().get(0).getShell()))
                .put(ActionCatalogs.CHECK_LATEST_BUILD, () -> updateChecker.checkLatestBuild(updateTransport, new Authentication(projects.getFrames().get(0).getShell())));
        }
        final Frame frame = projects.open(workingCopy, config);
        log.info("project window opened on " + workingCopy);

        trayIcon = projects.createTrayIcon(ResourceIcons.getTrayBadgeIcons(), ResourceIcons.getTrayBadgeImages(),
                                           () -> exit(true, "tray-exit", true));
        if (trayIcon != null) {
            trayIcon.addActivateListener(() -> setAlerting(false));
            trayIcon.onStart();
        }
        frame.getShell().addListener(org.eclipse.swt.SWT.Activate, e -> setAlerting(false));
        SwtDisplay.timerExec(MEMORY_CHECK_MILLIS, this::checkMemory);
    }

    /**
     * Ends the program: with saveState the windows save their placement and view states as they
     * close; with quit the event loop ends. The reason is logged. Later calls do nothing.
     */
    public void exit(boolean saveState, @NotNull String reason, boolean quit) {
        if (exiting) {
            return;
        }
        exiting = true;
        log.info("exit: " + reason);
        if (trayIcon != null) {
            trayIcon.onStop();
        }
        for (Frame frame : projects.getFrames()) {
            if (saveState) {
                frame.close();
            } else {
                frame.getShell().dispose();
            }
        }
        if (quit) {
            SwtDisplay.disposeDisplay();
        }
    }

    /** Help > Check for Updates: the result is shown in a message box over the owner window. */
    public void checkForUpdates(@NotNull Shell owner) {
        updateChecker.checkForUpdates(updateTransport, new Authentication(owner));
    }

    /** Heap use against the limit; posts the memory warning once and lets the tray icon blink. */
    void checkMemory() {
        if (exiting || display.isDisposed()) {
            return;
        }
        final MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        final long max = heap.getMax() > 0 ? heap.getMax() : Runtime.getRuntime().maxMemory();
        if (!memoryWarningShown && heap.getUsed() * 100 > max * getMemoryWarningPercent()) {
            memoryWarningShown = true;
            log.warn("heap use " + (heap.getUsed() >> 20) + " MB of " + (max >> 20) + " MB");
            configuration.put("heapUsedMb", Long.toString(heap.getUsed() >> 20));
            configuration.put("heapMaxMb", Long.toString(max >> 20));
            new MemoryLimitWarningDialog(this, "memory-limit", "Memory Limit",
                                         AppInfo.getName() + " is using " + (heap.getUsed() >> 20) + " MB of "
                                         + (max >> 20) + " MB.", DialogModel.WARNING, action -> setAlerting(false), true,
                                         notifications).show();
            setAlerting(true);
        }
        SwtDisplay.timerExec(MEMORY_CHECK_MILLIS, this::checkMemory);
    }

    private static int getMemoryWarningPercent() {
        return AppConfig.getInt(MEMORY_WARNING_PERCENT, 1, 100, 90);
    }

    private void setAlerting(boolean alerting) {
        if (trayIcon != null && ResourceIcons.getTrayBadgeImages() != null && !ResourceIcons.getTrayBadgeImages().isEmpty()) {
            trayIcon.setAlerting(alerting);
        }
    }

    private void showAbout() {
        ConfirmationDialogs.showMessage(null, "About " + AppInfo.getName(),
                                            AppInfo.getName() + " " + AppConfig.version,
                                            "Working copy: " + configuration.get("workingCopy") + "\nSettings: "
                                            + context.getSettingsRoot() + "\nJava " + System.getProperty("java.version"),
                                            false, projects.getFrames().isEmpty() ? null : projects.getFrames().get(0).getShell());
    }
}
