/*
 * Sets a song as the ringtone, first sending the user to grant write-settings permission when it
 * is missing and finishing the job when the result comes back. setAsRingtone stores the song in
 * pendingSong and handleWriteSettingsResult later reads it, so both must be called on the same
 * instance.
 */
package app.actions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.util.MusicUtils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Song;

public class RingtoneHelper {
    /**
     * Set only when the user accepts the guide dialog; it is not cleared after use.
     */
    private Song pendingSong;
    private final Context context;

    public RingtoneHelper(Context context) {
        this.context = context;
    }

    /**
     * resultCode and data are ignored; the permission is re-checked directly instead.
     */
    public void handleWriteSettingsResult(int requestCode, int resultCode, Intent data) {
        // 10 is the request code of the write-settings permission screen
        if (requestCode == 10) {
            if (MusicUtils.canWriteSettings(context)) {
                // Null when no request was started from this instance, in which case nothing is
                // set.
                if (pendingSong != null) {
                    MusicUtils.setAsRingtone(context, pendingSong);
                }
            } else {
                MusicUtils.showToast(context, R.string.msg_alert_write_settings_has_been_denied, "wri_perdeny");
            }
        }
    }

    public void setAsRingtone(Song song, Fragment fragment) {
        if (!MusicUtils.canWriteSettings(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.msg_guide_set_ringtone_flow)
                    .setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stored before the request so the result handler knows which song to
                            // apply.
                            pendingSong = song;
                            MusicUtils.requestWriteSettings(fragment);
                        }
                    }).setNegativeButton(R.string.lb_cancel, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            MusicUtils.setAsRingtone(context, song);
        }
    }
}
