package unnamed;

/**
 * Fixed-point trigonometry for the ring menu: values carry 8 fraction bits (256 is 1.0).
 */
public final class MathUtil {
    private MathUtil() {
    }

    /** The sine of an angle in degrees (any value, also negative or past 360), times 256. */
    public static int sin(int degrees) {
        return (int) Math.floor(Math.sin(Math.toRadians(degrees)) * 256 + 0.5);
    }

    /** The cosine of an angle in degrees, times 256. */
    public static int cos(int degrees) {
        return sin(degrees + 90);
    }

    /** Drops the 8 fraction bits of a fixed-point value: pixels. */
    public static int toPixels(long value) {
        return (int) (value >> 8);
    }
}
