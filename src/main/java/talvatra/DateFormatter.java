package talvatra;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns a date into the text shown in a cell.
 */
public interface DateFormatter {
    /** Date and time, e.g. "Dec 16, 2026, 7:48 AM". */
    DateFormatter DEFAULT = date -> DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.US).format(date);

    String format(Date date);
}
