/*
 * Screen for managing hidden music folders. onCreate binds the views, sets up the toolbar, puts
 * HideFolderFragment into the exclude container, and registers a back stack listener. Each back
 * stack change calls updateToolbarForFragment, which sets the title, hint and container visibility
 * to match whichever folder fragment is showing. The accept button hands the action to that same
 * fragment, then goes back. If songListChanged is true when the activity is destroyed, a
 * SONG_LIST_CHANGED event is posted. A bottom native ad is loaded only on large screens when ads
 * are allowed.
 */
package music.mp3.player.musicplayer.ui.exclude;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.AdHelper;
import app.util.FragmentTransactions;

import app.event.AppEvent;
import app.event.EventType;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseActivity;
import music.mp3.player.musicplayer.ui.exclude.item.exclude.HideFolderFragment;
import music.mp3.player.musicplayer.ui.exclude.item.include.VisibleFolderFragment;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;

public class ShowHideFolderActivity extends BaseActivity {
    @BindView(R.id.root_root_container)
    View container;
    @BindView(R.id.toolbar_second)
    Toolbar toolbarExcludeSongs;
    @BindView(R.id.mp_fr_exclude_folder)
    ViewGroup hiddenFragContainer;

    @BindView(R.id.mp_ll_banner_bottom)
    LinearLayout llBannerBottom;

    @BindView(R.id.tv_toolbar_title)
    TextView toolbarTitle;

    @BindView(R.id.mp_tv_hiden_hint)
    TextView tv_hiden_hint;
    @BindView(R.id.mp_iv_bt_accept)
    ImageView menuItem;
    private Context context;
    /**
     * Public so other code can set it, and reset to false in onCreate; onDestroy reads it to
     * decide whether to broadcast a song list change.
     */
    public boolean songListChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_hide_folders);
        // Binding must come before setUpViews, which uses the bound toolbar, title, hint and
        // container.
        ButterKnife.bind(this);
        context = this;
        songListChanged = false;
        setUpViews();
        loadBannerIfNeeded();
    }

    @Override
    protected void onDestroy() {
        if (songListChanged) {
            // Posted on the default EventBus before super.onDestroy.
            org.greenrobot.eventbus.EventBus.getDefault().post(new AppEvent(EventType.SONG_LIST_CHANGED));
        }

        super.onDestroy();
    }

    private void onBackStackChanged() {
        updateToolbarForFragment();
    }

    private void addBottomBannerAds() {
        // Two native ad unit string ids are passed to loadNativeAdDefault, which places the ad in
        // the bottom banner container.
        int[] arrBottomOther = new int[]{R.string.mp_native_ads_bottom_other_0, R.string.mp_native_ads_bottom_other_1};
        loadNativeAdDefault(arrBottomOther, R.layout.view_ads_common_bottom, (ViewGroup) findViewById(R.id.mp_ll_banner_bottom));
    }

    /**
     * The visible folder fragment in mp_fr_normal_folder takes precedence: if it is present, the
     * hidden list container is hidden and the method returns. Otherwise the hidden list state is
     * restored, and if neither fragment is found nothing changes.
     */
    private void updateToolbarForFragment() {
        Fragment visibleFragment = getSupportFragmentManager().findFragmentById(R.id.mp_fr_normal_folder);
        if (visibleFragment != null && visibleFragment instanceof VisibleFolderFragment) {
            toolbarTitle.setText(R.string.msg_add_to_hidden_list);
            tv_hiden_hint.setVisibility(View.GONE);
            if (menuItem != null) {
                menuItem.setVisibility(View.GONE);
            }
            hiddenFragContainer.setVisibility(View.GONE);
            return;
        }
        Fragment hiddenFragment = getSupportFragmentManager().findFragmentById(R.id.mp_fr_exclude_folder);
        if (hiddenFragment != null && hiddenFragment instanceof HideFolderFragment) {
            toolbarTitle.setText(R.string.title_hidden_folders);
            tv_hiden_hint.setVisibility(View.VISIBLE);
            if (menuItem != null) {
                menuItem.setVisibility(View.GONE);
            }
            hiddenFragContainer.setVisibility(View.VISIBLE);
        }
    }

    private void setUpViews() {
        setSupportActionBar(toolbarExcludeSongs);
        // The action bar is non-null here because setSupportActionBar was just called with the
        // bound toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle.setText(R.string.title_hidden_folders);
        tv_hiden_hint.setVisibility(View.VISIBLE);
        applyBackground(container);
        // The starting content is the hidden folders list, placed in mp_fr_exclude_folder under
        // the tag "FOLDER_EXCLUDE".
        FragmentTransactions.replaceFragment(HideFolderFragment.newInstance(), false, "FOLDER_EXCLUDE", getSupportFragmentManager(), R.id.mp_fr_exclude_folder);

        // Fires on every push and pop, so the toolbar follows the folder picker when it opens and
        // closes.
        getSupportFragmentManager().addOnBackStackChangedListener(this::onBackStackChanged);
    }

    public void checkHiddenFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mp_fr_exclude_folder);
        if (fragment != null && fragment instanceof HideFolderFragment) {
        }
    }

    @OnClick(R.id.mp_iv_bt_accept)
    public void btActionClick() {
        // The same precedence applies as in updateToolbarForFragment. If the visible folder picker
        // is showing, the selected folders are hidden; otherwise the hidden list applies its
        // selection, and either way the screen goes back.
        Fragment visibleFragment = getSupportFragmentManager().findFragmentById(R.id.mp_fr_normal_folder);
        if (visibleFragment != null && visibleFragment instanceof VisibleFolderFragment) {
            ((VisibleFolderFragment) visibleFragment).hideSelectedFolders();
            onBackPressed();
            return;
        }
        Fragment hiddenFragment = getSupportFragmentManager().findFragmentById(R.id.mp_fr_exclude_folder);
        if (hiddenFragment != null && hiddenFragment instanceof HideFolderFragment) {
            ((HideFolderFragment) hiddenFragment).applySelection();
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // super pops the fragment back stack, or finishes the activity when the stack is empty.
        super.onBackPressed();
        checkHiddenFragment();
    }

    /*
     * Banner AdBottom
     */
    protected void loadBannerIfNeeded() {
        if (MainHomeActivity.isLargeScreen && AdHelper.canShowAds(this)) {
            // A Handler created on the main thread posts the ad load to run after onCreate
            // returns.
            new Handler().post(this::addBottomBannerAds);
        }
    }
}
