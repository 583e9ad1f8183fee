package app.core;

public abstract class BinaryUtility {

    /**
     * True only for exactly 0 or 1. Negative and larger values give false.
     */
    public static boolean isZeroOrOne(int check) {
        return check == 0 || check == 1;
    }

}
