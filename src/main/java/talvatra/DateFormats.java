package talvatra;

import java.text.DateFormat;
import java.util.Locale;

/**
 * Date formats shown to users.
 */
final class DateFormats {
    static final DateFormat DEFAULT = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);

    private DateFormats() {
    }
}
