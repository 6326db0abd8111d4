/*
 * Lets the user set or cancel the sleep timer. onCreateDialog binds the layout, and onStart asks
 * MusicPlayerManager whether a timer is pending; if so, it runs a one-second countdown on the main
 * Handler that rewrites the text, and onStop removes it. Each duration choice calls setSleepTimer,
 * shows a confirmation dialog and dismisses; turning off passes 0 and shows nothing.
 */
package music.mp3.player.musicplayer.ui.player;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.util.MusicUtils;
import app.util.StatusBarUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.Locale;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Sleep-timer dialog; preset buttons and a custom minute entry pass a duration in milliseconds to
 * MusicPlayerManager.setSleepTimer and report it.
 */
@SuppressLint("NonConstantResourceId")
public class SetStopTimeDialog extends DialogFragment {

    @BindView(R.id.mp_input)
    EditText editText;
    @BindView(R.id.mp_tv_count_down)
    TextView tvDuration;

    @Nullable
    @BindView(R.id.mp_rl_turn)
    LinearLayout viewTurn;

    @Nullable
    @BindView(R.id.mp_view_custom)
    RelativeLayout viewCustom;

    @Nullable
    @BindView(R.id.mp_view_sleep)
    LinearLayout viewSleep;

    private Unbinder unbinder;

    /**
     * Shared by startCountDown, the runnable and stopCountDown; only the main Handler touches
     * them.
     */
    long remainingMillis = 0;
    boolean countingDown = false;

    private Handler handler = new Handler();
    private Runnable countDownRunnable = new Runnable() {
        // Each tick subtracts 1000 before formatting, so startCountDown's first post already shows
        // one second less; for example, 90000 ms shows 01:29. At zero or below the turn-off row is
        // hidden and no further tick is scheduled.
        @Override
        public void run() {
            remainingMillis -= 1000;
            String timeText = formatTime(remainingMillis);
            updateCountdownText(timeText);
            if (remainingMillis <= 0) {
                if (viewTurn != null) {
                    viewTurn.setVisibility(View.GONE);
                }

                countingDown = false;
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private String formatTime(long millis) {
        // Minutes are not wrapped into hours: 3725000 ms gives 62 minutes and 3725 % 60 = 5
        // seconds, so the result is "62:05".
        long minutes = millis / 60000;
        long seconds = (millis / 1000) % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    private void updateCountdownText(String timeText) {
        if (tvDuration != null) {
            String stTurnOffMusic = getString(R.string.mp_music_turn_off).toLowerCase();
            String stStopMusic = getString(R.string.msg_music_stop_prefix).toLowerCase();
            long curPos = MusicPlayerManager.getSleepTimerValue();
            String curDurationText = StatusBarUtils.formatTimerTime(curPos);
            // Built as HTML so that the countdown and the timer's total duration show in bold.
            String strHtml = "<b>" + timeText + "</b> " + stTurnOffMusic + ", " + stStopMusic + " <b>" + curDurationText + "</b>";
            Spanned span = Html.fromHtml(strHtml);
            tvDuration.setText(span);
            tvDuration.setSelected(true);
        }
    }

    /**
     * setRetainInstance(true) keeps this fragment across configuration changes, which is why
     * onDestroyView clears the dialog's dismiss message.
     */
    public SetStopTimeDialog() {
        setRetainInstance(true);
    }

    @OnClick({R.id.mp_ic_back, R.id.mp_tv_cancel})
    void OnClickCancel() {
        dismiss();
    }

    @OnClick(R.id.mp_tv_50)
    void OnClick15() {
        // 15 * 60 * 1000 = 900000 ms; the other presets follow the same pattern for 30, 45 and 60
        // minutes.
        MusicPlayerManager.setSleepTimer(15 * 60 * 1000);
        showTimerSetMessage(15 * 60 * 1000);
        dismiss();
    }

    @OnClick(R.id.mp_tv_100)
    void OnClick30() {
        MusicPlayerManager.setSleepTimer(30 * 60 * 1000);
        showTimerSetMessage(30 * 60 * 1000);
        dismiss();
    }

    @OnClick(R.id.mp_tv_500)
    void OnClick45() {
        MusicPlayerManager.setSleepTimer(45 * 60 * 1000);
        showTimerSetMessage(45 * 60 * 1000);
        dismiss();
    }

    @OnClick(R.id.mp_tv_1000)
    void OnClick60() {
        MusicPlayerManager.setSleepTimer(60 * 60 * 1000);
        showTimerSetMessage(60 * 60 * 1000);
        dismiss();
    }

    @OnClick(R.id.mp_tv_turn_off)
    void OnClickTurn() {
        MusicPlayerManager.setSleepTimer(0);
        dismiss();
    }

    @OnClick(R.id.mp_tv_custom)
    void OnClickCustom() {
        // Swaps the preset list for the custom entry view, focuses the input and opens the
        // keyboard; any failure to open it is ignored.
        viewSleep.setVisibility(View.GONE);
        viewCustom.setVisibility(View.VISIBLE);

        editText.requestFocus();
        try {
            MusicUtils.toggleKeyboard(getActivity(), true);
        } catch (Exception ex) {

        }
    }

    @OnClick(R.id.mp_done)
    void OnClickApply() {
        // For example, "20" becomes 1200000 ms. Empty, zero, negative or unparsable input sets
        // nothing, and the dialog is dismissed in every case.
        if (!TextUtils.isEmpty(editText.getText().toString())) {
            try {
                int min = Integer.parseInt(editText.getText().toString());
                if (min > 0) {
                    min = min * 60 * 1000;
                    MusicPlayerManager.setSleepTimer(min);

                    showTimerSetMessage(min);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        dismiss();
    }

    /**
     * The text pairs the requested duration, formatted by formatTime, with the player's timer
     * value, formatted by StatusBarUtils. It is shown in a separate AlertDialog because this
     * dialog is dismissed right after.
     */
    private void showTimerSetMessage(int miliseconds) {
        String turnOffMsg = formatTime(miliseconds);
        String stTurnOffMusic = getString(R.string.mp_music_turn_off).toLowerCase();
        String stStopMusic = getString(R.string.msg_music_stop_prefix).toLowerCase();
        long curPos = MusicPlayerManager.getSleepTimerValue();
        String curDurationText = StatusBarUtils.formatTimerTime(curPos);

        String msg = turnOffMsg + " " + stTurnOffMusic + ", " + stStopMusic + " " + curDurationText;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(msg).setPositiveButton(R.string.lb_trim_close, null);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void startCountDown(long miliseconds) {
        remainingMillis = miliseconds;
        countingDown = true;
        // Posted without delay, so the first tick runs on the next pass of the main loop.
        handler.post(countDownRunnable);
    }
    private void stopCountDown() {
        // Acts only while a countdown is running, and removes any pending tick.
        if (countingDown) {
            handler.removeCallbacks(countDownRunnable);
            countingDown = false;
            remainingMillis = 0;
        }
    }

    private void restoreCountDown() {
        long current = MusicPlayerManager.getSleepTimerValue();
        // The countdown only resumes while a sleep timer is set and has not fired yet. It starts
        // from the time remaining.
        if (MusicPlayerManager.isSleepTimerFired() || current <= 0 || MusicPlayerManager.getSleepTimeRemaining() <= 0) {
            viewTurn.setVisibility(View.GONE);
        } else {
            long total = MusicPlayerManager.getSleepTimeRemaining();
            startCountDown(total);
            viewTurn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with a null parent because the MaterialDialog supplies the container; the
        // unbinder is kept for onDestroyView.
        @SuppressLint("InflateParams") View contentView = getActivity()
                .getLayoutInflater()
                .inflate(R.layout.dialog_set_stop_timer, null);

        unbinder = ButterKnife.bind(this, contentView);

        return new MaterialDialog.Builder(getActivity())
                .customView(contentView, false)
                .build();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // For a retained fragment, the dismiss message is cleared so that the dialog being torn
        // down on rotation does not dismiss the fragment itself.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }

        if (unbinder != null) {
            unbinder.unbind();
        }

        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs only while the views are still bound; it drops focus and hides the keyboard.
        if (editText != null) {
            editText.clearFocus();
            MusicUtils.toggleKeyboard(getActivity(), false);
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The countdown is rebuilt from the player each time the dialog becomes visible, and
        // stopCountDown in onStop ensures no ticks run while it is hidden.
        restoreCountDown();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopCountDown();
    }
}
