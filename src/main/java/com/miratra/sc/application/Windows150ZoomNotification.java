/*
 * Offers a single action whose id is supplied by the caller; choosing it rewrites the launcher
 * file through setAutoScale, which the matching off-notification also uses to remove the entry.
 */
package com.miratra.sc.application;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import talvatra.ActionBuilder;
import talvatra.ActionNotification;
import talvatra.AppInfo;
import talvatra.DialogCallback;
import talvatra.DialogModel;
import talvatra.Logger;
import talvatra.LoggerFactory;
import talvatra.MessageContent;
import talvatra.NotificationManager;

/**
 * Offered on Windows at exactly 150 % zoom: its action writes swt.autoScale=200 into the launcher
 * settings file, so the next start shows icons at 200 %.
 */
final class Windows150ZoomNotification extends ActionNotification {
	private static final Logger log = LoggerFactory.getLogger("startup.zoom");

	private final String actionId;
	private final Path launcherFile;

	Windows150ZoomNotification(AppBootstrap owner, String kind, String id, String title, String message, DialogModel model,
	                           DialogCallback callback, boolean singular, NotificationManager manager,
	                           String actionId, Path launcherFile) {
		super(kind, id, title, message, model, callback, singular, manager);
		this.actionId = actionId;
		this.launcherFile = launcherFile;
	}

	@Override
	public void populateMessage(@NotNull MessageContent content, @NotNull ActionBuilder actions) {
		content.append("Windows is set to 150 % zoom, which " + AppInfo.getName() + " shows with icons at 100 %. "
		               + "It can use 200 % instead, from the next start on.");
		actions.addAction("Use 200 % Zoom", actionId);
	}

	@Override
	public void handleAction(@NotNull String action) {
		// Other action ids are ignored, so the file is touched only for the id this notice
		// registered.
		if (action.equals(actionId)) {
			setAutoScale(launcherFile, "200");
		}
	}

	/**
	 * Replaces the swt.autoScale line of the launcher settings file (removes it for null); other
	 * lines and comments stay.
	 */
	static void setAutoScale(@NotNull Path file, @Nullable String value) {
		try {
			// ISO-8859-1 maps every byte to a char, so reading never fails on encoding and
			// untouched lines are written back with the same bytes; line endings become the
			// platform separator.
			final List<String> lines = Files.readAllLines(file, StandardCharsets.ISO_8859_1);
			// Matches after stripping blanks, so '  swt.autoScale : 150' is removed while
			// '#swt.autoScale=150' and 'swt.autoScaleX=1' stay; the new entry is appended at the
			// end.
			lines.removeIf(line -> line.strip().matches("swt\\.autoScale\\s*[=:].*"));
			if (value != null) {
				lines.add("swt.autoScale=" + value);
			}
			Files.write(file, lines, StandardCharsets.ISO_8859_1);
			log.info("swt.autoScale " + (value != null ? "set to " + value : "removed") + " in " + file);
		} catch (IOException e) {
			log.error("Failed to write " + file, e);
		}
	}
}
