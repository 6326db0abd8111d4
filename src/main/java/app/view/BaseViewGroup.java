/*
 * Abstract ViewGroup built with a null Context, with an empty nested Holder.
 */
package app.view;

import android.view.ViewGroup;

public abstract class BaseViewGroup extends ViewGroup {

  protected BaseViewGroup() {
    super(null);
  }

  public static abstract class Holder {

  }
}
