/*
 * Holds four boolean constants that the static block fixes when the class loads: the second and
 * third are true, the others false.
 */
package attrs;

/**
 * Fixed boolean configuration values.
 */
public abstract class FeatureFlags {
    public static final boolean flagFirst;
    public static final boolean flagSecond;
    public static final boolean flagThird;
    public static final boolean flagFourth;

    static {
        flagFirst = false;
        flagSecond = true;
        flagThird = true;
        flagFourth = false;
    }
}
