package app.resource;

/**
 * The id holds only while the build's generated resource ids stay unchanged.
 */
public abstract class ResourceIds {
    // style resource id
    public static final int themeId = 2132018381;
}
