/*
 * Integer ids that data binding uses to name bindable properties.
 */
package app.meltatix.madras;

public class BR {
  public static final int _all = 0;

  public static final int phoneName1 = 1;

  public static final int phoneName2 = 2;

  public static final int phoneName3 = 3;
}
