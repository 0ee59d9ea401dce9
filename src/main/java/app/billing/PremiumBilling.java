/*
 * Billing contract covering premium and paywall checks, callback registration, connecting,
 * restoring, and starting a purchase; GooglePlayBilling implements it.
 */
package app.billing;

import app.ui.callback.ReloadListener;

public interface PremiumBilling {

  boolean isPremium();
  boolean shouldShowPaywall();
  void restorePurchases();
  void setUnlockListener(UnlockListener unlockListener);
  void setPresenter(ReloadListener reloadListener);
  void connect();
  void startPurchase();

  interface UnlockListener {
    void onUnlocked();
  }
}
