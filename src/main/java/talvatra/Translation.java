package talvatra;

/**
 * A translated text with its .po flags: automatic (machine-made) and needsReview (fuzzy).
 */
public final class Translation {
    public final String text;
    public final boolean automatic;
    public final boolean needsReview;

    public Translation(String text, boolean automatic, boolean needsReview) {
        this.text = text;
        this.automatic = automatic;
        this.needsReview = needsReview;
    }
}
