/*
 * Notification warning that the application is close to its configured memory limit, with one
 * action that starts a support report. populateMessage writes three paragraphs and registers the
 * action under CONTACT_US_ACTION. handleAction reacts only to that same id and builds the report
 * from the owning controller's context and configuration.
 */
package com.miratra.talvatra;

import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.ApplicationText;

import talvatra.ActionBuilder;
import talvatra.ActionNotification;
import talvatra.AppInfo;
import talvatra.DialogCallback;
import talvatra.DialogContext;
import talvatra.DialogModel;
import talvatra.MessageContent;
import talvatra.ReportTask;
import talvatra.SwtDisplay;

class MemoryLimitWarningDialog extends ActionNotification {
    /**
     * The same string registers the action in populateMessage and matches it in handleAction, so
     * the two stay in step.
     */
    private final String CONTACT_US_ACTION = "contact-us";
    final AppController owner;

    MemoryLimitWarningDialog(AppController application, String id, String title, String description, DialogModel dialogModel, DialogCallback dialogCallback, boolean singular, DialogContext context) {
        super(id, title, description, dialogModel, dialogCallback, singular, context);
        owner = application;
    }

    @Override
    public void populateMessage(@NotNull MessageContent content, @NotNull ActionBuilder actions) {
        content.append((new StringBuilder()).append(AppInfo.getName()).append(" is close to the configured memory limit.").toString());
        content.appendLineBreaks(2);
        // The hint is appended between this fragment and the restart text, so the three pieces
        // form one sentence.
        StringBuilder builder = (new StringBuilder()).append("If you are working with huge repositories, this may be OK. In this case, ");
        ApplicationText.appendMemoryLimitHint(builder);
        builder.append(" and restart ").append(AppInfo.getName()).append(" for better performance.");
        content.append(builder.toString());
        content.appendLineBreaks(2);
        content.append("If you feel that the configured memory limit is already quite high or you are not working with huge repositories, this may indicate a problem. Please let us know about it.");
        content.appendLineBreaks(2);
        // The paragraphs above are separated by two line breaks each, and the action is added
        // after the final break.
        actions.addAction("Report to Support", CONTACT_US_ACTION);
    }

    @Override
    public void handleAction(@NotNull String action) {
        // Any other action id is ignored. run is called directly rather than scheduled, with the
        // shared menus' parent window as the report's parent.
        if (CONTACT_US_ACTION.equals(action)) {
            (new ReportTask(owner.context, owner.configuration, SwtDisplay.getSharedMenus().getParentWindow())).run();
        }
    }
}
