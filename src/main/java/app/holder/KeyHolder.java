/*
 * Holds one key string, stored as given and returned by getKey.
 */
package app.holder;

public class KeyHolder {
  private final String key;
  public KeyHolder(String key) {
    this.key = key;
  }
  public String getKey() {
    return key;
  }
}
