/*
 * Reverts the equalizer switch when the enable dialog is cancelled, setting the activity's ignore
 * flag first so the resulting change event is skipped.
 */
package music.mp3.player.musicplayer.ui.equalizer;

import android.content.DialogInterface;

class CancelSwitchListener implements android.content.DialogInterface.OnClickListener {
    final SoundEffectActivity activity;

    CancelSwitchListener(SoundEffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        activity.ignoreSwitchChange = true;
        activity.equalizerSwitch.setChecked(false);
    }
}
