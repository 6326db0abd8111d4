/*
 * Holds two int resource ids, each assigned once in a static initializer.
 */
package app.res2;

/**
 * Resource ids.
 */
public abstract class ColorIds {

  public static final int firstResId;
  public static final int secondResId;

  static {
    firstResId = 0x7f060019;
    secondResId = 0x7f060475;
  }
}
