package com.bradanix;

import android.app.Activity;
import android.util.Log;

import com.bradanix.billing.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the GameCaff sign-in, billing and analytics SDK, which can't be had here. It signs a
 * guest in, answers every payment unpaid and holds no products, unless a test's own call
 * (setPaying, setClosedSignIns, setProducts) says otherwise. Each call is logged under the tag
 * "GameCaffSDK".
 */
public class GameCaffSDK {

    private static final String TAG = "GameCaffSDK";

    private static String appInfo;
    private static GCUserInfo userInfo;
    private static boolean paying = false;
    private static int closedSignIns = 0;
    private static List<SkuDetails> products = new ArrayList<>();

    public interface SignInDelegete {
        void didPassport();
    }

    public interface PaymentListener {
        void onPayment(SkuDetails skuDetails);

        void onCancel();
    }

    public interface ProductQueringListener {
        void onQuery(List<SkuDetails> skuDetails);
    }

    /** Test-only: whether payments succeed. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    /** Test-only: how many of the next sign-ins the player closes without signing in. */
    public static void setClosedSignIns(int count) {
        closedSignIns = count;
    }

    /** Test-only: the products that the store holds. */
    public static void setProducts(List<SkuDetails> skuDetails) {
        products = new ArrayList<>(skuDetails);
    }

    public static void setAppInfo(Activity activity, String appId, String appKey, String channel, String region) {
        appInfo = appId + " " + appKey + " " + channel + " " + region;
        Log.i(TAG, "setAppInfo: " + appInfo);
    }

    public static void signIn(Activity activity, SignInDelegete delegate) {
        if (closedSignIns > 0) {
            closedSignIns--;
            userInfo = null;
            Log.i(TAG, "signIn: closed");
        } else {
            userInfo = new GCUserInfo();
            userInfo.sid = UUID.randomUUID().toString();
            Log.i(TAG, "signIn: guest " + userInfo.sid);
        }
        delegate.didPassport();
    }

    public static GCUserInfo getUserInfo(Activity activity) {
        return userInfo;
    }

    public static void signOut(Activity activity) {
        userInfo = null;
        Log.i(TAG, "signOut");
    }

    public static void payWithProductID(Activity activity, String productId, String serverId, String extra,
                                        int level, PaymentListener listener) {
        Log.i(TAG, "payWithProductID: " + productId + " " + serverId + " " + extra + " " + level);
        if (!paying) {
            listener.onCancel();
            return;
        }
        SkuDetails paid = new SkuDetails(productId, "", 0f);
        for (SkuDetails product : products) {
            if (product.getSku().equals(productId)) {
                paid = product;
            }
        }
        listener.onPayment(paid);
    }

    public static void queryWithProducts(Activity activity, List<String> skus, ProductQueringListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : products) {
            if (skus.contains(product.getSku())) {
                found.add(product);
            }
        }
        Log.i(TAG, "queryWithProducts: " + skus.size() + " asked, " + found.size() + " found");
        listener.onQuery(found);
    }

    public static void evtUnlockedAchievement(Activity activity) {
        Log.i(TAG, "evtUnlockedAchievement");
    }

    public static void trackAccount(Activity activity, String serverId, int level) {
        Log.i(TAG, "trackAccount: " + serverId + " " + level);
    }
}
