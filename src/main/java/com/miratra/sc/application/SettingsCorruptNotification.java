/*
 * Keeps the normalized path list it is given and renders it under a fixed header when the
 * notification asks for its message text.
 */
package com.miratra.sc.application;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import talvatra.ActionBuilder;
import talvatra.ActionNotification;
import talvatra.AppInfo;
import talvatra.DialogCallback;
import talvatra.DialogModel;
import talvatra.MessageContent;
import talvatra.NotificationManager;

/**
 * Warns at start that settings files could not be read, and lists them (normalized, sorted).
 */
final class SettingsCorruptNotification extends ActionNotification {
	/**
	 * The list is stored as passed, so its order and content are what the caller prepared.
	 */
	private final List<Path> files;

	SettingsCorruptNotification(AppBootstrap owner, String kind, String id, String title, String message, DialogModel model,
	                            DialogCallback callback, boolean singular, NotificationManager manager,
	                            Set<Path> unreadable, List<Path> normalized) {
		super(kind, id, title, message, model, callback, singular, manager);
		files = normalized;
	}

	@Override
	public void populateMessage(@NotNull MessageContent content, @NotNull ActionBuilder actions) {
		content.append("The following files could not be read, so " + AppInfo.getName() + " does not use the settings they hold:");
		// Each path goes on its own line after a single line break, in the list's order; an empty
		// list leaves only the header sentence.
		for (Path file : files) {
			content.appendLineBreaks(1);
			content.append(file.toString());
		}
	}
}
