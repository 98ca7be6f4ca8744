package talvatra;

/**
 * Which icon set shows an item's change: the change's status icon, or the small badge icon.
 */
public enum IconMode {
    STATUS, BADGE
}
