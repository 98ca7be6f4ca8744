/*
 * Builds a modal licence dialog and holds the steps its buttons run. The shell shows the status
 * text, a single input used both as on-premise server URL and as e-mail address, a message label
 * and four buttons. Each action button calls registerLicenseFile, fetchOnPremiseLicense or
 * requestEvaluation, which turn every outcome, failures included, into a message string; show puts
 * that string in the label. open runs the event loop until the shell is disposed and then asks the
 * manager afresh whether the program is licensed.
 */
package talvatra;

import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.Nullable;

import com.miratra.util.io.FileSource;

/**
 * The licence dialog: shows the licence status and offers to register a licence file, to fetch
 * a licence from an on-premise server and to request an evaluation. Each way ends in the
 * message its step gives.
 */
public final class LicenseDialogModel {
    private final LicenseServerClient client;
    private final LicenseStore store;
    private final @Nullable LicenseFile file;

    LicenseDialogModel(LicenseServerClient client, LicenseStore store, @Nullable LicenseFile file) {
        this.client = client;
        this.store = store;
        this.file = file;
    }

    /**
     * A null status is treated as NONE before the switch, so a missing status reads "No license
     * has been registered."; the switch names all eight constants, so it needs no default branch.
     */
    public static String describe(@Nullable LicenseStatus status) {
        return switch (status == null ? LicenseStatus.NONE : status) {
            case VALID -> "The license is valid.";
            case EVALUATION -> "The evaluation is running.";
            case EVALUATION_EXPIRED -> "The evaluation period has expired.";
            case FAILED -> "The license could not be checked.";
            case BLOCKED -> "The license has been blocked.";
            case EXPIRED -> "The license has expired.";
            case INVALID -> "The license is not valid.";
            case NONE -> "No license has been registered.";
        };
    }

    /** Registers the licence file; returns the message for the user. */
    public String registerLicenseFile(LicenseActivationManager manager, Path path) {
        // Loading and validating are kept in separate try blocks so the user learns which step
        // failed: an unreadable file gets a message naming the path, while a rejected licence gets
        // the ActivationException's own message and suggestion.
        final LicenseFile licenseFile;
        try {
            licenseFile = store.load(new FileSource(path));
        } catch (IOException | LicenseLoadException e) {
            return "The file " + path + " is not a valid license file.\n" + e.getMessage();
        }
        try {
            manager.validateLicense(licenseFile);
            return "The license has been registered.";
        } catch (ActivationException e) {
            return e.message + "\n" + e.suggestion;
        }
    }

    /** Fetches the licence from the on-premise server; returns the message for the user. */
    public String fetchOnPremiseLicense(LicenseActivationManager manager, String serverUrl) {
        final ActivationResult result = manager.fetchOnPremiseLicense(serverUrl);
        // For FAILED the result's title and hint are shown because describe would only say the
        // check failed; every other status is reported through describe.
        return result.getStatus() == LicenseStatus.FAILED ? result.getTitle() + "\n" + result.getHint() : describe(result.getStatus());
    }

    /** Requests and installs an evaluation; returns the message for the user. */
    public String requestEvaluation(LicenseActivationManager manager, String email) {
        try {
            // The client asks the server for a token, which the parser has the server confirm, and
            // only then does the manager install it; a throw at any step skips the install.
            manager.installEvaluationLicense(client.requestEvaluation(email));
            return "The evaluation has started.";
        } catch (LicenseServerException e) {
            // A server refusal carries the HTTP code in the message, e.g. "(403): ...".
            return "The license server refused the evaluation request (" + e.getCode() + "): " + e.getMessage();
        } catch (LicenseFormatException e) {
            return e.getMessage();
        } catch (IOException e) {
            return "The license server could not be reached: " + e.getMessage();
        } catch (ActivationException e) {
            return e.message + "\n" + e.suggestion;
        }
    }

    /** Shows the dialog until it is closed; true if the program is licensed then. */
    public boolean open(Display display, LicenseActivationManager manager, @Nullable LicenseStatus status) {
        final Shell shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText(AppInfo.getProductName() + " License");
        shell.setLayout(new GridLayout(1, false));
        final Label statusLabel = new Label(shell, SWT.WRAP);
        // The raw text of the licence file is appended below the status, after a blank line, only
        // when the model was created with a file.
        statusLabel.setText(describe(status) + (file != null ? "\n\n" + store.getText(file) : ""));
        final Text input = new Text(shell, SWT.BORDER);
        input.setMessage("On-premise server URL or e-mail address");
        // The input is prefilled with the stored server URL, or left empty when none is stored.
        final String serverUrl = manager.readLicenseServerUrl();
        input.setText(serverUrl != null ? serverUrl : "");
        input.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final Label messageLabel = new Label(shell, SWT.WRAP);
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        final Button register = new Button(shell, SWT.PUSH);
        register.setText("Register License File...");
        register.addListener(SWT.Selection, e -> {
            final FileDialog dialog = new FileDialog(shell, SWT.OPEN);
            final String path = dialog.open();
            // A null path means the file dialog was cancelled, and nothing is shown.
            if (path != null) {
                show(shell, messageLabel, registerLicenseFile(manager, Path.of(path)));
            }
        });
        final Button onPremise = new Button(shell, SWT.PUSH);
        onPremise.setText("Fetch From On-Premise Server");
        onPremise.addListener(SWT.Selection, e -> show(shell, messageLabel, fetchOnPremiseLicense(manager, input.getText().trim())));
        final Button evaluation = new Button(shell, SWT.PUSH);
        evaluation.setText("Request Evaluation");
        evaluation.addListener(SWT.Selection, e -> show(shell, messageLabel, requestEvaluation(manager, input.getText().trim())));
        final Button close = new Button(shell, SWT.PUSH);
        // The label is chosen from the licence state when the dialog opens.
        close.setText(manager.isLicensed() ? "Continue" : "Exit");
        close.addListener(SWT.Selection, e -> shell.close());
        shell.setSize(520, 360);
        shell.open();
        // Blocks here, dispatching events, until the close button or the window trim disposes the
        // shell; the return then rereads isLicensed, so a licence added during the dialog counts.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return manager.isLicensed();
    }

    private static void show(Shell shell, Label messageLabel, String message) {
        messageLabel.setText(message);
        // Relayout with both flags set so the wrapping label is resized to fit a message longer or
        // shorter than the previous one.
        shell.layout(true, true);
    }
}
