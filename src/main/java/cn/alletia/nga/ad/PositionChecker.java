package cn.alletia.nga.ad;

/**
 * A position id is a string of digits; anything else is invalid.
 */
public final class PositionChecker {
    private PositionChecker() {
    }

    public static boolean isInvalid(String positionId) {
        return positionId == null || !positionId.matches("[0-9]+");
    }
}
