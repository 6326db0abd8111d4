package app.ui.songlist;

/**
 * Base presenter that holds a reference to a view.
 * Provides a generic lifecycle hook for view attachment and detachment.
 */
public abstract class BasePresenter {

    /**
     * Null before setListener and after detach(). Callers check it before every view call.
     */
    private BaseView listener;

    /**
     * Sets the view for this presenter.
     *
     * @param listener the view to attach
     */
    public void setListener(BaseView listener) {
        // Replaces any previous view without detaching it first.
        this.listener = listener;
    }

    /**
     * Detaches the view.
     */
    public void detach() {
        this.listener = null;
    }

    /**
     * Returns the currently attached view.
     *
     * @return the attached view, or null if detached
     */
    public BaseView getListener() {
        return listener;
    }
}
