package com.miratra.sc.application;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

import talvatra.AppConfig;
import talvatra.ResourceLocator;

/**
 * The directories of the program: settings root (system property {@code talvatra.settings},
 * else {@code ~/.talvatra}; the log file lies there too), application root (where the program's
 * classes lie) and the defaults beside it.
 */
public final class AppPaths {
	private final Path settingsRoot;
	private final Path applicationRoot;

	public AppPaths() {
		settingsRoot = Path.of(AppConfig.getString("talvatra.settings", System.getProperty("user.home") + "/.talvatra")).toAbsolutePath();
		Path codeSource = ResourceLocator.getCodeSourcePath(AppPaths.class);
		applicationRoot = codeSource != null && codeSource.getParent() != null ? codeSource.getParent() : Path.of("").toAbsolutePath();
	}

	public Path getSettingsRoot() {
		return settingsRoot;
	}

	public Path getApplicationRoot() {
		return applicationRoot;
	}

	public Path getDefaultsRoot() {
		return applicationRoot.resolve("defaults");
	}

	public Path getLogDirectory() {
		return settingsRoot;
	}

	/** The macOS application bundle the program runs from, else null. */
	@Nullable
	public Path getAppDirectory() {
		for (Path dir = applicationRoot; dir != null; dir = dir.getParent()) {
			if (dir.getFileName() != null && dir.getFileName().toString().endsWith(".app")) {
				return dir;
			}
		}
		return null;
	}
}
