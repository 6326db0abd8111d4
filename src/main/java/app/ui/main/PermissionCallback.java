/*
 * MediaScanPresenter calls onDenied when a storage or audio permission is refused.
 */
package app.ui.main;

import app.ui.songlist.BaseView;

public interface PermissionCallback extends BaseView {
  void onDenied();
}
