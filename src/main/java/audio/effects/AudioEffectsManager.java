package audio.effects;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import java.util.ArrayList;

/**
 * Wraps the four audio effects attached to one playback session and keeps their settings in a
 * private preferences file, so they can be restored when the effects are rebuilt for a new
 * session.
 */
public class AudioEffectsManager {

    private PresetReverb presetReverb;
    private Virtualizer virtualizer;
    private BassBoost bassBoost;
    private Equalizer equalizer;
    private Context context;

    private static final String PREF_NAME = "audio_effects";
    private static final String PREF_EQ_PRESET = "eq_preset";
    private static final String PREF_ENABLED = "enabled";
    private static final String PREF_CUSTOM_PRESET_NAME = "custom_name";
    private static final String PREF_CUSTOM_BAND_PREFIX = "custom_band:";
    private static final String PREF_CUSTOM_LAST = "last_custom_id";
    private static final String PREF_BASS_BOOST = "bassboost";
    private static final String PREF_VIRTUALIZER = "virtualizer";
    private static final String PREF_PRESET_REVERB = "presetreverb";

    /**
     * Reverb, virtualizer and bass boost may be unavailable on a device, so a failed constructor
     * leaves that field null and every later use checks for null. The equalizer has no such guard,
     * so a failure there propagates to the caller.
     */
    public AudioEffectsManager(Context context, int audioSessionId) {
        try {
            presetReverb = new PresetReverb(7, audioSessionId);
        }catch (Exception ex){
            presetReverb = null;
        }
        try {
            virtualizer = new Virtualizer(8, audioSessionId);
        }catch (Exception ex){
            virtualizer = null;
        }
        try {
            bassBoost = new BassBoost(9, audioSessionId);
        }catch (Exception ex){
            bassBoost = null;
        }
        equalizer = new Equalizer(10, audioSessionId);
        // The context must be set before applySavedSettings, which reads preferences through it.
        this.context = context;
        applySavedSettings();
    }

    /**
     * Removes a custom preset's name and its band levels. Band keys are numbered 0, 1, 2 and so
     * on, so removal stops at the first missing index.
     */
    public static void clearCustomPresets(Context context, int index) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(PREF_CUSTOM_PRESET_NAME + index);
        int i = 0;
        while (true) {
            String key = customBandKey(index, i);
            // Any band keys stored after a gap in the numbering are left in place.
            if (!prefs.contains(key)) {
                break;
            }
            edit.remove(key);
            i++;
        }
        edit.apply();
    }

    private void savePreset(int index) {
        getPreferences().edit()
                .putInt(PREF_EQ_PRESET, index)
                .apply();
    }

    public static void setEnabled(Context context, boolean isEnabled) {
        getPreferences(context).edit()
                .putBoolean(PREF_ENABLED, isEnabled)
                .apply();
    }

    /**
     * Stores the preset index together with the equalizer's current band levels under that index.
     * It only adds to the editor; the caller decides when to apply it.
     */
    private void putEqualizerState(SharedPreferences.Editor editor, int index) {
        editor.putInt(PREF_EQ_PRESET, index);
        short[] levels = getBandLevels();
        for (int i = 0; i < levels.length; i++) {
            editor.putInt(customBandKey(index, i), levels[i]);
        }
    }

    public static void closeAudioSession(Context context, int audioSessionId) {
        Intent intent = new Intent("android.media.action.CLOSE_AUDIO_EFFECT_CONTROL_SESSION");
        intent.putExtra("android.media.extra.AUDIO_SESSION", audioSessionId);
        intent.putExtra("android.media.extra.PACKAGE_NAME", context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Missing bands fall back to defaultValue. Each stored int is narrowed to short without a
     * range check.
     */
    private short[] readBandLevels(int preset, int length, int defaultValue) {
        short[] levels = new short[length];
        SharedPreferences prefs = getPreferences();
        for (int i = 0; i < length; i++) {
            levels[i] = (short) prefs.getInt(customBandKey(preset, i), defaultValue);
        }
        return levels;
    }

    /**
     * For example, index -2 and band 3 give "custom_band:-2:3".
     */
    private static String customBandKey(int index, int band) {
        return PREF_CUSTOM_BAND_PREFIX + index + ":" + band;
    }

    public static int getSavedPreset(Context context) {
        return getPreferences(context).getInt(PREF_EQ_PRESET, 0);
    }

    private SharedPreferences getPreferences() {
        return getPreferences(context);
    }

    /**
     * Mode 0 opens the file as private to this app.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Negative preset indexes mean custom levels, and non-negative ones mean a built-in equalizer
     * preset.
     */
    private void applySavedSettings() {
        SharedPreferences prefs = getPreferences();
        if (presetReverb != null) {
            // Reverb falls back to preset 0, while bass boost and virtualizer fall back to the
            // strength the effect currently reports.
            presetReverb.setPreset((short) prefs.getInt(PREF_PRESET_REVERB, 0));
        }
        if (bassBoost != null) {
            bassBoost.setStrength((short) prefs.getInt(PREF_BASS_BOOST, bassBoost.getRoundedStrength()));
        }
        if (virtualizer != null) {
            virtualizer.setStrength((short) prefs.getInt(PREF_VIRTUALIZER, virtualizer.getRoundedStrength()));
        }
        // With no saved value the default is -1, which takes the custom branch rather than
        // built-in preset 0.
        int preset = prefs.getInt(PREF_EQ_PRESET, -1);
        if (preset < 0) {
            short bands = equalizer.getNumberOfBands();
            short[] range = equalizer.getBandLevelRange();
            // The default for each band is the middle of the range. For example, a range of
            // -1500..1500 gives 0.
            short[] levels = readBandLevels(preset, bands, (range[0] + range[1]) / 2);
            // Stored levels are clamped to the device's current range, because they may have been
            // saved with different hardware limits.
            for (int band = 0; band < bands; band++) {
                short level = levels[band];
                short min = range[0];
                if (level < min) {
                    level = min;
                }
                short max = range[1];
                if (level > max) {
                    level = max;
                }
                equalizer.setBandLevel((short) band, level);
            }
        } else {
            // A saved index past the device's preset count is lowered to the last preset.
            if (preset >= equalizer.getNumberOfPresets()) {
                preset = equalizer.getNumberOfPresets() - 1;
            }
            equalizer.usePreset((short) preset);
        }
    }

    public static boolean isEnabled(Context context) {
        return getPreferences(context).getBoolean(PREF_ENABLED, false);
    }

    public static void openAudioSession(Context context, int audioSessionId) {
        Intent intent = new Intent("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION");
        intent.putExtra("android.media.extra.AUDIO_SESSION", audioSessionId);
        intent.putExtra("android.media.extra.PACKAGE_NAME", context.getPackageName());
        intent.putExtra("android.media.extra.CONTENT_TYPE", 0);
        context.sendBroadcast(intent);
    }

    /**
     * Saves the current band levels as the "Custom" entry, id -1, and selects it.
     */
    public void resetToDefaults() {
        SharedPreferences.Editor editor = getPreferences().edit();
        putEqualizerState(editor, -1);
        editor.apply();
    }

    /**
     * Custom presets share the band-key scheme with "Custom"; their ids come from
     * EqualizerPreset.getId. PREF_CUSTOM_LAST records the most recently saved id, which
     * getPresetList uses as its lower bound.
     */
    public void saveCustomPreset(EqualizerPreset preset) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(PREF_CUSTOM_PRESET_NAME + preset.getId(), preset.getName());
        editor.putInt(PREF_CUSTOM_LAST, preset.getId());
        putEqualizerState(editor, preset.getId());
        editor.apply();
    }

    public void setBandLevel(int index, short value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(customBandKey(index, value), getBandLevel(value));
        editor.apply();
    }

    /**
     * Returns the level the equalizer actually reports after setting it, which the caller can show
     * instead of the requested value.
     */
    public short applyBandLevel(short band, short level) {
        equalizer.setBandLevel(band, level);
        return equalizer.getBandLevel(band);
    }

    public void setBassBoostStrength(short strength) {
        // Only the upper bound is enforced here. The value is also saved only when the effect
        // exists.
        if (strength > 1000) {
            strength = 1000;
        }
        if (bassBoost != null) {
            bassBoost.setStrength(strength);
            getPreferences().edit()
                    .putInt(PREF_BASS_BOOST, strength)
                    .apply();
        }
    }

    public void setAllEffectsEnabled(boolean enabled) {
        if (bassBoost != null) {
            bassBoost.setEnabled(enabled);
        }
        if (virtualizer != null) {
            virtualizer.setEnabled(enabled);
        }
        if (equalizer != null) {
            equalizer.setEnabled(enabled);
        }
        if (presetReverb != null) {
            presetReverb.setEnabled(enabled);
        }
    }

    /**
     * No range check is done here; the saved value is reused on the next session.
     */
    public void setReverbPreset(short preset) {
        if (presetReverb != null) {
            presetReverb.setPreset(preset);
            getPreferences().edit()
                    .putInt(PREF_PRESET_REVERB, preset)
                    .apply();
        }
    }

    public void setVirtualizerStrength(short strength) {
        if (strength > 1000) {
            strength = 1000;
        }
        if (virtualizer != null) {
            virtualizer.setStrength(strength);
            getPreferences().edit()
                    .putInt(PREF_VIRTUALIZER, strength)
                    .apply();
        }
    }

    /**
     * Unlike applySavedSettings, this defaults to preset 0 and applies stored custom levels
     * without clamping.
     */
    public void applySavedPreset() {
        SharedPreferences prefs = getPreferences();
        int i = prefs.getInt(PREF_EQ_PRESET, 0);
        if (i >= 0) {
            equalizer.usePreset((short) i);
            return;
        }
        short bands = getNumberOfBands();
        short[] range = getBandLevelRange();
        short[] levels = readBandLevels(i, bands, (short) ((range[0] + range[1]) / 2));
        for (short band = 0; band < bands; band = (short) (band + 1)) {
            equalizer.setBandLevel(band, levels[band]);
        }
    }

    /**
     * The preset is saved before it is applied, because applySavedPreset reads it back from
     * preferences.
     */
    public short[] selectPresetBands(int preset) {
        savePreset(preset);
        applySavedPreset();
        return getBandLevels();
    }

    /**
     * Each effect is released and then nulled, so calling this twice is harmless. Getters that go
     * straight to the equalizer will fail afterwards.
     */
    public void releaseEffects() {
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
        if (virtualizer != null) {
            virtualizer.release();
            virtualizer = null;
        }
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        if (presetReverb != null) {
            presetReverb.release();
            presetReverb = null;
        }
    }

    public short getBandLevel(short band) {
        return equalizer.getBandLevel(band);
    }

    public short[] getBandLevelRange() {
        return equalizer.getBandLevelRange();
    }

    public short getBassBoostStrength() {
        return bassBoost == null ? 0 : bassBoost.getRoundedStrength();
    }

    public int getSavedPresetIndex() {
        return getSavedPreset(context);
    }

    public short[] getBandLevels() {
        short bands = getNumberOfBands();
        short[] levels = new short[bands];
        for (short band = 0; band < bands; band = (short) (band + 1)) {
            levels[band] = getBandLevel(band);
        }
        return levels;
    }

    public int[] getCenterFrequencies() {
        short bands = equalizer.getNumberOfBands();
        int[] freqs = new int[bands];
        for (short band = 0; band < bands; band = (short) (band + 1)) {
            freqs[band] = equalizer.getCenterFreq(band);
        }
        return freqs;
    }

    /**
     * The list order is "Custom" (-1), then the device presets (0..n-1), then saved custom presets
     * counting down from -2 to PREF_CUSTOM_LAST.
     */
    public ArrayList getPresetList() {
        ArrayList list = new ArrayList();
        list.add(new EqualizerPreset(-1, "Custom"));
        short presets = getNumberOfPresets();
        for (short i = 0; i < presets; i = (short) (i + 1)) {
            list.add(new EqualizerPreset(i, equalizer.getPresetName(i)));
        }
        SharedPreferences prefs = getPreferences();
        int lastCustom = prefs.getInt(PREF_CUSTOM_LAST, -1);
        long id = -2;
        // If PREF_CUSTOM_LAST is -1, meaning nothing has been saved, the loop body never runs
        // because -2 < -1.
        while (id >= lastCustom) {
            String name = prefs.getString(PREF_CUSTOM_PRESET_NAME + id, "");
            // Ids whose name is blank or missing are skipped, which covers presets removed by
            // clearCustomPresets.
            if (!name.trim().isEmpty()) {
                list.add(new EqualizerPreset((int) id, name.trim()));
            }
            id--;
        }
        return list;
    }

    public short getNumberOfBands() {
        return equalizer.getNumberOfBands();
    }

    public short getNumberOfPresets() {
        try {
            return equalizer.getNumberOfPresets();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public short getReverbPreset() {
        return presetReverb == null ? 0 : presetReverb.getPreset();
    }

    public short getVirtualizerStrength() {
        return virtualizer == null ? 0 : virtualizer.getRoundedStrength();
    }

    public boolean isBassBoostSupported() {
        return bassBoost == null ? false : bassBoost.getStrengthSupported();
    }

    public boolean isReverbAvailable() {
        return presetReverb != null;
    }

    public boolean isVirtualizerSupported() {
        return virtualizer == null ? false : virtualizer.getStrengthSupported();
    }
}
