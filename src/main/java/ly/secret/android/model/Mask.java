/*
 * Pairs a name string with an int res value.
 */
package ly.secret.android.model;

public class Mask {
  public String name;
  public int res;

  public Mask(String name, int res) {
    this.name = name;
    this.res = res;
  }
}
