/*
 * Shows a seek bar for a length from one to 180 seconds. It starts from the saved setting, clamped
 * into that range, and a label follows the bar as it moves. Every button ends in finishWith, which
 * tells the optional listener first and then closes the dialog. Only OK writes the setting.
 */
package music.mp3.player.musicplayer.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.settings.AppSettings;

import music.mp3.player.musicplayer.R;

/**
 * Asks for the minimum song length used by "hide short songs". The finish listener gets the
 * tapped button: mp_btn_ok carries the chosen length in milliseconds as a Long tag (also saved
 * with AppSettings.setHideSongDuration), mp_btn_cancel turns hiding off and mp_btn_close leaves
 * everything as it was.
 */
public class SetMinDurationDialog extends DialogFragment {

    /**
     * The bar's range is MIN_SECONDS to MAX_SECONDS, stored as progress 0 to MAX_SECONDS -
     * MIN_SECONDS, which is 0 to 179.
     */
    private static final int MIN_SECONDS = 1;
    private static final int MAX_SECONDS = 180;

    public interface OnFinishListener {
        void onFinish(View button);
    }

    /**
     * Optional. When it is null, each button only closes the dialog.
     */
    private OnFinishListener onFinishListener;
    private SeekBar sbDuration;
    private TextView tvDuration;

    public void setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the window title, so only the inflated layout is shown.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_set_min_duration, container, false);
        sbDuration = view.findViewById(R.id.mp_sb_min_duration);
        tvDuration = view.findViewById(R.id.mp_tv_min_duration);

        // The seek bar counts from MIN_SECONDS, so progress 0 is 1 second.
        sbDuration.setMax(MAX_SECONDS - MIN_SECONDS);
        long savedMs = AppSettings.getHideSongDuration(getContext());
        // Clamps the saved length into the bar's range. For example, 0 ms or a negative value
        // gives 1 second, 300000 ms gives 180 seconds, and 45500 ms is truncated to 45 seconds.
        int seconds = (int) Math.max(MIN_SECONDS, Math.min(MAX_SECONDS, savedMs / 1000));
        // Progress is seconds minus MIN_SECONDS, so 45 seconds sits at progress 44.
        sbDuration.setProgress(seconds - MIN_SECONDS);
        showSeconds(seconds);
        sbDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Adds MIN_SECONDS back, so the label reads 1 second at progress 0 and 180 seconds
                // at progress 179.
                showSeconds(progress + MIN_SECONDS);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        view.findViewById(R.id.mp_btn_ok).setOnClickListener(this::onOkClick);
        view.findViewById(R.id.mp_btn_cancel).setOnClickListener(this::finishWith);
        view.findViewById(R.id.mp_btn_close).setOnClickListener(this::finishWith);
        return view;
    }

    private void showSeconds(int seconds) {
        tvDuration.setText(getString(R.string.msg_min_duration_value, seconds));
    }

    private void onOkClick(View button) {
        // Turns progress back into milliseconds. For example, progress 44 gives (44 + 1) * 1000 =
        // 45000 ms. The multiplication is done in long.
        long durationMs = (long) (sbDuration.getProgress() + MIN_SECONDS) * 1000;
        AppSettings.setHideSongDuration(getContext(), durationMs);
        // The tag is set before the listener runs, so the listener can read the chosen length from
        // the OK button with getTag.
        button.setTag(durationMs);
        finishWith(button);
    }

    private void finishWith(View button) {
        if (onFinishListener != null) {
            onFinishListener.onFinish(button);
        }
        // dismissAllowingStateLoss also closes the dialog when the host's state is already saved,
        // where plain dismiss would throw.
        dismissAllowingStateLoss();
    }
}
