package com.miratra.talvatra;

/**
 * Short notes put before the cell text of a Transactions row.
 */
public final class Messages {
    /** The working copy has the commit already. */
    public static final String ALREADY_UP_TO_DATE = "\u2713 ";
    /** The commit does not touch the working copy. */
    public static final String NOT_SELECTABLE = "\u2013 ";

    private Messages() {
    }
}
