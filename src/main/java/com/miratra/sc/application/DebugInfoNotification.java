package com.miratra.sc.application;

import talvatra.ActionNotification;
import talvatra.DialogCallback;
import talvatra.DialogModel;
import talvatra.NotificationManager;

/**
 * Demo information notice, posted at start with the debug.dummyNotifications setting. It is given
 * the notification manager twice; the second is not needed.
 */
final class DebugInfoNotification extends ActionNotification {
	DebugInfoNotification(AppBootstrap owner, String kind, String id, String title, String message, DialogModel model,
	                      DialogCallback callback, boolean singular, NotificationManager manager, NotificationManager reporter) {
		super(kind, id, title, message, model, callback, singular, manager);
	}
}
