/*
 * Holds one boolean set at construction and returned by getFlag.
 */
package app.holder;

public class FlagHolder {
  private final boolean flag;
  public FlagHolder(boolean flag) {
    this.flag = flag;
  }
  public boolean getFlag() {
    return this.flag;
  }
}
