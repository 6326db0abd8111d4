package callback;

import java.util.List;

/**
 * A list page hosted by the multi-select screen: it names its list type, hands over what the user
 * checked, and is told when the data changed.
 */
public interface ListFragmentCallback {

    /**
     * The list type key, e.g. "SONG"; also used as the fragment tag and the sort menu type.
     */
    String getListType();

    /**
     * The songs of the checked rows.
     */
    List getSelectedItems();

    /**
     * The underlying data changed; the list is refreshed.
     */
    void onDataChanged();

    /**
     * Whether rows of this list can be checked.
     */
    boolean isSelectable();

    /**
     * Shows the list's native ad slot.
     */
    void showAds();
}
