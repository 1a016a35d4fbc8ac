/*
 * An empty class with a public no-argument constructor.
 */
package app.meltatix.madras;

public class DataBindingInfo {
  public DataBindingInfo() {
  }
}
