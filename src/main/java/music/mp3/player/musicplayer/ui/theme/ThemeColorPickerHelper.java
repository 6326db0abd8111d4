/*
 * Opens the color-picker library's dialog with twenty presets (white, black, then the first 18
 * entries of the library's material color table) and passes the chosen color to the caller's
 * listener. allowCustom only switches the alpha slider on or off, and color shades are always
 * hidden. A null selectColor leaves the dialog's own default color in place. Dismissing the dialog
 * without choosing a color does nothing.
 */
package music.mp3.player.musicplayer.ui.theme;

import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import music.mp3.player.musicplayer.R;

public abstract class ThemeColorPickerHelper {

    public static void showColorPicker(FragmentManager fragmentManager, Integer selectColor, boolean allowCustom, final OnColorPickedListener listener) {
        // 10*2 gives 20 slots: two fixed colors at indices 0 and 1, and the 18 copied from index 2
        // fill the rest.
        int[] colorGroups = new int[10*2];
        colorGroups[0] = 0xFFFFFFFF;
        colorGroups[1] = 0xFF000000;
        System.arraycopy(ColorPickerDialog.MATERIAL_COLORS, 0, colorGroups, 2, 18);

        ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder()
                .setShowColorShades(false)
                .setShowAlphaSlider(allowCustom)
                .setPresets(colorGroups)
                .setSelectedButtonText(R.string.color_picker_bt_select)
                .setPresetsButtonText(R.string.color_picker_bt_presets)
                .setCustomButtonText(R.string.color_picker_bt_custom)
                .setDialogTitle(R.string.color_picker_title);

        if (selectColor != null) {
            builder.setColor(selectColor);
        }

        ColorPickerDialog colorPickerDialog = builder.create();
        colorPickerDialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
            @Override
            public void onColorSelected(int dialogId, int color) {
                // Logs the ARGB value in hex, so opaque red appears as ffff0000.
                Log.d("qrcode", "select color: " + String.format("%x", color));
                // The listener is called without a null check, so it must be non-null whenever a
                // color is chosen.
                listener.onColorPicked(color);
            }

            @Override
            public void onDialogDismissed(int dialogId) {

            }
        });

        colorPickerDialog.show(fragmentManager, "color-picker-dialog");
    }

    public interface OnColorPickedListener {
        void onColorPicked(int color);
    }
}
