/*
 * Holds one token string as given and returns it from getToken.
 */
package app.holder;

public class TokenHolder {
  private final String token;
  public TokenHolder(String token) {
    this.token = token;
  }
  public String getToken() {
    return this.token;
  }
}
