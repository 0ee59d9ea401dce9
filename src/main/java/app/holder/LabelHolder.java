/*
 * Holds one label string, fixed at construction and returned unchanged.
 */
package app.holder;

public class LabelHolder {
  private final String label;
  public LabelHolder(String label) {
    this.label = label;
  }
  public String getLabel() {
    return this.label;
  }
}
