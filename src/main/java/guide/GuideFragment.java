/*
 * Shows one page of the SD card guide. The factory stores the page index in the fragment arguments
 * and onCreate reads it back. onCreateView then uses that index to pick a drawable and a string
 * from two parallel three-entry arrays, and shows the top icon only on the first page.
 */
package guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import music.mp3.player.musicplayer.R;

/**
 * A page of the SD card guide.
 */
public class GuideFragment extends Fragment {
    private ImageView iconView;
    private ImageView contentView;
    private TextView descriptionView;

    /**
     * Stays 0 when no argument is supplied, so a fragment built without newInstance shows the
     * first page.
     */
    private int position = 0;
    /**
     * Indexed by position together with textResIds, so both arrays must keep the same length and
     * order; an index outside 0 to 2 throws ArrayIndexOutOfBoundsException in onCreateView.
     */
    private int[] iconResIds = {R.drawable.ic_guide_sdcard_01, R.drawable.ic_guide_sdcard_02, R.drawable.ic_guide_sdcard_03};
    private int[] textResIds = {R.string.msg_guide_sdcard_1, R.string.msg_guide_sdcard_2, R.string.msg_guide_sdcard_3};

    /**
     * Putting the index in the arguments Bundle rather than a field lets the framework restore it
     * when the fragment is recreated.
     */
    public static GuideFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        GuideFragment fragment = new GuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null && args.containsKey("position")) {
            position = args.getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_sdcard, container, false);

        iconView = (ImageView) view.findViewById(R.id.mp_iv_introduction_icon);
        contentView = (ImageView) view.findViewById(R.id.mp_iv_introduction_content);
        descriptionView = (TextView) view.findViewById(R.id.mp_tv_description);

        iconView.setVisibility(View.VISIBLE);
        // For example, position 1 or 2 hides the icon, while position 0 keeps it visible.
        if (position > 0) {
            iconView.setVisibility(View.GONE);
        }

        // The content image comes from iconResIds, so the array feeds the content view, not
        // iconView.
        contentView.setImageResource(iconResIds[position]);
        descriptionView.setText(textResIds[position]);

        return view;
    }

}
