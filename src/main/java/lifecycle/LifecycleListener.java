/*
 * Base class for view components tied to a BaseActivity, which is found by walking the context's
 * wrapper chain.
 */
package lifecycle;

import android.content.Context;
import android.content.ContextWrapper;
import android.widget.FrameLayout;

import music.mp3.player.musicplayer.ui.base.BaseActivity;

/**
 * A view component that follows the lifecycle of the BaseActivity it is created with. The
 * constructor registers it with the activity and then calls {@link #onViewCreated()}, where a
 * subclass inflates and binds its content; {@link #onDetach()} runs when the activity is destroyed.
 */
public abstract class LifecycleListener extends FrameLayout {

    private BaseActivity baseActivity;

    public LifecycleListener(Context context) {
        super(context);
        // If no BaseActivity is found in the chain, the view is not registered and gets no
        // lifecycle callbacks.
        baseActivity = findBaseActivity(context);
        if (baseActivity != null) {
            baseActivity.addLifecycleListener(this);
        }
        // onViewCreated runs inside this constructor, before a subclass's own field initializers
        // and constructor body. It must not rely on them.
        onViewCreated();
    }

    private static BaseActivity findBaseActivity(Context context) {
        // Unwraps nested wrappers, such as a themed context around the activity, until it reaches
        // a BaseActivity or a context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof BaseActivity) {
                return (BaseActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    /**
     * Called once at the end of construction.
     */
    public void onViewCreated() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /**
     * An override must call super, or onDetach is skipped.
     */
    public void onDestroy() {
        onDetach();
    }

    /**
     * Called when the host activity is destroyed; releases what onViewCreated set up.
     */
    public void onDetach() {
        // getBaseActivity returns null from here on.
        baseActivity = null;
    }
}
