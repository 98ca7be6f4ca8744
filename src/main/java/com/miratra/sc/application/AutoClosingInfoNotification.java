package com.miratra.sc.application;

import talvatra.ActionNotification;
import talvatra.DialogCallback;
import talvatra.DialogModel;
import talvatra.NotificationManager;

/**
 * Demo information that closes itself after its delay notice, posted at start with the debug.dummyNotifications setting.
 */
final class AutoClosingInfoNotification extends ActionNotification {
	AutoClosingInfoNotification(AppBootstrap owner, String kind, String id, String title, String message, DialogModel model,
	     DialogCallback callback, boolean singular, NotificationManager manager) {
		super(kind, id, title, message, model, callback, singular, manager);
	}
}
