/*
 * Overlays the three-page SD card guide on an activity. Construction inflates the layout, binds
 * the pager, its adapter and the circle indicator, and wires click handling. Next moves forward a
 * page. On the last page a done button replaces next; tapping it rewinds to page 0, opens the
 * system document-tree picker and removes this view from its parent. The context must be both an
 * AppCompatActivity and an Activity, because both casts are made on it.
 */
package guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.custom.CirclePageIndicator;

public class GuideIntroView extends FrameLayout implements View.OnClickListener {

    private Context context;

    private GuidePagerAdapter pagerAdapter;
    private ViewPager pager;
    private CirclePageIndicator indicator;

    private View rootView;

    private View nextButton;
    private View doneButton;

    public interface IntroductionListener {
    }

    public GuideIntroView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void setupPager() {
        // Throws ClassCastException unless the context is an AppCompatActivity.
        pagerAdapter = new GuidePagerAdapter(((AppCompatActivity) context).getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // The page listener is set on the indicator rather than the pager, so button visibility
        // follows the page changes the indicator reports.
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
           
            @Override
            public void onPageScrollStateChanged(int state) {
            
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            
            }

            @Override
            public void onPageSelected(int position) {
                // Both buttons are hidden first so that exactly one is visible afterwards.
                doneButton.setVisibility(GONE);
                nextButton.setVisibility(GONE);

                // Index 2 is the last of the adapter's three pages; changing the page count
                // requires changing this value and the bound in goToNextPage.
                if (position == 2) {
                    doneButton.setVisibility(VISIBLE);
                } else {
                    nextButton.setVisibility(VISIBLE);
                }
            }

        });
    }

    /**
     * rootView must already be inflated, so init calls this only after inflating it.
     */
    private void bindViews() {
        pager = (ViewPager) rootView.findViewById(R.id.mp_vp_introduction);
        indicator = (CirclePageIndicator) rootView.findViewById(R.id.mp_indicator_intro);

        nextButton = rootView.findViewById(R.id.mp_btn_next_intro);
        doneButton = rootView.findViewById(R.id.mp_btn_done_intro);
        // Starts on the first page with only next shown, matching what onPageSelected would set
        // for index 0.
        doneButton.setVisibility(GONE);
        nextButton.setVisibility(VISIBLE);

        setupPager();
    }

    private void goToNextPage() {
        // Stops at index 2, so on the last page next does nothing. For example, from page 1 it
        // moves to page 2.
        if (pager.getCurrentItem() < 2) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    public void init() {
        // The layout is inflated with no parent and then added, so its root layout params from XML
        // are not applied.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_guide_sdcard, null);
        addView(rootView);
        bindViews();

        nextButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // A listener on the overlay itself makes it clickable, so taps on empty areas are consumed
        // instead of reaching views beneath it; those clicks fall through to the default case.
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.mp_btn_next_intro:
                goToNextPage();
                break;
            case R.id.mp_btn_done_intro:
                // Rewinds the pager so page 0 is current before the view is detached.
                pager.setCurrentItem(0);

                // Let the user pick a document tree to grant access to.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                ((Activity) context).startActivityForResult(intent, 1006);

                ((ViewGroup) getParent()).removeView(this);
                // The picker's result is delivered to the activity under request code 1006, not to
                // this view.
                break;
            default: break;
        }
    }

    public void setIntroductionListener(IntroductionListener listener) {
    }
}
