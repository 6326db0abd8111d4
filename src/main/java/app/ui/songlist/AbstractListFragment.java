package app.ui.songlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseFragment;

/**
 * Fragment base class for tab content with lazy ViewStub inflation.
 * Delays view creation until the fragment becomes visible via {@link #setVisibleToUser(boolean)}.
 */
public abstract class AbstractListFragment extends BaseFragment {
    private ViewStub stubView;
    /**
     * Guards against a second inflate. A ViewStub can inflate only once, and a second call throws
     * IllegalStateException.
     */
    protected boolean inflated = false;
    private boolean visibleToUser = false;
    private Bundle savedState;

    /**
     * Override to pass the root view to your presenter or initialize fragment-specific views.
     * Called after the ViewStub inflates.
     *
     * @param v the root view inflated from the ViewStub
     */
    protected abstract void onViewInflated(View v, Bundle savedInstanceState);

    /**
     * Marks the view as inflated and hides the inflate progress bar.
     *
     * @param rootView the root view containing the progress bar
     */
    protected void markInflated(View rootView) {
        inflated = true;

        if (rootView != null) {
            View progress = rootView.findViewById(R.id.mp_inflateProgressbar);

            // The layout must contain mp_inflateProgressbar, or this dereferences null.
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the layout resource ID for this fragment.
     *
     * @return the layout resource ID
     */
    protected abstract int getLayoutResId();

    /**
     * Returns whether this fragment's view has been inflated.
     *
     * @return true if the view is inflated, false otherwise
     */
    public boolean isInflated() {
        return inflated;
    }

    /**
     * Sets the visibility state. Triggers ViewStub inflation on first visibility transition.
     *
     * @param visible true if the fragment is visible to the user, false otherwise
     */
    public void setVisibleToUser(boolean visible) {
        // Recorded even before the view exists, so onCreateView can inflate at once if the
        // fragment is already visible.
        visibleToUser = visible;

        if (visible && stubView != null && !inflated) {
            // Before onCreateView, stubView is null, so inflation waits until the view is created.
            onViewInflated(stubView.inflate(), savedState);
            markInflated(getView());
        }
    }

    /**
     * Creates the fragment view with lazy ViewStub inflation.
     * The stub is inflated right away when the saved state says it was inflated before,
     * or when the fragment is already visible.
     *
     * @return the container view holding the ViewStub
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_container_lazy, container, false);
        stubView = view.findViewById(R.id.mp_fragmentViewStub);
        stubView.setLayoutResource(getLayoutResId());
        // Kept so a deferred inflation in setVisibleToUser still receives the saved state.
        savedState = savedInstanceState;
        inflated = false;

        // A restored fragment that was inflated before inflates immediately, whether visible or
        // not.
        if (savedInstanceState != null && savedInstanceState.getBoolean("SAVED_PARAM_HAS_INFLATED")) {
            onViewInflated(stubView.inflate(), savedState);
            markInflated(view);
        }
        else if (visibleToUser && !inflated) {
            onViewInflated(stubView.inflate(), savedState);
            markInflated(view);
        }

        return view;
    }
}
