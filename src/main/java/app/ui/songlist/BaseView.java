package app.ui.songlist;

/**
 * Marker interface for views driven by a {@link BasePresenter}.
 */
public interface BaseView {
}
