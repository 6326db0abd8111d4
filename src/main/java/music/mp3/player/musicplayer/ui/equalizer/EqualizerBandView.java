/*
 * Wraps one inflated equalizer band row made of a seek bar, a gain label and a center-frequency
 * label. The caller sets the seek bar's range and listener with setRange, then pushes gains
 * through setBandLevel, which updates the label and animates the bar together. setSeekBarProgress
 * moves only the bar, without animation or a label change. bandLevel just keeps the constructor's
 * value as a short.
 */
package music.mp3.player.musicplayer.ui.equalizer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import music.mp3.player.musicplayer.R;

public class EqualizerBandView
{
    private View rootView;
    private TextView frequencyText, levelText;
    private EqualizerSeekBar seekBar;
    private short bandLevel;

    public EqualizerBandView(Context context, int level)
    {
        // The cast keeps only the low 16 bits of the int.
        bandLevel = (short) level;
        // Inflated with a null parent, so the caller must add rootView to a container itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_eq_band, null);
        levelText = rootView.findViewById(R.id.mp_tv_cur_band_level);
        frequencyText = rootView.findViewById(R.id.mp_tv_center_frequency);
        seekBar = rootView.findViewById(R.id.mp_eq_seekbar);
    }

    public void setSeekBarProgress(int level)
    {
        seekBar.setProgressAnimated(level, false);
    }

    public short getBandLevel()
    {
        return bandLevel;
    }

    public View getRootView()
    {
        return rootView;
    }

    /**
     * rangeArr[0] is the minimum and rangeArr[1] the maximum, so the array needs at least two
     * elements.
     */
    public void setRange(short[] rangeArr, EqualizerSeekBar.Listener seekBarListener)
    {
        seekBar.setRange(rangeArr[0], rangeArr[1]);
        seekBar.setEqualizerSeekBarListener(seekBarListener);
    }

    public void setBandLevel(short gainLevel)
    {
        setLevelText(gainLevel);
        seekBar.setProgressAnimated(gainLevel, true);
    }

    public void setSeekBarColor(int color)
    {
        seekBar.setActiveColor(color);
    }

    /**
     * Integer division by 1000 runs first, for example 60000 becomes "60Hz" and 3600000 becomes
     * 3600, then "3.6kHz"; inputs under 1000 show "0Hz".
     */
    public void setFrequencyText(int centerFreq)
    {
        centerFreq = centerFreq / 1000;
        if (centerFreq < 1000) {
            frequencyText.setText(centerFreq + "Hz");
        }
        else {
            // US symbols force a dot separator on any device locale, and "#.#" drops a trailing
            // zero, so 1000000 shows "1kHz".
            NumberFormat format = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
            frequencyText.setText(format.format(centerFreq / 1000.0f) + "kHz");
        }
    }

    public void setLevelText(short levelText)
    {
        NumberFormat format = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        // The parameter shadows the field, hence this.levelText; the value is divided by 100, so
        // 1500 shows "15" and -350 shows "-3.5".
        this.levelText.setText(format.format(levelText / 100.0f));
    }
}
