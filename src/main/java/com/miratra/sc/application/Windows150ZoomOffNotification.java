/*
 * Offers an action that deletes the swt.autoScale entry from the launcher file given at
 * construction, so the next start no longer forces 200 %.
 */
package com.miratra.sc.application;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import talvatra.ActionBuilder;
import talvatra.ActionNotification;
import talvatra.DialogCallback;
import talvatra.DialogModel;
import talvatra.MessageContent;
import talvatra.NotificationManager;

/**
 * Shown when the launcher settings force 200 % zoom but Windows is no longer at 150 %: its action
 * removes swt.autoScale from the file again.
 */
final class Windows150ZoomOffNotification extends ActionNotification {
	private final Path launcherFile;

	Windows150ZoomOffNotification(AppBootstrap owner, String kind, String id, String title, String message, DialogModel model,
	                              DialogCallback callback, boolean singular, NotificationManager manager, Path launcherFile) {
		super(kind, id, title, message, model, callback, singular, manager);
		this.launcherFile = launcherFile;
	}

	@Override
	public void populateMessage(@NotNull MessageContent content, @NotNull ActionBuilder actions) {
		content.append("The zoom was set to 200 % for a Windows zoom of 150 %, which is no longer the case. "
		               + "Switch back to the automatic zoom from the next start on?");
		// This id string must equal the one tested in handleAction; the two are separate literals.
		actions.addAction("Use Automatic Zoom", "windows150ZoomOff");
	}

	@Override
	public void handleAction(@NotNull String action) {
		if (action.equals("windows150ZoomOff")) {
			// Passing null makes setAutoScale drop every matching line without adding one; a read
			// or write failure is logged there, not thrown.
			Windows150ZoomNotification.setAutoScale(launcherFile, null);
		}
	}
}
