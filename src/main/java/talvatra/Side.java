package talvatra;

/**
 * One side of a two-sided compare.
 */
public enum Side {
    LEFT, RIGHT;

    public boolean isLeft() {
        return this == LEFT;
    }

    public boolean isRight() {
        return this == RIGHT;
    }
}
