/*
 * Reads and writes the current theme through ThemePrefs and builds the list of themes to choose
 * from. The list is rebuilt from disk on each getThemes call: every plain file in the custom
 * folder becomes an image-file theme, followed by the fixed built-in themes. Custom theme images
 * get their path from getThemeFilePath and are deleted by removeTheme.
 */
package theme;

import android.content.Context;

import app.settings.ThemePrefs;
import app.util.MusicUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Access to the app theme: the current theme (saved by ThemePrefs, a bundled image theme when none
 * was saved), the list of themes to choose from, and the files of custom image themes.
 */
public abstract class ThemeManager {
    // folder (under the app's files dir) that holds the images of custom themes
    private static final String CUSTOM_THEME_FOLDER = "custom_imgs";

    // plain colour and gradient backgrounds offered after the bundled images
    private static final int[] COLOR_BACKGROUNDS = {0xFF212121, 0xFF263238, 0xFF1A237E};
    /**
     * Each entry is a {start, end} pair for fromGradient.
     */
    private static final int[][] GRADIENT_BACKGROUNDS = {{0xFF3A1C71, 0xFFD76D77}, {0xFF0F2027, 0xFF2C5364}};

    public static ThemeColors getCurrentTheme(Context context) {
        ThemeColors theme = ThemePrefs.getTheme(context);
        // When nothing is saved, the first bundled image is returned; that default is not saved.
        if (theme == null) {
            theme = ThemeColors.fromPreset(0);
        }
        return theme;
    }

    /** Whether the theme differs from the current one, in background or in accent colour. */
    public static boolean isThemeChanged(Context context, ThemeColors theme) {
        ThemeColors current = getCurrentTheme(context);
        // equals ignores the accent, so it is compared separately: the same background with
        // another accent still counts as a change.
        return !current.equals(theme) || current.getAccentColor() != theme.getAccentColor();
    }

    public static void applyTheme(Context context, ThemeColors theme) {
        ThemePrefs.setTheme(context, theme);
    }

    /**
     * Custom image themes (newest first), then the bundled images, plain colours and gradients.
     */
    public static List<ThemeColors> getThemes(Context context) {
        List<ThemeColors> themes = new ArrayList<>();
        // listFiles gives null when the folder does not exist yet, leaving only the built-in
        // themes.
        File[] files = getThemeFolder(context).listFiles();
        if (files != null) {
            // Descending by lastModified, so the newest image comes first.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File f : files) {
                if (f.isFile()) {
                    // Subfolders are skipped. The colours are 0 because the image is the
                    // background, and the path is set here since it is transient and not stored.
                    ThemeColors theme = new ThemeColors(0, 0, f.getName());
                    theme.setImagePath(f.getAbsolutePath());
                    themes.add(theme);
                }
            }
        }
        for (int i = 0; i < ThemeColors.PRESETS.length; i++) {
            themes.add(ThemeColors.fromPreset(i));
        }
        for (int color : COLOR_BACKGROUNDS) {
            themes.add(ThemeColors.fromColor(color));
        }
        for (int[] gradient : GRADIENT_BACKGROUNDS) {
            themes.add(ThemeColors.fromGradient(gradient[0], gradient[1]));
        }
        return themes;
    }

    /** Deletes the image of a custom theme; bundled themes have no file and stay. */
    public static void removeTheme(Context context, ThemeColors theme) {
        // Only custom image themes with a name have a file; all others return without touching the
        // disk.
        if (theme == null || theme.getBackgroundType() != ThemeColors.TYPE_IMAGE_FILE || theme.getImageName() == null) {
            return;
        }
        File f = new File(MusicUtils.getCustomImagePath(context, theme.getImageName()));
        if (f.exists()) {
            f.delete();
        }
    }

    /** Path for a new custom theme image with the given name; the folder is created if needed. */
    public static String getThemeFilePath(Context context, String name) {
        File folder = getThemeFolder(context);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return MusicUtils.getCustomImagePath(context, name);
    }

    private static File getThemeFolder(Context context) {
        return new File(context.getFilesDir(), CUSTOM_THEME_FOLDER);
    }
}
