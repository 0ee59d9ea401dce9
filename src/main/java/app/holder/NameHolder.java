/*
 * Holds one name string, set once and returned by getName.
 */
package app.holder;

public class NameHolder {
  private final String name;
  public NameHolder(String name) {
    this.name = name;
  }
  public String getName() {
    return this.name;
  }
}
