/*
 * Runs the Play Billing purchase of a single product and turns confirmed purchases into a stored
 * premium flag kept through a BudgetService. connect builds the BillingClient with this object as
 * its purchase listener. startPurchase opens the connection when needed, and restorePurchases
 * always opens a new one. Purchase results reach handlePurchases from onPurchasesUpdated or from a
 * purchase query; handlePurchases verifies each purchase, acknowledges it and then grants premium.
 * Granting and revoking write through BudgetService, and isPremium reads the flag back;
 * shouldShowPaywall combines that flag with a 32-day window from a stored date and a count from
 * ResumeCounter. The UnlockListener and ReloadListener are called after premium changes, so both
 * setters must run before any purchase is handled.
 */
package app.billing;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import app.settings.AppUtils;
import app.settings.ResumeCounter;
import app.calendar.view2.DateUtils;
import app.error.ErrorLogger;
import app.events.BudgetService;
import app.holder.DateHolder;
import app.holder.FlagHolder;
import app.ui.callback.ReloadListener;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GooglePlayBilling implements PurchasesUpdatedListener, PremiumBilling {

  /**
   * Product id used both to query the product before a purchase and to pick matching purchases in
   * handlePurchases; purchases with any other id are skipped without a message.
   */
  private final String subscriptionSku = "yearly_subscription";

  /**
   * Used as the context for toasts and for building the client, and as the Activity that the
   * purchase flow is launched from.
   */
  private final Activity activity;
  private final BudgetService dataStore;
  private final ResumeCounter resumeCounter;
  /**
   * Null until setUnlockListener runs, and it is called on every grant, so it must be set before a
   * purchase is handled.
   */
  private UnlockListener unlockListener;
  /**
   * Null until connect() runs. connectAndPurchase may replace it with a fresh client, and later
   * acknowledgements and queries then use the new one.
   */
  private BillingClient billingClient;
  /**
   * Null until setPresenter runs; restorePurchases calls onReload on it after revoking premium.
   */
  private ReloadListener presenter;

  public GooglePlayBilling(Activity activity, BudgetService dataStore,
                           ResumeCounter resumeCounter) {
    this.activity = activity;
    this.dataStore = dataStore;
    this.resumeCounter = resumeCounter;
  }

  /**
   * Premium is whatever dataStore.isSynced() reports. Any failure is rethrown unchecked with the
   * stack trace as its message, so an error never shows up as false.
   */
  @Override
  public boolean isPremium() {
    try {
      return dataStore.isSynced();
    } catch (Exception e) {
      throw new RuntimeException(Log.getStackTraceString(e));
    }
  }

  /**
   * && binds tighter than ||, so this reads: not premium, or premium with the window ended, or a
   * resume count above 10. Example: premium with a stored date 40 days ago gives 40 > 32, so
   * isTrialEnded is true and the paywall shows; premium with a date 10 days ago and a count of 5
   * gives false. isPremium may read the store twice.
   */
  @Override
  public boolean shouldShowPaywall() {
    return !isPremium()
        || isPremium() && isTrialEnded()
        || isTrialExpired();
  }

  /**
   * Only purchases whose id equals subscriptionSku are looked at. PURCHASED ones are verified and
   * then acknowledged or granted; PENDING and UNSPECIFIED_STATE ones only show a toast.
   */
  void handlePurchases(List<Purchase> purchases) {

    for (Purchase purchase : purchases) {

      if (subscriptionSku.equals(purchase.getSku())
          && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

        boolean validPurchase = verifySignature(purchase.getOriginalJson(), purchase.getSignature());
        // A failed check returns from the whole method, so later purchases in the list are not
        // processed.
        if (!validPurchase) {
          Toast.makeText(activity, "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
          return;
        }

        // An unacknowledged purchase grants premium only once acknowledgeListener gets OK; an
        // already acknowledged one is granted here.
        if (!purchase.isAcknowledged()) {
          AcknowledgePurchaseParams acknowledgePurchaseParams =
              AcknowledgePurchaseParams.newBuilder()
                  .setPurchaseToken(purchase.getPurchaseToken()).build();
          billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
        } else {
          // Grants only when the store does not already report premium, so a repeat delivery of an
          // acknowledged purchase does not call onUnlocked again.
          boolean premiumStatus = checkPremiumStatus();

          if (!premiumStatus) {
            setPremium(true);
            unlockListener.onUnlocked();
          }
        }
      } else if (subscriptionSku.equals(purchase.getSku()) &&
          purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
        Toast.makeText(activity, "Purchase is Pending. Please complete Transaction",
            Toast.LENGTH_SHORT).show();
      } else if (subscriptionSku.equals(purchase.getSku()) &&
          purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
        Toast.makeText(activity, "Purchase Status Unknown", Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Delegates to SignatureVerifier with a fixed key; any exception it throws counts as an invalid
   * signature.
   */
  private boolean verifySignature(String signedData, String signature) {
    try {
      return SignatureVerifier.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", signedData, signature);
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Reads the start date from dataStore; isTrialEnded adds 32 days to it. Failures go to
   * ErrorLogger.logAndThrow, which always throws.
   */
  public Date getTrialEndDate() {
    try {
      return dataStore.getStartDate();
    } catch (Exception e) {
      ErrorLogger.logAndThrow(e);
      return null;
    }
  }

  /**
   * The BillingClient calls this because connect and connectAndPurchase register this object as
   * its listener. An OK code with a null list matches none of the first three branches and shows
   * the error toast.
   */
  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
        (list != null)) {
      handlePurchases(list);
    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
      // When the item is already owned, the client's in-app purchases are queried and handled as
      // if they had just been bought.
      Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");
      List<Purchase> purchases = purchasesResult.getPurchasesList();
      if (purchases != null)
        handlePurchases(purchases);
    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
      Toast.makeText(activity, "Purchase Canceled", Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(activity, "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Needs connect() first, because billingClient is used directly. Each call starts a new
   * connection and, on OK, reads the owned in-app purchases again.
   */
  @Override
  public void restorePurchases() {

    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingServiceDisconnected() {
      }

      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        // Any setup code other than OK leaves premium unchanged and shows nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          Purchase.PurchasesResult queryPurchase = billingClient.queryPurchases("inapp");
          List<Purchase> queryPurchases = queryPurchase.getPurchasesList();
          // A null or empty result falls through to the revoke branch.
          if (queryPurchases != null && queryPurchases.size() > 0) {
            handlePurchases(queryPurchases);
          }
          // No purchase found: revoke premium if it was granted
          else if (isPremium()) {
            revokePremium();
            presenter.onReload();
          }
        }
      }
    });
  }

  /**
   * One listener is shared by every acknowledgement. On OK it stores premium and notifies
   * unlockListener; any other code is ignored.
   */
  AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
      if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
        setPremium(true);
        unlockListener.onUnlocked();
      }
    }
  };


  @Override
  public void setUnlockListener(UnlockListener unlockListener) {
    this.unlockListener = unlockListener;
  }

  @Override
  public void setPresenter(ReloadListener reloadListener) {
    this.presenter = reloadListener;
  }

  @Override
  public void connect() {
    // Only builds the client and does not connect. enablePendingPurchases lets PENDING purchases
    // reach handlePurchases.
    billingClient = BillingClient.newBuilder(activity)
        .enablePendingPurchases()
        .setListener(this)
        .build();
  }


  @Override
  public void startPurchase() {
    connectAndPurchase();
  }

  /**
   * If the current client is ready, the product is queried at once. Otherwise a new client
   * replaces the field, and the query runs only after setup returns OK. A call before connect()
   * throws NullPointerException at isReady.
   */
  public void connectAndPurchase() {
    if (billingClient.isReady()) {
      querySkuAndLaunch();
    } else {
      billingClient = BillingClient.newBuilder(activity)
          .enablePendingPurchases()
          .setListener(this)
          .build();
      billingClient.startConnection(new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
          if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            querySkuAndLaunch();
          } else {
            Toast.makeText(activity, "Error " + billingResult.getDebugMessage(),
                Toast.LENGTH_SHORT).show();
          }
        }

        @Override
        public void onBillingServiceDisconnected() {
        }
      });
    }
  }

  /**
   * Queries details for the one product as type "inapp" and launches the flow with the first
   * result; the outcome arrives later in onPurchasesUpdated.
   */
  private void querySkuAndLaunch() {
    List<String> skuList = new ArrayList<>();
    skuList.add(subscriptionSku);

    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
    params.setSkusList(skuList).setType("inapp");

    billingClient.querySkuDetailsAsync(params.build(),
        new SkuDetailsResponseListener() {
          @Override
          public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
              if (list != null && list.size() > 0) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build();
                billingClient.launchBillingFlow(activity, flowParams);
              } else {
                Toast.makeText(activity, "Purchase Item not Found", Toast.LENGTH_SHORT)
                    .show();
              }
            } else {
              Toast.makeText(activity, " Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
            }
          }
        });
  }

  /**
   * Same read as isPremium, but failures are logged by ErrorLogger before being rethrown.
   */
  private boolean checkPremiumStatus() {
    try {
      return dataStore.isSynced();
    } catch (Exception e) {
      ErrorLogger.logAndThrow(e);
    }
    throw new RuntimeException("getPurchaseValueStatus: my error");
  }

  public boolean isTrialEnded() {
    Date today = new Date();
    // The stored date shifted by DateUtils.addDays with 32; the result is true once that moment is
    // earlier than now.
    Date trialEndDate = DateUtils.addDays(getTrialEndDate(), 32);
    return trialEndDate.before(today);
  }

  private boolean isTrialExpired() {
    // A count of 11 or more gives true; a count of 10 gives false.
    return resumeCounter.getCount() > 10;
  }

  /**
   * Stores the premium flag through dataStore.deleteRecurrentWeekEvent, wrapped in a FlagHolder.
   * The checked Exception is left to the callers, revokePremium and grantPremium, which pass it to
   * ErrorLogger.
   */
  public void saveSubscriptionState(boolean isOnActive) throws Exception {
    dataStore.deleteRecurrentWeekEvent(new FlagHolder(isOnActive));
  }

  /**
   * Stores the date through dataStore.deleteCustomPeriod, wrapped in a DateHolder; a failure is
   * logged and rethrown unchecked.
   */
  public void saveTrialEndDate(Date trialEndDate) {
    try {
      dataStore.deleteCustomPeriod(new DateHolder(trialEndDate));
    } catch (Exception e) {
      ErrorLogger.logAndThrow(e);
    }
  }


  public void revokePremium() {
    try {
      saveSubscriptionState(false);
    } catch (Exception e) {
      ErrorLogger.logAndThrow(e);
    }
  }

  /**
   * Writes true first and then the current time through saveTrialEndDate; if the first write
   * fails, the date is not written.
   */
  public void grantPremium() {
    try {
      saveSubscriptionState(true);
      saveTrialEndDate(AppUtils.now());
    } catch (Exception e) {
      ErrorLogger.logAndThrow(e);
    }
  }

  private void setPremium(boolean premium) {
    if (premium) {
      grantPremium();
    } else {
      revokePremium();
    }
  }

}
