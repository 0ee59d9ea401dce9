/*
 * Holds one int value, fixed by the constructor and returned by getValue.
 */
package app.holder;

public class IntHolder {
  private final int value;
  public IntHolder(int value) {
    this.value = value;
  }
  public int getValue() {
    return this.value;
  }
}
