/*
 * Pairs two VSingleEvent references, first and second, both fixed at construction; nothing checks
 * them for null or for being distinct.
 */
package app.holder;

import com.an.easybudget.sl.dto.VSingleEvent;

public class SingleEventPair {
  private final VSingleEvent first;
  private final VSingleEvent second;
  public SingleEventPair(VSingleEvent first, VSingleEvent second) {
    this.first = first;
    this.second = second;
  }
  public VSingleEvent getFirst() {
    return this.first;
  }
  public VSingleEvent getSecond() {
    return this.second;
  }
}
