package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import music.mp3.player.musicplayer.R;
import com.utility.AppUtils;

public abstract class ShareHelper {
    public static String feedbackEmail = "feedback@player.example";
    public static String appName = "Music Player";
    public static String storeUrl = "https://play.google.com/store/apps/details?id=music.mp3.player.musicplayer";

    /**
     * Returns a SEND intent pinned to the first installed app whose package or activity name
     * contains the keyword, or null if none matches.
     */
    private static Intent findShareTarget(Context context, String platformKeyword) {
        Intent intent = new Intent("android.intent.action.SEND");
        if (platformKeyword.equals("gmail")) {
            // Gmail is matched with a wildcard type, while the others use text/plain.
            intent.setType("*/*");
        } else {
            intent.setType("text/plain");
        }
        boolean targetFound = false;
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        if (!resolveInfoList.isEmpty()) {
            ResolveInfo resolveInfo = null;
            Iterator<ResolveInfo> it = resolveInfoList.iterator();
            while (it.hasNext()) {
                resolveInfo = it.next();
                // Keywords are lowercase, so only the resolved names are lowercased before
                // comparing.
                if (resolveInfo.activityInfo.packageName.toLowerCase().contains(platformKeyword) || resolveInfo.activityInfo.name.toLowerCase().contains(platformKeyword)) {
                    targetFound = true;
                    break;
                }
            }
            if (targetFound) {
                intent.putExtra("android.intent.extra.SUBJECT", appName);
                intent.putExtra("android.intent.extra.TEXT", storeUrl);
                intent.setPackage(resolveInfo.activityInfo.packageName);
                return intent;
            }
        }
        return null;
    }

    public static void launchHelperUi(Context context) {
        AppUtils.launch(context);
    }

    public static void sendFeedbackEmail(Context context) {
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra("android.intent.extra.EMAIL", new String[]{feedbackEmail});
        intent.putExtra("android.intent.extra.SUBJECT", context.getString(R.string.title_mail_feedback) + " (player-1.5.6)");
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.lb_action_send_feedback)));
        } catch (ActivityNotFoundException  e) {
        }
    }

    public static void sendEmail(Context context, String subject, String message) {
        Intent emailIntent = new Intent("android.intent.action.SENDTO");
        emailIntent.setData(Uri.parse("mailto:" + feedbackEmail));
        emailIntent.putExtra("android.intent.extra.SUBJECT", subject);
        emailIntent.putExtra("android.intent.extra.TEXT", "");
        try {
            context.startActivity(Intent.createChooser(emailIntent, message));
        } catch (ActivityNotFoundException  e) {
        }
    }

    /**
     * The first matching target becomes the chooser's main intent and the rest are offered as
     * extra initial intents, in the order of the platforms array.
     */
    public static void shareApp(Context context) {
        if (context == null) {
            return;
        }
        List<Intent> shareIntents = new ArrayList<>();
        String[] platforms = {"facebook", "twitter", "plus", "line", "zalo", "gmail"};
        for (String platform : platforms) {
            Intent intent = findShareTarget(context, platform);
            if (intent != null) {
                shareIntents.add(intent);
            }
        }
        if (!shareIntents.isEmpty()) {
            try {
                Intent chooser = Intent.createChooser(shareIntents.remove(0), context.getString(R.string.lb_action_share_app));
                // NEW_TASK lets this start from a non-activity context.
                chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chooser.putExtra("android.intent.extra.INITIAL_INTENTS", shareIntents.toArray(new Parcelable[shareIntents.size()]));
                context.startActivity(chooser);
            } catch (Exception ignored) {
            }
        }
    }
}
