/*
 * Adapts View.OnClickListener to one abstract onItemClick, so subclasses handle an item click by
 * overriding that method alone.
 */
package app.util;

import android.view.View;

/**
 * Click listener for list items: a click on the item view is handed to onItemClick.
 */
public abstract class ItemClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onItemClick(v);
    }

    public abstract void onItemClick(View v);
}
