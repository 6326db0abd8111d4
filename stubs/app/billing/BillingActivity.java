// Stand-in for app.billing.BillingActivity, the in-app-billing base activity of a billing
// library that is not part of this project. This is a stand-in written for this build: an
// AppCompatActivity with the members the app uses; it sells nothing.
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BillingActivity extends AppCompatActivity {

    /**
     * Opens the given activity (the app passes its remove-ads screen). From a non-activity
     * context the activity is started in a new task. A null context or class does nothing.
     */
    public static void start(Context context, Class<?> activityClass) {
        if (context == null || activityClass == null) {
            return;
        }
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
