/*
 * Passes every argument but owner unchanged to ActionNotification and overrides nothing, so its
 * text, kind and callback come wholly from what the caller gives.
 */
package com.miratra.sc.application;

import talvatra.ActionNotification;
import talvatra.DialogCallback;
import talvatra.DialogModel;
import talvatra.NotificationManager;

/**
 * Demo error notice, posted at start with the debug.dummyNotifications setting.
 */
final class DebugErrorNotification extends ActionNotification {
	DebugErrorNotification(AppBootstrap owner, String kind, String id, String title, String message, DialogModel model,
	     DialogCallback callback, boolean singular, NotificationManager manager) {
		super(kind, id, title, message, model, callback, singular, manager);
	}
}
