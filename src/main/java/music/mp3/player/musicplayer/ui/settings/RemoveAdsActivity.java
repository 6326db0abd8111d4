/*
 * Shows a fixed screen with the shared second toolbar, an up arrow and the app background, and
 * closes when its close button is tapped. Nothing is bought or stored here.
 */
package music.mp3.player.musicplayer.ui.settings;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseActivity;

/**
 * The remove-ads purchase screen, opened from Settings through BillingActivity.start. In-app
 * billing is not part of this build, so it only says that ads cannot be removed here; the
 * purchase state (RemoveAdsPolicy) stays unpaid.
 */
public class RemoveAdsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads);

        Toolbar toolbar = findViewById(R.id.toolbar_second);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.title_remove_ads);
        // This runs after setContentView, because findViewById finds the root container only once
        // the layout is set.
        applyBackground(findViewById(R.id.root_root_container));

        findViewById(R.id.mp_btn_remove_ads_close).setOnClickListener(v -> finish());
    }
}
