/*
 * Wraps a Play Billing client for one-off INAPP products and forwards its results to the owning
 * activity. The client is built with this object as its purchases listener, so the outcome of
 * launchBillingFlow arrives in onPurchasesUpdated and goes on to the activity's
 * OnBillingPurchaseListener. The activity must also implement OnBillingConnectionListener; each
 * method casts the activity when it needs it, so a missing interface throws ClassCastException at
 * that point. Consuming a purchase clears the parts access flag stored in the "userInfo"
 * preferences.
 */
package com.elrimex.aeropedia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.elrimex.aeropedia.interfaces.OnBillingConnectionListener;
import com.elrimex.aeropedia.interfaces.OnBillingPurchaseListener;

import java.util.ArrayList;
import java.util.List;

public class PurchasesManager implements PurchasesUpdatedListener
{
    /* ============================================= FIELDS ============================================= */
    private Activity activity;
    private BillingClient client;

    /* ============================================= CONSTRUCTORS ============================================= */
    public PurchasesManager(Activity activity)
    {
        this.activity = activity;
        // The builder needs a purchases listener before build; passing this routes every purchase
        // update to onPurchasesUpdated.
        this.client = BillingClient.newBuilder(activity).setListener(this).build();
    }

    /* ============================================= UTILITIES ============================================= */
    public void startConnection()
    {
        final OnBillingConnectionListener callback = (OnBillingConnectionListener)activity;

        client.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(int responseCode)
            {
                // Any response other than OK reports false, as does a later disconnect, so the
                // activity sees a single boolean for ready or not ready.
                if (responseCode == BillingClient.BillingResponse.OK)
                {
                    callback.onBillingConnection(true);
                }
                else
                {
                    callback.onBillingConnection(false);
                }
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                callback.onBillingConnection(false);
            }
        });
    }

    public Purchase getProductPurchase(String sku)
    {
        Purchase result = null;
        // queryPurchases reads the client's cached INAPP purchases synchronously; a null list
        // gives a null result.
        Purchase.PurchasesResult queryPurchase = client.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> allPurchase = queryPurchase.getPurchasesList();

        if (allPurchase != null)
        {
            for (Purchase purchase : allPurchase)
            {
                // The first purchase whose sku equals the argument is returned; if none matches,
                // the result stays null.
                if (purchase.getSku().equals(sku))
                {
                    result = purchase;
                    break;
                }
            }
        }
        return result;
    }

    public void consumeProduct(final Context context, String sku)
    {
        Purchase purchase = getProductPurchase(sku);

        // Nothing happens when the product is not owned, and no callback is made in that case.
        if (purchase != null)
        {
            client.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener()
            {
                @Override
                public void onConsumeResponse(int responseCode, String purchaseToken)
                {
                    /* Clear the stored parts access */
                    SharedPreferences prefs = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The key is removed for whatever response code the listener receives.
                    editor.remove("hasPartsAccess");
                    editor.apply();
                    editor.commit();
                }
            });
        }
    }

    public void promptUserForPurchase(String sku)
    {
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        client.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener()
        {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList)
            {
                // The list is checked for null and size because only its first entry is used to
                // launch the flow.
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null && skuDetailsList.size() != 0)
                {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                    client.launchBillingFlow(activity, flowParams); /* Call result received in onPurchasesUpdated */
                }
                else
                {
                    /* Handle any other error codes */
                    OnBillingPurchaseListener callback = (OnBillingPurchaseListener)activity; /* Ack that nothing was done */
                    // Failures here reuse the purchase callback with ERROR and a null list, so the
                    // activity handles both outcomes in one place.
                    callback.onBillingPurchase(BillingClient.BillingResponse.ERROR, null);
                }
            }
        });
    }

    /* ============================================= INTERFACE IMPLEMENTATION ============================================= */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases)
    {
        OnBillingPurchaseListener callback = (OnBillingPurchaseListener)activity;
        // Code and list are passed on unchanged, so the activity must accept a null purchases
        // list.
        callback.onBillingPurchase(responseCode, purchases);
    }
}
