package functions;

/**
 * A map-like function operating on two objects simultaneously.
 */
public interface PairMapper {
    /**
     * Returns the result of combining both arguments; either may be any object.
     */
    public Object apply(Object a, Object b);
}
