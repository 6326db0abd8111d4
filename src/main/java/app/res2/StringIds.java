/*
 * Holds one int resource id, assigned once in a static initializer.
 */
package app.res2;

/**
 * Resource ids.
 */
public abstract class StringIds {

  public static final int stringResId;

  static {
    stringResId = 0x7f140127;
  }
}
