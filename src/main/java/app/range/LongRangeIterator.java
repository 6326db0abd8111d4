/*
 * Yields longs from first to last in steps of step. The end is found by equality with last, so
 * last must equal first plus a whole number of steps. Example: 10, 4, -3 yields 10, 7 and 4, then
 * clears hasNextValue.
 */
package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.LongIterator;

/**
 * A specialized iterator for long ranges.
 */
public final class LongRangeIterator extends LongIterator {

    private final long step;

    private final long last;

    private boolean hasNextValue;

    private long nextValue;

    public LongRangeIterator(long first, long last, long step) {
        this.step = step;
        this.last = last;

        final boolean hasNextValue = step > 0 ? first <= last : first >= last;
        this.hasNextValue = hasNextValue;
        // An empty range parks nextValue on last, so the first nextLong takes the value == last
        // branch with hasNextValue false and throws.
        nextValue = hasNextValue ? first : last;
    }

    @Override
    public boolean hasNext() {
        return hasNextValue;
    }

    @Override
    public long nextLong() {
        final long value = nextValue;
        if (value == last) {
            if (!hasNextValue) throw new NoSuchElementException();
            hasNextValue = false;
        } else {
            nextValue += step;
        }
        return value;
    }
}
