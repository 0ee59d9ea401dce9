/*
 * Holds one title string, fixed at construction and returned by getTitle.
 */
package app.holder;

public class TitleHolder {
  private final String title;
  public TitleHolder(String title) {
    this.title = title;
  }
  public String getTitle() {
    return this.title;
  }
}
