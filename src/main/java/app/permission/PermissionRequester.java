/*
 * Wraps Android runtime permission requests in a cold Rx Observable. Each subscription runs
 * requestNow, which drops permissions that are already granted and either answers at once or hands
 * the rest to a headless RequestFragment found or attached by tag. The fragment keeps the pending
 * emitter between the system dialog and onRequestPermissionsResult, then emits one all-granted
 * flag and completes. Only one request can wait per activity; a newer request ends the older one
 * with false.
 */
package app.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Asks for runtime permissions through the given activity and reports the answer as an Rx
 * Observable: one item, true when every permission is granted, then completion. The system dialog
 * is shown by a headless fragment added to the activity, which also receives the result.
 * Subscribe on the main thread.
 */
public class PermissionRequester {

    /**
     * Lets repeated requests on the same activity reuse one fragment instead of adding another
     * each time.
     */
    private static final String FRAGMENT_TAG = "PermissionRequester";

    private final Activity activity;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        // Nothing is checked until subscription, and each subscriber runs its own check and
        // possibly shows its own dialog.
        return Observable.create(emitter -> requestNow(permissions, emitter));
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestNow(String[] permissions, ObservableEmitter<Boolean> emitter) {
        // Collects only the permissions still to ask for; empty input leaves it empty, and the
        // result is then true with no dialog.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // From API 30 on, scoped storage makes WRITE_EXTERNAL_STORAGE grant nothing and the
            // system never grants it, so it is not asked for there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && "android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)) {
                continue;
            }
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        // Granted at install time (before API 23) or already granted: no dialog.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            emitter.onNext(missing.isEmpty());
            emitter.onComplete();
            return;
        }
        if (!(activity instanceof FragmentActivity)) {
            emitter.onError(new IllegalStateException("PermissionRequester needs a FragmentActivity"));
            return;
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            // commitNow attaches the fragment synchronously, so the requestPermissions call below
            // runs on an attached fragment. Allowing state loss keeps a request made after the
            // state was saved from throwing.
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        fragment.request(missing.toArray(new String[0]), emitter);
    }

    /**
     * Headless fragment that owns the system permission dialog.
     */
    public static class RequestFragment extends Fragment {
        /**
         * onRequestPermissionsResult ignores results carrying any other code.
         */
        private static final int REQUEST_CODE = 42;
        /**
         * Emitter of the one outstanding request; null when nothing is waiting.
         */
        private ObservableEmitter<Boolean> pending;

        public RequestFragment() {
        }

        void request(String[] permissions, ObservableEmitter<Boolean> emitter) {
            // A newer request replaces an unanswered one, which is then reported as refused.
            if (pending != null && !pending.isDisposed()) {
                pending.onNext(false);
                pending.onComplete();
            }
            pending = emitter;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE || pending == null) {
                return;
            }
            // An empty result means the request was interrupted; it counts as refused.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            // pending is cleared before emitting, so a new request started from a subscriber's
            // onNext keeps its own emitter instead of being wiped out.
            ObservableEmitter<Boolean> emitter = pending;
            pending = null;
            // A disposed subscriber gets nothing, but the result is still taken out of pending.
            if (!emitter.isDisposed()) {
                emitter.onNext(granted);
                emitter.onComplete();
            }
        }
    }
}
