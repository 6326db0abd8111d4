/*
 * View contract the presenter drives: show songs, show a message, finish.
 */
package app.playlist2;

import java.util.List;

import app.ui.songlist.BaseView;

public interface PlaylistAddView extends BaseView {

  void showSongs(List data);

  void showMessage(String message);

  void finishAction();
}
