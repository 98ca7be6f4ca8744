/*
 * Startup helpers for an SWT desktop application. They place the SWT and JNA native libraries,
 * create the display with optional translations, prepare launch and default files, load themes
 * with inheritance and per-mode patch files, and set networking properties. They also run
 * environment checks that may end the process and post notifications about settings, locale,
 * support expiry and Windows zoom. Most methods read locations from AppPaths and hand results to
 * the libraries through system properties, so the native-library methods must run before SWT or
 * JNA load native code. checkStartupMarker deletes the marker that writeStartupMarker writes; when
 * the marker is absent at the next start, an update check is forced.
 */
package com.miratra.sc.application;

import com.sun.jna.Callback;
import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.management.OperatingSystemMXBean;
import com.miratra.q.io.CopyMode;
import com.miratra.q.io.FileUtil;
import com.miratra.q.io.IoUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lombok.SneakyThrows;

import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.internal.DPIUtil;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import talvatra.ActionNotification;
import talvatra.ActivationLog;
import talvatra.ActivationSettings;
import talvatra.AppConfig;
import talvatra.AppInfo;
import talvatra.Assertions;
import talvatra.CollectionUtil;
import talvatra.ConfigHolder;
import talvatra.ConfirmationDialogs;
import talvatra.Comparators;
import talvatra.DetectionResult;
import talvatra.DialogModel;
import talvatra.EnumerationIterator;
import talvatra.Environment;
import talvatra.DeveloperEnvironment;
import talvatra.ErrorReporter;
import talvatra.InvalidRangeException;
import talvatra.JavaVersionCheck;
import talvatra.LaunchConfig;
import talvatra.LoggerFactory;
import talvatra.Logger;
import talvatra.NotificationManager;
import talvatra.OsArch;
import talvatra.HostPlatform;
import talvatra.ResourceLocator;
import talvatra.SelectionColorKeys;
import talvatra.SettingsRegistry;
import talvatra.Strings;
import talvatra.SwtDisplay;
import talvatra.SwtSetup;
import talvatra.ThemeApplier;
import talvatra.ThemeInstaller;
import talvatra.ThemePalette;
import talvatra.ThreadPoolSetup;
import talvatra.Internationalization;
import talvatra.UpdateChecker;

/**
 * Static helpers can be called without an instance; the instance methods pass this to the
 * notifications, the trust store check and the deadlock thread.
 */
public abstract class AppBootstrap {

	/**
	 * Evaluated once when the class initializes; configureNetworking hands it to
	 * TrustStoreCheck.check.
	 */
	protected static final boolean onWindows = HostPlatform.isWindows();

	/**
	 * Sets swt.library.path, which SWT reads when it loads its native code, so this must run
	 * before the first Display is created. Sources are tried in this order: an existing property,
	 * then the configured nativeLibs.dir with subfolder swt/<arch id>, then a folder under the
	 * settings root.
	 */
	@SneakyThrows
	public static void loadSwtLibrary(AppPaths paths, Logger log) {
		// An explicitly supplied path wins outright; nothing is created or cleaned in that case.
		if (System.getProperty("swt.library.path") != null) {
			log.warn("no SWT library handling because swt.library.path is set");
			return;
		}

		// resolveNativeLibDir returns null unless nativeLibs.dir is configured, so most starts
		// fall through to the settings folder.
		final Path resourceDir = resolveNativeLibDir(paths, "swt/" + OsArch.current.getId());
		if (resourceDir != null) {
			// use externally supplied libs
			System.getProperties().put("swt.library.path", resourceDir.toString());
			return;
		}

		String dirName = "swt.tmp";
		// On macOS the folder name carries the version, for example swt.tmp-<version>, so each
		// version gets its own folder.
		if (HostPlatform.isMac()) {
			dirName += "-" + AppConfig.version;
		}
		Path dir = paths.getSettingsRoot().toAbsolutePath().resolve(dirName);
		// The cutoff is the current time minus 86,400,000 ms, and it is passed to
		// DirectoryCleaner; on a first start the folder does not exist yet and the walk is
		// skipped.
		if (Files.isDirectory(dir)) {
			// Clean old files
			long oneDayAgo = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
			Files.walkFileTree(dir, new DirectoryCleaner(dir, oneDayAgo, log));
		}
		// createDirectories also succeeds when the folder already exists, so this line serves both
		// the first start and later starts.
		Files.createDirectories(dir);
		System.getProperties().put("swt.library.path", dir.toString());
	}

	/**
	 * Passing null translators skips the i18n setup in createLocalizedDisplay; only the display
	 * naming applies.
	 */
	public static Display createDisplay(AppPaths paths) {
		return createLocalizedDisplay(paths, AppBootstrap.class, null, 0);
	}

	/**
	 * Turns on SWT thread checks and display ownership, then gives the executor to
	 * ThreadPoolSetup.
	 */
	public static void configureSwtThreads(Executor defaultExecutor) {
		SwtSetup.enableSwtThreadChecks(true);
		SwtSetup.enableDisplayOwner(true);
		ThreadPoolSetup.configure(defaultExecutor);
	}

	/**
	 * Order matters: the launch config must exist (settings file copied, log folder created)
	 * before initRuntimeServices passes it to ErrorReporter.init.
	 */
	public static void prepareLaunchFiles(AppPaths paths, String launchFileRsc, @Nullable Path launchFile) {
		var launchConfig = createLaunchConfig(paths, launchFileRsc, launchFile);
		initRuntimeServices(paths, launchConfig);
	}

	/**
	 * Tries DISTRIB_DESCRIPTION in /etc/lsb-release, then PRETTY_NAME in /etc/os-release, and
	 * returns "?" when neither key is found. For example, PRETTY_NAME="Example Linux 1.0" yields
	 * Example Linux 1.0 once unquoted. The ConfigHolder carries the value out because
	 * readDistributionKey only returns a boolean.
	 */
	public static String readLinuxDistribution(Logger log) {
		var ref = new ConfigHolder();
		if (readDistributionKey(Paths.get("/etc/lsb-release"), "DISTRIB_DESCRIPTION", log, ref)) {
			return (String) ref.getValue();
		}
		if (readDistributionKey(Paths.get("/etc/os-release"), "PRETTY_NAME", log, ref)) {
			return (String) ref.getValue();
		}
		return "?";
	}

	public static void logAppInfo(AppPaths paths, Logger log) {
		log.info("application root: " + paths.getApplicationRoot());
		log.info("defaults root   : " + paths.getDefaultsRoot());
		log.info("settings root   : " + paths.getSettingsRoot());
		log.info(".app directory  : " + paths.getAppDirectory());

		// The distribution files are read only on Linux; other systems log just the four paths.
		if (HostPlatform.isLinux()) {
			log.info("Linux version: " + readLinuxDistribution(log));
			log.info("WSL          : " + HostPlatform.isWsl());
		}
	}

	@SneakyThrows
	@NotNull
	protected static LaunchConfig createLaunchConfig(AppPaths paths, String launchFileRsc, @Nullable Path launchFile) {
		// Only the part after the last slash names the settings file, so "launch/app.properties"
		// becomes app.properties in the settings root; a name without a slash is used whole.
		int slashIndex = launchFileRsc.lastIndexOf("/");
		String launchFileName = slashIndex >= 0 ? launchFileRsc.substring(slashIndex + 1) : launchFileRsc;
		Path launchFileSettings = paths.getSettingsRoot().resolve(launchFileName);
		// The resource is copied only when the settings file is missing, so an existing file is
		// never replaced here.
		if (!Files.isRegularFile(launchFileSettings)) {
			IoUtils.copyUrlToFile(
				Assertions.notNull(ResourceLocator.locate(AppBootstrap.class, launchFileRsc)),
				launchFileSettings, CopyMode.DEFAULT);
		}
		// A null launch file defaults to log.txt in the log directory, and its parent folder is
		// created in either case.
		if (launchFile == null) {
			launchFile = paths.getLogDirectory().resolve("log.txt");
		}
		Files.createDirectories(launchFile.getParent());
		return new LaunchConfig(launchFileSettings, launchFile);
	}

	protected static void initRuntimeServices(AppPaths paths, LaunchConfig launchConfig) {
		// The same provider instance is passed for both provider parameters; all three services
		// share the settings root.
		ErrorReporter.init(paths.getSettingsRoot(), launchConfig, ScBugSafeExceptionMessageProvider.INSTANCE, ScBugSafeExceptionMessageProvider.INSTANCE);
		UpdateChecker.setStateDir(paths.getSettingsRoot());
		DeveloperEnvironment.initialize(paths.getSettingsRoot());
	}

	/**
	 * Copies the file from the defaults root to the settings root,
	 * unless it already exists there.
	 */
	protected static void copyDefaultFile(String relativePath, AppPaths paths, @NotNull Logger log) {
		copyDefaultFileOrOverwrite(relativePath, paths, false, log);
	}

	/**
	 * The same relative path is resolved against both roots; for example, "a/b.ini" copies
	 * defaults/a/b.ini to settings/a/b.ini.
	 */
	protected static void copyDefaultFileOrOverwrite(String relativePath, AppPaths paths, boolean overwrite, Logger log) {
		Path source = paths.getDefaultsRoot().resolve(relativePath);
		Path target = paths.getSettingsRoot().resolve(relativePath);
		copyFileIfNeeded(source, target, overwrite, log);
	}

	protected static void copyFileIfNeeded(@NotNull Path source, @NotNull Path target, boolean overwrite, @NotNull Logger log) {
		// With overwrite false, an existing target always wins, even if it differs from the
		// defaults file.
		if (!overwrite && Files.exists(target)) {
			return;
		}
		// Do not overwrite if no defaults file.
		if (!Files.isRegularFile(source)) {
			return;
		}
		// An IOException ends in the empty catch, so the method returns normally whether or not
		// the copy happened.
		try {
			log.info("Copying " + source + " to " + target);
			IoUtils.copyFile(source, target, true);
		} catch (IOException ignored) {
		}
	}

	/**
	 * Creates the SWT display and, when translators are given, initializes translations for
	 * programClass.
	 */
	protected static Display createLocalizedDisplay(AppPaths paths, Class programClass,
													@Nullable String translators, int translatorFlag) {
		String displayName = AppInfo.getName();
		// On Windows the application root is appended, for example "App-C:\Tools\App", so installs
		// in different folders get different display names.
		if (HostPlatform.isWindows()) {
			displayName += "-" + paths.getApplicationRoot();
		}
		Display display = SwtDisplay.createDisplay(displayName);

		Locale locale = Locale.getDefault();
		String user_interface_property = AppConfig.getValue(Internationalization.propertyName);
		// Translations load only when translators is non-null and either the default locale is
		// supported or the user-interface property is set explicitly.
		if (translators != null && (Internationalization.isSupportedLocale(locale) || user_interface_property != null)) {
			Logger log = LoggerFactory.getLogger("sc.i18n");
			try {
				Internationalization.initialize(programClass, translators, translatorFlag, log);
			} catch (IOException e) {
				log.error(e.getMessage(), e);
				// A failed translation load is logged and ends the process with status 0 before
				// any window exists.
				System.exit(0);
			}
		}
		return display;
	}

	/**
	 * A present marker means the previous start reached writeStartupMarker; it is deleted so that
	 * a crash before the next write leaves it missing. A missing marker forces an update check.
	 */
	protected static void checkStartupMarker(@NotNull AppPaths paths) {
		final Path marker = paths.getSettingsRoot().resolve("startup");
		if (!Files.isRegularFile(marker)) {
			UpdateChecker.createForceCheckFile();
		} else {
			FileUtil.delete(marker);
		}
	}

	/**
	 * Turns the configured theme keyword into a theme file, loads it into the palette, applies the
	 * patch theme on top and installs the themer. It returns the theme's preferredEditorTheme, or
	 * "light" when no theme file was loaded.
	 */
	protected static String applyTheme(@NotNull ThemePalette palette, @NotNull Display display,
									@NotNull AppPaths paths,
									@Nullable String theme_name,
									@NotNull String lightThemeName, @NotNull String darkThemeName,
									@NotNull String darkDefaultThemeName) {
		Logger log = LoggerFactory.getLogger("theme");
		log.info("Loading theme " + theme_name);
		ThemeInstaller themeInstaller = new ThemeInstaller(display);

		// This value is replaced by the property read from a loaded theme, which is null when that
		// theme lacks the key.
		String preferredEditorTheme = "light";
		boolean dark_mode = false;
		// A null name loads no theme file; the patch theme still loads in light mode.
		if (theme_name != null) {
			if (theme_name.equals("light")) {
				theme_name = lightThemeName;
				// Only the explicit "light" and "dark" keywords switch the macOS native
				// appearance; "darkDefault" and "auto" leave it unchanged.
				if (HostPlatform.isMac()) {
					setNativeDarkTheme(false, display, log);
				}
			} else if (theme_name.equals("dark")) {
				theme_name = darkThemeName;
				dark_mode = true;
				if (HostPlatform.isMac()) {
					setNativeDarkTheme(true, display, log);
				}
			} else if (theme_name.equals("darkDefault")) {
				theme_name = darkDefaultThemeName;
				dark_mode = true;
			} else if (theme_name.equals("auto")) {
				if (SelectionColorKeys.isDarkMode(display)) {
					theme_name = HostPlatform.isWindows() ? darkThemeName : darkDefaultThemeName;
					dark_mode = true;
				} else {
					theme_name = null;
				}
			}
			// Any other string reaches this point unchanged and is treated as a theme path or
			// resource name.
			if (theme_name != null) {
				Properties themeProps = loadThemeWithParents(theme_name, log, new HashSet<>());
				if (themeProps != null) {
					preferredEditorTheme = themeProps.getProperty("preferredEditorTheme");
					palette.load(themeProps);
				}
			}
		}

		// The patch file is loaded after the main theme, so its keys override the theme's keys.
		loadPatchTheme(dark_mode, paths, palette, log);

		// The dark flag is set before the themer is installed, so the ThemeApplier is created
		// after SelectionColorKeys knows the mode.
		SelectionColorKeys.setDarkMode(dark_mode);
		themeInstaller.setThemer(new ThemeApplier(palette));

		return preferredEditorTheme;
	}

	/**
	 * Reports through System.out and System.err instead of a logger. The theme is loaded with its
	 * parents merged, so the written file holds the full key set under the given theme name.
	 */
	protected static void exportTheme(String theme, Path outFile) {
		Logger log = LoggerFactory.getLogger("theme");
		final Properties properties = loadThemeWithParents(theme, log, new HashSet<>());
		if (properties == null) {
			System.err.println("Failed to load " + theme);
			return;
		}

		final ThemePalette palette = new ThemePalette(properties);

		try (BufferedWriter writer = new BufferedWriter(FileUtil.openOutput(outFile))) {
			palette.writeDefaults("preferredEditorTheme", "extends", theme, writer);
		} catch (IOException e) {
			System.err.println("Error writing file " + outFile);
			e.printStackTrace(System.err);
			return;
		}
		System.out.println("Successfully written " + outFile);
	}

	/**
	 * Writes "success", a newline and a 14-digit yyyyMMddHHmmss timestamp to the file
	 * checkStartupMarker looks for. A write failure is only logged, so the next start forces an
	 * update check.
	 */
	protected static void writeStartupMarker(AppPaths paths) {
		// an existing and current startup marker file indicates success
		try {
			String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
			Files.writeString(paths.getSettingsRoot().resolve("startup"), "success\n" + timestamp);
		} catch (IOException e) {
			LoggerFactory.getLogger("startup").error(e.getMessage(), e);
		}
	}

	protected AppBootstrap(@NotNull String localId, @NotNull Environment environment) {
		// The app id is set before the environment is registered with SettingsRegistry.
		AppConfig.setAppId(localId);
		SettingsRegistry.register(environment);
	}

	protected final void installResourceLeakHandler(@Nullable AssertionHandler log) {
		// ui.assertionOnNonDisposedSwtResource falls back to ui.detectLeaks, which falls back to
		// DeveloperEnvironment.leakDetectionDefault.
		boolean detect = AppConfig.getBoolean("ui.assertionOnNonDisposedSwtResource",
											  AppConfig.getBoolean("ui.detectLeaks", DeveloperEnvironment.leakDetectionDefault));

		try {
			Resource.setNonDisposeHandler(error -> {
				// Leaks are reported to both the logger and the handler only when detection is on
				// and a handler was given; otherwise each leak goes to the default ErrorReporter.
				if (detect && log != null) {
					LoggerFactory.getLogger("sc.swt").error("Non-disposed SWT resource", error);
					log.handle("Non-disposed SWT resource", error);
				} else {
					ErrorReporter.getDefault().report(error);
				}
			});
		} catch (NoSuchMethodError e) {
			// old SWT
			LoggerFactory.getLogger("sc.swt").error("Old SWT used", e);
		}
	}

	/**
	 * Places the JNA dispatch library in a known folder and points jna.boot.library.path at it. On
	 * Windows, touching Kernel32.INSTANCE then loads the native code, so both properties must be
	 * set before that access.
	 */
	protected final void loadJnaLibrary(@NotNull AppPaths paths, @NotNull Logger log) {
		System.setProperty("jna.nounpack", "true"); // enforce using our cache location

		final Path dir;
		// With nativeLibs.dir set, the folder is <nativeLibs.dir>/jna/<platform prefix>; otherwise
		// it is jna.tmp/<platform prefix> under the settings root.
		Path resourceDir = resolveNativeLibDir(paths, "jna/" + Platform.RESOURCE_PREFIX);
		if (resourceDir != null) {
			dir = resourceDir;
		} else {
			// Put it into the settings directory.
			dir = paths.getSettingsRoot().resolve("jna.tmp/" + Platform.RESOURCE_PREFIX);
		}

		// The library is extracted before the property is set, so the path never names an empty
		// folder.
		extractJnaLibrary(dir, log);
		System.setProperty("jna.boot.library.path", FileUtil.toPathString(dir));

		// On Windows, make sure the Kernel32 binding can be loaded.
		if (HostPlatform.isWindows()) {
			try {
				if (Kernel32.INSTANCE == null) {
					throw new InvalidRangeException();
				}
				// SetErrorMode(0) is the first native call and fails with UnsatisfiedLinkError
				// when the library cannot load; the process then exits with status -1.
				Kernel32.INSTANCE.SetErrorMode(0);
			} catch (UnsatisfiedLinkError e) {
				log.error(e.getMessage(), e);
				System.err.println("JNA could not be initializied.");
				System.exit(-1);
			}
		}
	}

	protected final void configureNetworking(@NotNull ActivationSettings activationSettings) {
		// An explicit java.net.useSystemProxies, even "false", is respected.
		if (!System.getProperties().containsKey("java.net.useSystemProxies")) {
			// Use the system proxy settings unless configured otherwise.
			System.setProperty("java.net.useSystemProxies", "true");
		}

		if (AppConfig.getBoolean("http.ssl.noVerify", false)) {
			SslVerification.disable();
		}

		// For product token "App" and version "5.1", the agent becomes App/5.1.
		System.setProperty("http.agent", AppInfo.getProductToken() + "/" + activationSettings.getVersion());

		// When the check returns true, only Windows gets the WINDOWS-ROOT trust store type; other
		// systems just log a warning.
		if (new TrustStoreCheck(this).check(onWindows)) {
			if (HostPlatform.isWindows()) {
				System.setProperty("javax.net.ssl.trustStoreType", "WINDOWS-ROOT");
			} else {
				LoggerFactory.getLogger("sc.networking").warn("No system trust store availble for this operating system.");
			}
		}
	}

	/**
	 * Both failure cases print a message and exit with status 0 before any UI exists.
	 */
	protected final void checkJavaVersion(String requiredVersion) {
		// Ensure that the used JRE has not been stripped the necessary modules.
		try {
			// Touching these management beans throws NoClassDefFoundError when the runtime lacks
			// the management classes.
			ManagementFactory.getGarbageCollectorMXBeans();
			ManagementFactory.getPlatformMXBean(OperatingSystemMXBean.class);
			ManagementFactory.getRuntimeMXBean();
			ManagementFactory.getThreadMXBean();
		} catch (NoClassDefFoundError error) {
			System.err.println("Please use a Java Runtime Environment from Oracle, version " +
												 requiredVersion + " or newer.");
			System.exit(0);
		}

		if (!JavaVersionCheck.isAtLeast(requiredVersion)) {
			System.err.println("A Java version " + requiredVersion + " or newer is required.");
			System.exit(0);
		}
	}

	/**
	 * With unreadable files, a notification receives both the original set and a sorted list of
	 * normalized paths. Its id ends in epoch seconds, so 12,345,678 ms gives
	 * "settings-corrupt-12345". An empty set shows nothing unless debug.dummyNotifications is on.
	 */
	protected void notifySettingsCorrupt(NotificationManager reporter, Set<Path> unreadableSettings) {
		if (!unreadableSettings.isEmpty()) {
			List<Path> unreadableSettingsNormalized = new ArrayList<>(unreadableSettings.size());
			for (Path unreadableSetting: unreadableSettings) {
				unreadableSettingsNormalized.add(FileUtil.normalize(unreadableSetting));
			}
			Collections.sort(unreadableSettingsNormalized);

			String message = "Some settings could not be read.";
			final var notification = new SettingsCorruptNotification(this,
																										"settingsCorrupt",
																										"settings-corrupt-" +
																										System.currentTimeMillis() / 1000,
																										null,
																										message, DialogModel.WARNING,
																										null, true,
																										reporter, unreadableSettings,
																										unreadableSettingsNormalized);
			notification.show();
		} else {
			if (AppConfig.getBoolean("debug.dummyNotifications", false)) {
				new DebugErrorNotification(this, null, "debug-error",
																	 null, "An error occurred js dfjs df jsdfj sdfjs dfsj df sdfsj f sdf lsfj ksdfk",
																	 DialogModel.ERROR, null, true, reporter).show();
				new DebugWarningNotification(this, null, "debug-warning",
																		 null, "Warning",
																		 DialogModel.WARNING, null, true, reporter).show();
				new DebugInfoNotification(this, null, "debug-info",
																	null, "Information",
																	DialogModel.INFO, null, true, reporter, reporter).show();
				ActionNotification autoClosing = new AutoClosingInfoNotification(this, null, "debug-auto-closing-info",
																																				 null, "Auto-closing Info",
																																				 DialogModel.INFO, null, true, reporter);
				// The delay is set before show() so it applies to this showing.
				autoClosing.setDelay(3);
				autoClosing.show();
			}
		}
	}

	/**
	 * On Linux, checks the character locale by the usual precedence LC_ALL, then LC_CTYPE, then
	 * LANG, and warns when the chosen value does not end in .utf8 or .UTF-8. For example, with
	 * LC_ALL=C the id becomes "lc_ctype-C". With none of the three set, nothing is shown.
	 */
	protected void notifyLocaleProblem(NotificationManager reporter) {
		if (!HostPlatform.isLinux()) {
			return;
		}

		String lcAll = System.getenv("LC_ALL");
		String lcCtype = System.getenv("LC_CTYPE");
		String lang = System.getenv("LANG");
		String locale = lcAll;
		boolean isUtf8 = endsWithUtf8(locale);
		if (locale == null) {
			locale = lcCtype;
			if (locale != null) {
				isUtf8 = endsWithUtf8(locale);
				if (lang != null && endsWithUtf8(locale)) {
					locale = lang;
					isUtf8 = true;
				}
			} else {
				locale = lang;
				isUtf8 = endsWithUtf8(locale);
			}
		}

		// A null locale means no variable was set, which is not warned about.
		if (locale == null || isUtf8) {
			return;
		}

		final String warn = "Experience problems with non-US-ASCII file names?";
		final var n = new LcTypeNotification(this, "lcTypeProblem",
																									"lc_ctype-" + locale,
																									null, warn,
																									DialogModel.WARNING, null, true,
																									reporter,
																									locale, isUtf8);
		n.show();
	}

	/**
	 * Shows a notice from 28 days before expiry on. The threshold is -4·7·86,400,000 =
	 * -2,419,200,000 ms, and diff is now minus expiry. An expiry ten days ahead gives
	 * -864,000,000, which passes the check, so "will expire" is shown.
	 */
	protected void notifySupportExpiry(@Nullable final Date expiryDate, ActivationLog activationLog, final NotificationManager reporter) {
		if (expiryDate == null) {
			return;
		}
		// Only show from 4 weeks before the expiry date on.
		final long dayMs = 24 * 60 * 60 * 1000;
		long diff = System.currentTimeMillis() - expiryDate.getTime();
		if (diff > -4 * 7 * dayMs) {
			// Exactly at the expiry instant diff is 0, which still counts as not expired.
			boolean expired = diff > 0;
			// The yy-MM-dd string goes into the notification id, so each expiry date and state
			// gets its own id.
			String checkSum = new SimpleDateFormat("yy-MM-dd").format(expiryDate);
			SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

			// Skip year for this year, include for others
			String datePattern = "MMMM d";
			if (!Objects.equals(yearFormat.format(expiryDate), yearFormat.format(new Date()))) {
				datePattern += " yyyy";
			}
			String date = new SimpleDateFormat(datePattern, Locale.US).format(expiryDate);

			final var n = new SupportExpiredNotification(this, "supportExpired",
																															 expired ? "support-expired-" + checkSum : "support-will-expire-" + checkSum,
																															 null,
																															 expired ? "Your support period has expired on " + date + "."
																															 : "Your support period will expire on " + date + ".",
																															 DialogModel.INFO, null, true, reporter,
																															 expired, activationLog, expiryDate);
			n.show();
		}
	}

	protected void startDeadlockDetector(Display display, Logger log) {
		// A daemon thread does not keep the JVM alive after the UI exits.
		Thread deadlockThread = new DeadlockDetectorThread(this, "deadlock-detector", display, log);
		deadlockThread.setDaemon(true);
		deadlockThread.start();
	}

	/**
	 * On macOS, an app started from a quarantined download runs from a randomized copy under
	 * /private/var/folders/.../AppTranslocation/. Such starts show a message, dispose the display
	 * and exit with status 0.
	 */
	protected final void checkAppTranslocation(AppPaths paths) {
		if (!HostPlatform.isMac()) {
			return;
		}

		Path appDirectory = paths.getAppDirectory();
		String path = appDirectory != null ? appDirectory.toString() : null;
		if (path != null && path.startsWith("/private/var/folders/") && path.contains("/AppTranslocation/")) {
			ConfirmationDialogs.showMessage(null, AppInfo.getName(), AppInfo.getName() + " should not be started from a .dmg file.",
																"Please move the application bundle to your normal file system (usually /Applications) and start from there.",
																true, SwtDisplay.getSharedMenus().getShell());
			SwtDisplay.disposeDisplay();
			System.exit(0);
		}
	}

	/**
	 * On Windows, compares the real zoom with swt.autoScale from the system property and from the
	 * launcher settings file. It suggests a change at 150% when neither source sets the value, or
	 * when the file forces 200 at another zoom. A missing or unreadable settings file logs an
	 * error and returns.
	 */
	protected final void checkWindowsZoom(String launcherSettingsName, String notifyActionId, Display display, AppPaths paths, NotificationManager reporter, Logger log) {
		if (!HostPlatform.isWindows()) {
			return;
		}

		final String autoScale = "swt.autoScale";
		final String systemAutoScale = System.getProperty(autoScale);

		final Path autoScaleSetting = paths.getSettingsRoot().resolve(launcherSettingsName);
		final Properties props = new Properties();
		try (InputStream in = Files.newInputStream(autoScaleSetting)) {
			props.load(in);
		} catch (IOException e) {
			log.error("Failed to read " + autoScaleSetting, e);
			return;
		}
		final String fileAutoScale = props.getProperty(autoScale);
		// The DPI must be read through the display on its own thread, so the check runs in
		// syncExec.
		SwtDisplay.syncExec(() -> {
			// zoom in percent, measured with auto scaling switched off
			int[] dpi = new int[1];
			// The one-element array lets the lambda store a result. At 144 DPI, 144·100/96 = 150.
			DPIUtil.runWithAutoScaleValue("100", () -> dpi[0] = display.getDPI().x * 100 / 96);
			if (systemAutoScale == null && fileAutoScale == null) {
				if (dpi[0] == 150) {
					reporter.post(new Windows150ZoomNotification(this, "windows150Zoom",
																										 "windows150Zoom",
																										 null, "Icons too small for you?",
																										 DialogModel.INFO, null, true, reporter,
																										 notifyActionId, autoScaleSetting));
				}
			} else if ("200".equals(fileAutoScale) && dpi[0] != 150) {
				reporter.post(new Windows150ZoomOffNotification(this, "windows150ZoomOff", "windows150ZoomOff",
																												null, "Forced 200% zoom detected.",
																												DialogModel.INFO, null, true, reporter,
																												autoScaleSetting));
			}
		});
	}

	/**
	 * Matching is case-sensitive: "en_US.UTF-8" and "C.utf8" match, ".utf-8" does not; null counts
	 * as not UTF-8.
	 */
	private static boolean endsWithUtf8(@Nullable String s) {
		if (s == null) {
			return false;
		}
		return s.endsWith(".utf8") || s.endsWith(".UTF-8");
	}

	/**
	 * Returns null when nativeLibs.dir is unset. Otherwise it appends rsc and resolves a relative
	 * result against the application root, so "lib" with "jna/win32-x86-64" becomes
	 * <root>/lib/jna/win32-x86-64. The folder is ensured before it is returned.
	 */
	@Nullable
	private static Path resolveNativeLibDir(AppPaths paths, String rsc) {
		String libsDir = AppConfig.getString("nativeLibs.dir", (String)null);
		if (libsDir == null) {
			// no external libs
			return null;
		}

		var dir = FileUtil.toPath(libsDir).resolve(rsc);
		if (!dir.isAbsolute()) {
			// relative to the application
			dir = paths.getApplicationRoot().resolve(dir);
		}
		FileUtil.ensureDirectory(dir);
		return dir;
	}

	/**
	 * Merges a theme with the chain named by its "extends" keys. The child's own keys win because
	 * parent entries only fill missing keys. For example, child {a=1, extends=base} and base {a=2,
	 * b=3} give {a=1, b=3}.
	 */
	@Nullable
	private static Properties loadThemeWithParents(String theme, Logger log, Set<String> loadedResources) {
		var properties = loadThemeFile(theme, log, loadedResources);
		if (properties == null) {
			return null;
		}

		String parentTheme = properties.getProperty("extends");
		if (parentTheme != null) {
			// The set only receives themes loaded from absolute file paths; themes loaded as
			// resources are not added.
			if (loadedResources.contains(parentTheme)) {
				log.error("Cyclic dependency ignored: " + parentTheme);
			} else {
				final Properties parent = loadThemeWithParents(parentTheme, log, loadedResources);
				if (parent != null) {
					for (Map.Entry<Object, Object> e : parent.entrySet()) {
						properties.computeIfAbsent(e.getKey(), (o) -> e.getValue());
					}
				}
			}
			// "extends" is removed even when the parent was skipped or failed, so the result never
			// carries the key.
			properties.remove("extends");
		}
		return properties;
	}

	@Nullable
	private static Properties loadThemeFile(String theme, Logger log, Set<String> loadedResources) {
		final Properties properties = new Properties();
		Path themePath = FileUtil.toLocalPath(theme);
		// Only an existing absolute file path is read from disk; anything else is loaded as a
		// classpath resource with a leading slash.
		if (themePath != null && themePath.isAbsolute() && Files.isRegularFile(themePath)) {
			if (!loadPropertiesFile(themePath, properties, log)) {
				return null;
			}
			loadedResources.add(theme);
		} else {
			try (InputStream inputStream = ResourceLocator.openResource("/" + theme)) {
				properties.load(inputStream);
			} catch (IOException e) {
				log.error("Error loading theme resource " + theme, e);
				return null;
			}
		}
		return properties;
	}

	private static void loadPatchTheme(boolean dark, AppPaths paths, ThemePalette palette, Logger log) {
		// The file name depends on the mode, so dark and light patches are kept apart.
		final Path themePath = paths.getSettingsRoot().resolve(dark ? "dark-patch.theme" : "light-patch.theme");
		try {
			// A missing patch file is created empty, so it exists after the first start; an
			// existing file raises FileAlreadyExistsException and is left alone.
			Files.createFile(themePath);
		} catch (FileAlreadyExistsException ignore) {
			// intentionally
		} catch (IOException e) {
			log.error("Failed to create file " + themePath, e);
		}
		final Properties properties = new Properties();
		// The result is not checked: on a read failure the properties stay empty, and loading them
		// changes nothing.
		loadPropertiesFile(themePath, properties, log);
		palette.load(properties);
	}

	private static boolean loadPropertiesFile(Path path, Properties properties, Logger log) {
		try (InputStream inputStream = Files.newInputStream(path)) {
			properties.load(inputStream);
			log.info("Loaded " + properties.size() + " entries from theme file " + path);
		} catch (IOException | IllegalArgumentException e) {
			log.error("Error loading theme file " + path, e);
			return false;
		}
		return true;
	}

	// Debugging code not normally used:

	private static String dumpThreads() {
		// Threads are sorted by name, and threads with an empty stack are left out of the dump.
		StringBuilder sb = new StringBuilder(10000);
		sb.append("Thread-dump:\n");
		Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();
		Set<Thread> threadsSet = traces.keySet();
		var threads = CollectionUtil.sorted(threadsSet, (t, t2) -> Comparators.compare(t.getName(), t2.getName()));
		for (Thread thread : threads) {
			StackTraceElement[] trace = traces.get(thread);
			if (trace.length == 0) continue;
			sb.append(thread.getName());
			sb.append(":\n");
			appendStackTrace(trace, sb);
		}
		return sb.toString();
	}

	private static void appendStackTrace(StackTraceElement[] traceElements, StringBuilder sb) {
		// Each frame becomes one tab-indented line.
		for (StackTraceElement trace : traceElements) {
			sb.append("\t");
			sb.append(trace.toString());
			sb.append("\n");
		}
	}

	private static void setNativeDarkTheme(boolean darkMode, Display display, Logger logger) {
		try {
			// The cocoa OS class is loaded by name through the display's class loader, and invoke
			// with a null target calls setTheme statically. Any reflective failure is logged and
			// otherwise ignored.
			display.getClass().getClassLoader().loadClass("org.eclipse.swt.internal.cocoa.OS")
				.getDeclaredMethod("setTheme", boolean.class).invoke(null, darkMode);
		} catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			logger.error(e);
		}
	}

	/**
	 * Returns true and stores the value only when the key is present. A missing file is logged at
	 * info level and other read errors at warn level, and both return false.
	 */
	private static boolean readDistributionKey(Path file, String key, Logger log, ConfigHolder ref) {
		try {
			var config = readKeyValueFile(file, log);
			String value = config.get(key);
			if (value == null) {
				return false;
			}

			ref.set(value);
			return true;
		} catch (NoSuchFileException fnfe) {
			log.info("File " + file + " not found.");
		} catch (IOException ioe) {
			log.warn("Error reading " + file, ioe);
		}
		return false;
	}

	private static Map<String, String> readKeyValueFile(Path file, Logger log) throws IOException {
		Map<String, String> output = new HashMap<>();
		try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				// The split happens only at the first '=', so NAME="A=B" yields key NAME and value
				// A=B after unquoting. Lines without '=' and lines with an empty key are logged
				// and skipped, and a repeated key keeps its last value.
				String[] pair = line.split("=", 2);
				if (pair.length != 2) {
					log.warn("In file '" + file + "' following unexpected line is ignored: " + line);
					continue;
				}

				String lhs = pair[0].trim();
				if (lhs.isEmpty()) {
					log.warn("In file '" + file + "' following unexpected line is ignored: " + line);
					continue;
				}

				String rhs = Strings.unquote(pair[1].trim(), '"');
				output.put(lhs, rhs);
			}
		}
		return output;
	}

	/**
	 * Copies the dispatch library for the current platform from JNA's JAR into targetDir and
	 * rewrites an existing file only when its bytes differ. Any file system failure logs fatal
	 * messages and exits with status -1.
	 */
	private void extractJnaLibrary(Path targetDir, @NotNull Logger log) {
		// The native library is taken from the JAR file containing JNA.
		Path jarFile = Assertions.notNull(ResourceLocator.getCodeSourcePath(Callback.class));
		DetectionResult entry = findJnaLibraryEntry(jarFile);
		Path target = targetDir.resolve(entry.name);

		// Create all directories up to 'target'.
		Path targetParent = target.getParent();
		try {
			Files.createDirectories(targetParent);
		} catch (IOException e) {
			log.fatal("Failed to create directory " + targetDir);
			log.fatal("Ensure proper file system permissions and try again.");
			System.exit(-1);
		}

		if (Files.exists(target)) {
			// Since we're dealing with a native library here, use a byte-by-byte comparison
			// to determine if it needs to be replaced.

			byte[] current;
			try {
				current = Files.readAllBytes(target);
			} catch (IOException e) {
				log.fatal("Could not read " + target);
				log.fatal("Ensure that no other processes are blocking accessing to this file.");
				System.exit(-1);
				// This line is never reached after exit, but it lets the compiler treat current as
				// assigned on every path.
				throw new Error();
			}

			// Same file, no overwriting necessary.
			if (Arrays.equals(current, entry.content)) {
				return;
			}

			// The old file is deleted before the write; if the delete fails, the process exits.
			if (!FileUtil.delete(target)) {
				log.fatal("Could not write " + target);
				log.fatal("Delete it yourself and try again.");
				System.exit(-1);
			}

			log.info("File " + target + " different, needs to be rewritten");
		}

		// different or non-existing file, but at least a directory.
		try {
			Files.write(target, entry.content);
		} catch (IOException e) {
			log.fatal("Could not write " + target);
			log.fatal("Check for proper file system permissions and ensure that no other processes are blocking accessing to this file.");
			System.exit(-1);
		}
	}

	@SneakyThrows
	@NotNull
	private DetectionResult findJnaLibraryEntry(@NotNull Path jarFile) {
		try (ZipFile zipFile = new ZipFile(jarFile.toFile())) {
			Iterator<ZipEntry> iterator = new EnumerationIterator<>(zipFile.entries());
			while (iterator.hasNext()) {
				ZipEntry zipEntry = iterator.next();
				String name = zipEntry.getName();
				if (!name.contains("jnidispatch")) continue;
				// the parent directory of the entry names the platform
				List<String> parts = Strings.split(name, "/", false);
				// For "com/sun/jna/win32-x86-64/jnidispatch.dll" the second-to-last part is the
				// platform prefix and the last part, jnidispatch.dll, becomes the target file
				// name.
				if (parts.size() < 2 || !parts.get(parts.size() - 2).equals(Platform.RESOURCE_PREFIX)) continue;

				// The buffer starts at 600 << 10 = 614,400 bytes and grows as needed.
				ByteArrayOutputStream extractBuffer = new ByteArrayOutputStream(600 << 10);
				IoUtils.copyStream(zipFile.getInputStream(zipEntry), extractBuffer);
				return new DetectionResult(extractBuffer.toByteArray(), CollectionUtil.last(parts));
			}
		}
		throw new IOException("No expected entry found in " + jarFile);
	}
}
