/*
 * Rebuilds one label and one message field per change set on every load and copies the trimmed
 * texts into the change sets on apply. Each field is tagged with its change set's URL, so text
 * typed earlier survives a reload for that URL. apply pairs fields and change sets by position, so
 * it needs the same order and count as at the last load.
 */
package talvatra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * Last commit step: the message of each change set, pre-filled.
 */
public final class FinalStep extends CommitStateStep {
    private final List<Text> messages = new ArrayList<>();
    private Composite panel;

    public FinalStep(@NotNull AppContext context) {
    }

    @Override
    @NotNull
    public String getStepId() {
        return "message";
    }

    @Override
    @NotNull
    public String getTitle() {
        return CommitTexts.getMessageTitle();
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(1, false));
        return panel;
    }

    @Override
    public void load(@NotNull CommitState state) {
        // a message typed before the user went back stays when the page is filled again
        final Map<Object, String> typed = new HashMap<>();
        // The texts must be read before the widgets are disposed, since a disposed Text can no
        // longer be read.
        messages.forEach(text -> typed.put(text.getData(), text.getText()));
        for (Control child : panel.getChildren()) {
            child.dispose();
        }
        messages.clear();
        for (CommitChangeSet changeSet : state.getChangeSets()) {
            // A change set of 3 changes is labelled with its URL's display name followed by "(3)".
            new Label(panel, SWT.NONE).setText(changeSet.getRoot().getUrl().getDisplayName() + " (" + changeSet.getChanges().size() + ")");
            final Text text = WidgetFactory.createText(true, false, panel);
            text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            text.setData(changeSet.getRoot().getUrl());
            // Text typed earlier wins over the stored message; a null message gives an empty
            // field.
            text.setText(typed.getOrDefault(text.getData(), changeSet.getMessage() != null ? changeSet.getMessage() : ""));
            messages.add(text);
        }
        // The children were replaced, so the panel must lay them out again.
        panel.layout(true, true);
        if (!messages.isEmpty()) {
            messages.get(0).setFocus();
        }
    }

    @Override
    public void apply(@NotNull CommitState state, @NotNull Runnable done) {
        int index = 0;
        for (CommitChangeSet changeSet : state.getChangeSets()) {
            // Trimmed, so a message of only spaces or newlines is stored as empty.
            changeSet.setMessage(messages.get(index++).getText().trim());
        }
        done.run();
    }
}
