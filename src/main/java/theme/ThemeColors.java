/*
 * Describes a theme background as a type plus the fields that type uses: presetIndex and its
 * drawable for bundled images, imageName and its path for custom files, one colour for plain
 * backgrounds and two for gradients. The factory methods fill in a consistent set for each type.
 * equals and hashCode read the same per-type fields, so two themes match whenever their
 * backgrounds do, regardless of accent colour or of fields the type ignores. The transient fields
 * are 0 and null after loading until they are set again.
 */
package theme;

import music.mp3.player.musicplayer.R;

/**
 * One app theme: the kind of background, its colours or image, and the accent colour. Stored as
 * JSON by ThemePrefs; the image resource id and the image file path are worked out again after
 * loading (from presetIndex and imageName), so they are not serialised.
 */
public class ThemeColors implements Cloneable {
    // background kinds
    public static final int TYPE_IMAGE_FILE = 1;
    public static final int TYPE_GRADIENT = 2;
    public static final int TYPE_COLOR = 3;
    public static final int TYPE_IMAGE_PRESET = 4;

    public static final int DEFAULT_ACCENT_COLOR = 0xFFFF4081;

    // bundled background images, selected by presetIndex
    public static final int[] PRESETS = {
            R.drawable.bg_theme_preset_1,
            R.drawable.bg_theme_preset_2,
            R.drawable.bg_theme_preset_3,
            R.drawable.bg_theme_preset_4
    };

    private int type;
    private int backgroundColor;
    private int backgroundColorEnd;
    private int accentColor = DEFAULT_ACCENT_COLOR;
    private int presetIndex;
    private String imageName;
    /**
     * Only meaningful for preset themes; fromColor sets it to 0.
     */
    private transient int backgroundResId;
    private transient String backgroundImagePath;

    /**
     * The no-argument form is the first bundled image; the factories start from it and overwrite
     * what they need.
     */
    public ThemeColors() {
        this.type = TYPE_IMAGE_PRESET;
        this.presetIndex = 0;
        this.backgroundResId = PRESETS[0];
    }

    /**
     * A theme with an image file as background; the two colours are kept for views that show a
     * plain colour instead of the image.
     */
    public ThemeColors(int backgroundColor, int backgroundColorEnd, String imageName) {
        // presetIndex and backgroundResId keep their default 0, and the image path stays null
        // until setImagePath.
        this.type = TYPE_IMAGE_FILE;
        this.backgroundColor = backgroundColor;
        this.backgroundColorEnd = backgroundColorEnd;
        this.imageName = imageName;
    }

    public static ThemeColors fromPreset(int presetIndex) {
        ThemeColors theme = new ThemeColors();
        theme.presetIndex = presetIndex;
        // presetIndex must lie within PRESETS (0 to 3 here), or the array access throws.
        theme.setBackgroundResId(PRESETS[presetIndex]);
        return theme;
    }

    public static ThemeColors fromColor(int color) {
        ThemeColors theme = new ThemeColors();
        theme.type = TYPE_COLOR;
        theme.backgroundColor = color;
        theme.backgroundColorEnd = color;
        // Clears the preset drawable left by the constructor; presetIndex stays 0, but equals
        // ignores it for this type.
        theme.backgroundResId = 0;
        return theme;
    }

    public static ThemeColors fromGradient(int startColor, int endColor) {
        // Built on fromColor so the drawable is already cleared; only the type and the end colour
        // change.
        ThemeColors theme = fromColor(startColor);
        theme.type = TYPE_GRADIENT;
        theme.backgroundColorEnd = endColor;
        return theme;
    }

    public int getBackgroundType() {
        return type;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBackgroundColorEnd() {
        return backgroundColorEnd;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public int getPresetIndex() {
        return presetIndex;
    }

    /** Sets the bundled background image (an element of PRESETS). */
    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public String getImageName() {
        return imageName;
    }

    public String getBackgroundImagePath() {
        return backgroundImagePath;
    }

    public void setImagePath(String imagePath) {
        this.backgroundImagePath = imagePath;
    }

    /** Takes over the background of the other theme; the accent colour stays. */
    public void setFrom(ThemeColors other) {
        this.type = other.type;
        this.backgroundColor = other.backgroundColor;
        this.backgroundColorEnd = other.backgroundColorEnd;
        this.presetIndex = other.presetIndex;
        this.imageName = other.imageName;
        this.backgroundResId = other.backgroundResId;
        this.backgroundImagePath = other.backgroundImagePath;
    }

    @Override
    public ThemeColors clone() {
        try {
            // A shallow copy: all fields, the transient ones included, are carried over, and the
            // String is shared.
            return (ThemeColors) super.clone();
        } catch (CloneNotSupportedException e) {
            ThemeColors copy = new ThemeColors();
            copy.setFrom(this);
            // setFrom leaves the accent out, so it is copied separately here.
            copy.accentColor = accentColor;
            return copy;
        }
    }

    /** Two themes are equal when they have the same background; the accent colour is not compared. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ThemeColors)) {
            return false;
        }
        ThemeColors other = (ThemeColors) o;
        if (type != other.type) {
            return false;
        }
        // The types are equal here, so only the fields that type uses are compared; TYPE_COLOR and
        // any other value compare the start colour alone.
        switch (type) {
            case TYPE_IMAGE_PRESET:
                return presetIndex == other.presetIndex;
            case TYPE_IMAGE_FILE:
                return imageName == null ? other.imageName == null : imageName.equals(other.imageName);
            case TYPE_GRADIENT:
                return backgroundColor == other.backgroundColor && backgroundColorEnd == other.backgroundColorEnd;
            default:
                return backgroundColor == other.backgroundColor;
        }
    }

    @Override
    public int hashCode() {
        switch (type) {
            case TYPE_IMAGE_PRESET:
                return 31 * type + presetIndex;
            case TYPE_IMAGE_FILE:
                return 31 * type + (imageName == null ? 0 : imageName.hashCode());
            case TYPE_GRADIENT:
                // Mixes both colours; for example, type 2 with colours 1 and 2 gives 31 * (31 * 2
                // + 1) + 2 = 1955.
                return 31 * (31 * type + backgroundColor) + backgroundColorEnd;
            default:
                // Uses only the start colour, as equals does for this case, so equal themes always
                // hash alike.
                return 31 * type + backgroundColor;
        }
    }
}
