/*
 * Renders a single renewal sentence whose wording depends on whether support has already lapsed;
 * the other constructor values go to ActionNotification or are not kept.
 */
package com.miratra.sc.application;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

import talvatra.ActionBuilder;
import talvatra.ActionNotification;
import talvatra.ActivationLog;
import talvatra.DialogCallback;
import talvatra.DialogModel;
import talvatra.MessageContent;
import talvatra.NotificationManager;

/**
 * Tells that the support period of the licence will expire soon or has expired.
 */
final class SupportExpiredNotification extends ActionNotification {
	private final boolean expired;

	SupportExpiredNotification(AppBootstrap owner, String kind, String id, String title, String message, DialogModel model,
	                           DialogCallback callback, boolean singular, NotificationManager manager,
	                           boolean expired, ActivationLog activationLog, Date expiryDate) {
		super(kind, id, title, message, model, callback, singular, manager);
		this.expired = expired;
	}

	@Override
	public void populateMessage(@NotNull MessageContent content, @NotNull ActionBuilder actions) {
		// expired true gives the request to receive updates again; false, for support still
		// running, asks to keep receiving them. No actions are added here.
		content.append(expired
				               ? "Please renew your support to receive updates and support again."
				               : "Please renew your support to keep receiving updates and support.");
	}
}
