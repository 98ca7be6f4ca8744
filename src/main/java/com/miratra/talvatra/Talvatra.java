package com.miratra.talvatra;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.AppBootstrap;
import com.miratra.sc.application.AppPaths;
import com.miratra.sc.application.RestartHandler;

import talvatra.ActivationLog;
import talvatra.ActivationSettings;
import talvatra.AppConfig;
import talvatra.AppInfo;
import talvatra.AuthContext;
import talvatra.Environment;
import talvatra.HttpLicenseTransport;
import talvatra.LicenseActivationManager;
import talvatra.LicenseServerClient;
import talvatra.LicenseStatus;
import talvatra.LicenseStore;
import talvatra.LicenseTransport;
import talvatra.LoggerFactory;
import talvatra.Logger;
import talvatra.NotificationManager;
import talvatra.ProductInfo;
import talvatra.ServerContext;
import talvatra.SwtDisplay;
import talvatra.SystemThemes;
import talvatra.TransportConfig;
import talvatra.UpdateChecker;
import talvatra.UpdateContext;

/**
 * The program's start: runs the start steps of {@link AppBootstrap} in order, then the licence
 * check, then opens the project window on the working copy named by the first argument.
 * {@code --export-theme THEME FILE} writes the commented template of a theme instead.
 */
public final class Talvatra extends AppBootstrap {
	public static final String LIGHT_THEME = "themes/light.theme";
	public static final String DARK_THEME = "themes/dark.theme";
	public static final String DARK_DEFAULT_THEME = "themes/darkDefault.theme";
	private static final String REQUIRED_JAVA_VERSION = "25";

	private final AppPaths paths;
	private final Logger log = LoggerFactory.getLogger("startup");
	private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "talvatra-worker");
		thread.setDaemon(true);
		return thread;
	});
	private Display display;
	private NotificationManager notifications;
	private ActivationSettings activationSettings;
	private LicenseActivationManager licenseManager;

	public Talvatra(@NotNull AppPaths paths) {
		super("talvatra", new Environment(paths.getSettingsRoot()));
		this.paths = paths;
	}

	public static void main(String[] args) {
		if (args.length == 3 && args[0].equals("--export-theme")) {
			exportTheme(switch (args[1]) {
				case "light" -> LIGHT_THEME;
				case "dark" -> DARK_THEME;
				case "darkDefault" -> DARK_DEFAULT_THEME;
				default -> args[1];
			}, Path.of(args[2]));
			return;
		}
		Talvatra app = new Talvatra(new AppPaths());
		app.start();
		if (app.checkLicense()) {
			app.openProjectWindow(Path.of(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize());
			SwtDisplay.runEventLoop();
		}
		app.stop();
	}

	/** The start steps up to the licence check; each is logged to the log file. */
	public void start() {
		prepareLaunchFiles(paths, "/talvatra.properties", null);
		step("native library folders");
		loadSwtLibrary(paths, log);
		loadJnaLibrary(paths, log);
		logAppInfo(paths, log);
		step("Java check");
		checkJavaVersion(REQUIRED_JAVA_VERSION);
		step("startup marker");
		checkStartupMarker(paths);
		step("localized display");
		display = createLocalizedDisplay(paths, Talvatra.class, "talvatra", 0);
		step("SWT threads");
		configureSwtThreads(executor);
		step("theme");
		applyTheme(SystemThemes.createTheme(display), display, paths, AppConfig.getString("theme", "light"),
				LIGHT_THEME, DARK_THEME, DARK_DEFAULT_THEME);
		step("leak handler");
		installResourceLeakHandler((message, error) -> log.error(message, error));
		step("networking");
		activationSettings = new ActivationSettings(readClientId());
		configureNetworking(activationSettings);
		step("deadlock detector");
		startDeadlockDetector(display, log);
		step("icons");
		ResourceIcons.init();
		step("startup notices");
		notifications = new NotificationManager();
		notifySettingsCorrupt(notifications, AppConfig.getUnreadableFiles());
		notifyLocaleProblem(notifications);
		checkAppTranslocation(paths);
		step("started");
	}

	/** Writes the marker of a clean end, disposes the display and stops the background threads. */
	public void stop() {
		writeStartupMarker(paths);
		SwtDisplay.disposeDisplay();
		executor.shutdownNow();
	}

	/**
	 * Evaluates the licence; without a valid one the licence dialog is shown. True only when
	 * the program is licensed afterwards.
	 */
	public boolean checkLicense() {
		LicenseStatus status = evaluateLicense();
		if (!licenseManager.isLicensed() && !licenseManager.createDialogModel(status).open(display, licenseManager, status)) {
			log.info("not licensed: the program ends");
			return false;
		}
		notifySupportExpiry(licenseManager.getSummary().getValidUntil(), licenseManager.getActivationLog(), notifications);
		return true;
	}

	/** Creates the licence manager with its store, transport and server client, and evaluates the licence. */
	public LicenseStatus evaluateLicense() {
		step("licence check");
		String userAgent = LicenseActivationManager.getUserAgent();
		TransportConfig transportConfig = new TransportConfig(userAgent, 15000);
		String serverUrl = AppConfig.getString("licenseServerUrl", LicenseServerClient.getDefaultUrl(AppInfo.getProductName()));
		LicenseStore store = new LicenseStore(paths.getSettingsRoot(), paths.getDefaultsRoot(), new HttpLicenseTransport(transportConfig, null), serverUrl);
		licenseManager = new LicenseActivationManager(userAgent, store, activationSettings, new HashMap<>());
		licenseManager.initialize(AppInfo::getEmail, new ServerContext(executor), transportConfig);
		licenseManager.initServerClient(executor);
		licenseManager.setActivationLog(new ActivationLog());
		licenseManager.setNotifications(notifications, new RestartHandler() {
			@Override
			public boolean canRestart() {
				return false;
			}

			@Override
			public void restart() {
				display.asyncExec(display::dispose);
			}
		});
		licenseManager.configureServer(new ProductInfo(AppInfo.getProductName(), AppConfig.version), new AuthContext(null));
		LicenseStatus status = licenseManager.getLicenseStatus();
		log.info("licence status: " + status);
		return status;
	}

	public LicenseActivationManager getLicenseManager() {
		return licenseManager;
	}

	/**
	 * Opens the project window on the working copy, with the update check of its Help menu, and runs
	 * the automatic update check when due; the licence must have been accepted.
	 */
	public AppController openProjectWindow(@NotNull Path workingCopy) {
		step("project window on " + workingCopy);
		LicenseTransport transport = new HttpLicenseTransport(new TransportConfig(AppInfo.getProductToken() + "/" + activationSettings.getVersion(), 15000), null);
		UpdateContext updateContext = new UpdateContext(activationSettings, AppConfig.build, AppConfig.releaseDate, executor, paths.getSettingsRoot(), notifications);
		// without a licence evaluated (tests that open the window directly) there is no update check
		UpdateChecker updateChecker = licenseManager == null ? null : new UpdateChecker(licenseManager.getSummary(), updateContext,
				AppConfig.releaseDate, UpdateChecker.resolveUpdateUrl(UpdateChecker.buildUpdateUrl(AppInfo.getProductToken(), activationSettings)));
		AppController controller = AppController.open(display, workingCopy, notifications, updateChecker, transport);
		if (updateChecker != null) {
			updateChecker.checkIfDue(executor, transport, Map.of());
		}
		return controller;
	}

	/** The identity of this installation for the licence server, made at the first start. */
	private String readClientId() {
		Path file = paths.getSettingsRoot().resolve("client.id");
		try {
			if (!Files.isRegularFile(file)) {
				Files.writeString(file, UUID.randomUUID().toString());
			}
			return Files.readString(file).trim();
		} catch (IOException e) {
			log.error("Failed to read " + file, e);
			return "unknown";
		}
	}

	private void step(String name) {
		log.info("start step: " + name);
	}
}
