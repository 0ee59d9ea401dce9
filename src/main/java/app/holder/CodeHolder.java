/*
 * Holds one code string, fixed at construction and returned as given.
 */
package app.holder;

public class CodeHolder {
  private final String code;
  public CodeHolder(String code) {
    this.code = code;
  }
  public String getCode() {
    return code;
  }
}
