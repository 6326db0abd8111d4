package app.ui;

import music.mp3.player.musicplayer.ui.base.BaseFragment;

/**
 * Base Music Fragment.
 */
public abstract class MusicFragment extends BaseFragment {


}
