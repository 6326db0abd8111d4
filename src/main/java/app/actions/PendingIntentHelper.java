/*
 * Thin wrappers over PendingIntent.getActivity and getService that pass the caller's flags through
 * MusicUtils.addImmutableFlag, so every PendingIntent built through here gets the same flag
 * handling.
 */
package app.actions;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.util.MusicUtils;

/**
 * PendingIntent factory that marks every intent immutable (required from Android 12 on).
 */
public abstract class PendingIntentHelper {

    public static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, MusicUtils.addImmutableFlag(flags));
    }

    public static PendingIntent getService(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getService(context, requestCode, intent, MusicUtils.addImmutableFlag(flags));
    }
}
