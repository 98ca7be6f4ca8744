/*
 * Builds the locale warning from the locale string given at construction; the title, callback and
 * other values pass to ActionNotification unchanged.
 */
package com.miratra.sc.application;

import org.jetbrains.annotations.NotNull;

import talvatra.ActionBuilder;
import talvatra.ActionNotification;
import talvatra.AppInfo;
import talvatra.DialogCallback;
import talvatra.DialogModel;
import talvatra.MessageContent;
import talvatra.NotificationManager;

/**
 * Warns on Linux that the locale (LC_ALL, LC_CTYPE or LANG) is not a UTF-8 one.
 */
final class LcTypeNotification extends ActionNotification {
	private final String locale;

	LcTypeNotification(AppBootstrap owner, String kind, String id, String title, String message, DialogModel model,
	                   DialogCallback callback, boolean singular, NotificationManager manager,
	                   String locale, boolean isUtf8) {
		super(kind, id, title, message, model, callback, singular, manager);
		this.locale = locale;
	}

	@Override
	public void populateMessage(@NotNull MessageContent content, @NotNull ActionBuilder actions) {
		content.append("The locale is '" + locale + "', which does not use the UTF-8 encoding. File names with characters "
		               + "outside US-ASCII may be shown or handled wrongly.");
		content.appendLineBreaks(2);
		content.append("Set LC_CTYPE (or LANG) to a UTF-8 locale, for example en_US.UTF-8, before starting " + AppInfo.getName() + ".");
	}
}
