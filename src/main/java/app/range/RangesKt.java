package app.range;

/**
 * Static range and bound helpers, delegating to {@link RangeFunctions}.
 */
public abstract class RangesKt extends RangeFunctions {

    /**
     * Every method here only delegates, and all behavior lives in RangeFunctions.
     */
    public static int minOf(final int a, final int b) {
        return RangeFunctions.minOf(a, b);
    }

    public static int maxOf(final int a, final int b) {
        return RangeFunctions.maxOf(a, b);
    }

    public static long maxOf(final long a, final long b) {
        return RangeFunctions.maxOf(a, b);
    }


    public static IntRange rangeTo(final int start, final int stop) {
        return RangeFunctions.rangeTo(start, stop);
    }

    /**
     * until returns an IntProgression, while rangeTo returns an IntRange.
     */
    public static IntProgression until(final int start, final int stop) {
        return RangeFunctions.until(start, stop);
    }

    /**
     * Arguments go in the order value, min, max, and the long overload follows the same order.
     */
    public static int coerceIn(final int value, final int min, final int max) {
        return RangeFunctions.coerceIn(value, min, max);
    }

    public static long coerceIn(final long value, final long min, final long max) {
        return RangeFunctions.coerceIn(value, min, max);
    }

    public static IntProgression step(final IntProgression intProgression, final int step) {
        return RangeFunctions.step(intProgression, step);
    }
}
