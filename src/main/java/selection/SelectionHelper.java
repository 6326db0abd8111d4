/*
 * Writes the selected count into the header and ticks the check-all box once all rows are
 * selected; a null activity or header views missing from it are simply skipped.
 */
package selection;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.TextView;

import music.mp3.player.musicplayer.R;

/**
 * Keeps the selection header of a multi-select screen (checked count and "check all" box) in step
 * with the list's selection.
 */
public class SelectionHelper {

    public static void update(Activity activity, int selectedCount, int totalCount) {
        if (activity == null) {
            return;
        }
        TextView countView = activity.findViewById(R.id.mp_tv_number_checked);
        if (countView != null) {
            countView.setText(String.valueOf(selectedCount));
        }
        // The box is only ticked here when every row got checked one by one. It is never unticked
        // by code: its change listener would then clear the whole selection.
        CompoundButton checkAll = activity.findViewById(R.id.mp_cb_check_all);
        // With 5 of 5 rows selected the box is ticked; with 4 of 5, or 0 of 0, it is left as it
        // is.
        if (checkAll != null && totalCount > 0 && selectedCount == totalCount && !checkAll.isChecked()) {
            checkAll.setChecked(true);
        }
    }
}
