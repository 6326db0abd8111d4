/*
 * Runs when the user confirms turning the equalizer on. It stores the enabled flag, opens the
 * effects session for the player's audio session, and makes sure an effects object exists. With
 * one, the activity reloads its presets, band views and saved levels, then shows the effect area
 * and marks which extra effects are supported.
 */
package music.mp3.player.musicplayer.ui.equalizer;

import android.content.DialogInterface;

import audio.effects.AudioEffectsManager;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;

class EnableConfirmListener implements android.content.DialogInterface.OnClickListener {
    final SoundEffectActivity activity;

    EnableConfirmListener(SoundEffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        AudioEffectsManager.setEnabled(activity.getActivityContext(), true);
        AudioEffectsManager.openAudioSession(activity, MusicPlayerManager.getAudioSessionId());
        AudioEffectsManager eq = MusicPlayerManager.getAudioEffects();
        // When no effects object exists, it falls back to MusicPlayerManager.recreateAudioEffects(). If
        // both are null, the effect area stays hidden.
        if (eq == null)
            eq = MusicPlayerManager.recreateAudioEffects();
        else
            eq.setAllEffectsEnabled(true);
        if (eq == null) {
            activity.showMessageFromResource(activity, R.string.title_trim_alert_failure, R.string.msg_eq_not_init, false);
            activity.setEffectAreaVisible(false);
        } else {
            // refreshPresets must run before loadPresetState, since it rebuilds the band views
            // that loading then fills with levels.
            activity.refreshPresets(eq);
            activity.loadPresetState(eq);
            activity.setEffectAreaVisible(true);
            activity.updateEffectAvailability(eq);
        }
    }
}
