package functions;

/**
 * Criterion for filtering items.
 */
public interface ItemFilter {
    /**
     * Returns true when the given item should be kept.
     */
    public boolean matches(Object item);
}
