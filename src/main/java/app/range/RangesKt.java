/*
 * Static int and long helpers. min and max go to Math, and rangeTo builds an inclusive IntRange
 * that is empty when start is greater than stop. until, coerceIn and step forward to Kotlin's
 * standard range functions and keep their rules.
 */
package app.range;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

/**
 * Static range and bound helpers, delegating to Math and kotlin.ranges.RangesKt.
 */
public abstract class RangesKt {

    public static int minOf(final int a, final int b) {
        return Math.min(a, b);
    }

    public static int maxOf(final int a, final int b) {
        return Math.max(a, b);
    }

    public static long maxOf(final long a, final long b) {
        return Math.max(a, b);
    }


    public static IntRange rangeTo(final int start, final int stop) {
        return new IntRange(start, stop);
    }

    /**
     * Excludes stop: until(0, 3) covers 0, 1 and 2.
     */
    public static IntProgression until(final int start, final int stop) {
        return kotlin.ranges.RangesKt.until(start, stop);
    }

    /**
     * Kotlin's coerceIn throws IllegalArgumentException when min is greater than max.
     */
    public static int coerceIn(final int value, final int min, final int max) {
        return kotlin.ranges.RangesKt.coerceIn(value, min, max);
    }

    public static long coerceIn(final long value, final long min, final long max) {
        return kotlin.ranges.RangesKt.coerceIn(value, min, max);
    }

    /**
     * Kotlin requires a positive step and throws IllegalArgumentException otherwise; the step
     * keeps the progression's direction.
     */
    public static IntProgression step(final IntProgression intProgression, final int step) {
        return kotlin.ranges.RangesKt.step(intProgression, step);
    }
}
