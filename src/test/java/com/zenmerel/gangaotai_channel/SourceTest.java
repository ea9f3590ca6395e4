/*
 * Checks Source under Robolectric by reading what reached GameCaffSDK, UnityPlayer and LogUtil
 * through ShadowLog tags rather than through return values. setUp gives each test a fresh
 * activity, resets the SDK's payment and product settings and stores Level 12 and ServerNo 3.
 * Those stored values are why expected lines contain "3" and "12". Login results are collected in
 * tokens as "name code|msg|token", and shopTables parses Unity messages back into JSON tables.
 */
package com.zenmerel.gangaotai_channel;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.bradanix.GameCaffSDK;
import com.bradanix.billing.SkuDetails;
import com.unity3d.player.UnityPlayer;
import com.zenmerel.boan.pub.CheckToken;
import com.zenmerel.boan.pub.SDCard;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SourceTest {

    /**
     * Prefix that every UnityPlayer log line must start with: the game object and method, followed
     * by the JSON payload.
     */
    private static final String TO_SHOP = "GameCenter.GetRechargeFromSDK: ";

    private final Source source = new Source();
    /**
     * Every CheckToken call, in arrival order. Tests compare the whole list, so an extra or
     * repeated callback fails them.
     */
    private final List<String> tokens = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // GameCaffSDK keeps these settings in static fields, so without this reset one test's
        // payment or product choices would carry into the next.
        GameCaffSDK.setPaying(false);
        GameCaffSDK.setProducts(new ArrayList<SkuDetails>());
        // These are the values behind "3" and "12" in the expected SDK log lines.
        SDCard.putString("Level", "12", activity);
        SDCard.putString("ServerNo", "3", activity);
    }

    private CheckToken checkToken(final String name) {
        return new CheckToken() {
            @Override
            public void run(String code, String msg, String token) {
                // The name shows which callback fired. The logout test uses it to see the new
                // sign-in reach the first callback.
                tokens.add(name + " " + code + "|" + msg + "|" + token);
            }
        };
    }

    /**
     * Collects only the messages logged under the given tag, in the order they were logged.
     */
    private static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    private static Map<String, String> pay(String productId) {
        Map<String, String> map = new HashMap<>();
        map.put("ProductID", productId);
        map.put("PayMoney", "120");
        return map;
    }

    /** The tables that reached Unity's shop. */
    private static List<JSONArray> shopTables() throws JSONException {
        List<JSONArray> tables = new ArrayList<>();
        for (String msg : logs("UnityPlayer")) {
            // Every message under the UnityPlayer tag must be a shop message. Any other
            // UnitySendMessage call fails the test, and the message is shown in the failure.
            assertTrue(msg, msg.startsWith(TO_SHOP));
            tables.add(new JSONArray(msg.substring(TO_SHOP.length())));
        }
        return tables;
    }

    private static String sessionId() {
        // Session id of the user GameCaffSDK signed in most recently, read after the call under
        // test so that it matches the token handed to CheckToken.
        return GameCaffSDK.getUserInfo(UnityPlayer.currentActivity).sid;
    }

    @Test
    public void initAfterHandsTheAppInfoToTheSdk() {
        source.initAfter(new HashMap(), "");
        // The expected line shows setAppInfo receiving the app id, app key, channel and region, in
        // that order.
        assertEquals(Arrays.asList("setAppInfo: YOUR_APP_ID YOUR_APP_KEY and_bxzj_kr kr"), logs("GameCaffSDK"));
    }

    @Test
    public void loginHandsTheSessionIdToCheckToken() {
        source.login(checkToken("game"));
        // Code "0" with an empty message marks success, and the token is the session id itself.
        assertEquals(Arrays.asList("game 0||" + sessionId()), tokens);
    }

    @Test
    public void loginSignsInAgainAfterAClosedSignInAndHandsThatSessionIdToCheckToken() {
        // The first sign-in comes back with no user. A single callback carrying a session id
        // therefore shows that login signed in again instead of reporting the closed attempt.
        GameCaffSDK.setClosedSignIns(1);
        source.login(checkToken("game"));
        assertEquals(Arrays.asList("game 0||" + sessionId()), tokens);
    }

    @Test
    public void callPaySuccessAsksTheSdkForTheProductAndIsAnsweredUnpaid() {
        source.callPaySuccess(pay("1"), "mark");
        // ProductID 1 with PayMoney 120 asks for SKU com.dojo.imkr.120 on server 3 at level 12.
        // The extra joins the mark and the amount around a fixed separator.
        assertEquals(Arrays.asList("payWithProductID: com.dojo.imkr.120 3 mark[@*L_Y_N*@]120 12"), logs("GameCaffSDK"));
        // setUp turned payments off, so GameCaffSDK calls onCancel, and the expected LogUtil
        // message shows that Source noticed.
        assertTrue(logs("LogUtil").contains("出错或支付取消"));
    }

    @Test
    public void callPaySuccessStopsBeforeTheSdkForAnUnknownProductOrALevelThatIsNoNumber() {
        // Product 999 returns without throwing, while a Level that is not a number throws
        // NumberFormatException. Neither call reaches payWithProductID.
        source.callPaySuccess(pay("999"), "mark");
        SDCard.putString("Level", "twelve", activity);
        try {
            source.callPaySuccess(pay("1"), "mark");
            fail();
        } catch (NumberFormatException expected) {
        }
        assertTrue(logs("GameCaffSDK").isEmpty());
    }

    @Test
    public void logoutBeforeInitAfterOnlyShowsAToast() {
        source.logout();
        // Before initAfter, logout shows only this toast and makes no SDK call.
        assertEquals("초기화 실패，네트워크 연결 확인", ShadowToast.getTextOfLatestToast());
        assertTrue(logs("GameCaffSDK").isEmpty());
    }

    @Test
    public void logoutSignsOutAndSignsInAgainThroughTheFirstCheckToken() {
        source.initAfter(new HashMap(), "");
        source.login(checkToken("first"));
        String firstSession = sessionId();
        source.login(checkToken("second"));
        String secondSession = sessionId();
        // Both logins reported their own session. logout then signs out, signs in again and
        // reports the new session to "first", not to the later "second" callback.
        source.logout();
        assertTrue(logs("GameCaffSDK").contains("signOut"));
        assertEquals(Arrays.asList("first 0||" + firstSession, "second 0||" + secondSession,
                "first 0||" + sessionId()), tokens);
        // Each sign-in draws a fresh random sid, so a different id shows that logout really signed
        // in again.
        assertFalse(secondSession.equals(sessionId()));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void exitAppAsksAndCancelClosesTheDialog() {
        source.exitApp();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals("정말로 나가겠습니까？", message.getText().toString());
        assertEquals("확인", dialog.getButton(BUTTON_POSITIVE).getText().toString());
        Button cancel = dialog.getButton(BUTTON_NEGATIVE);
        assertEquals("취소", cancel.getText().toString());
        cancel.performClick();
        // The dismissal is queued on the main looper, so the looper is idled before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void upgradeSuccessReportsTheStoredServerAndLevel() {
        source.upgradeSuccess(new HashMap(), "");
        // Two calls in this order: the achievement event, then trackAccount with server 3 and
        // level 12 from setUp's preferences.
        assertEquals(Arrays.asList("evtUnlockedAchievement", "trackAccount: 3 12"), logs("GameCaffSDK"));
    }

    @Test
    public void enterGameSuccessSendsTheDefaultTableAgainWhenTheStoreAnswersNothing() throws JSONException {
        // With no store products, the query finds nothing. Source still sends two tables: first
        // its built-in 16 products (product 1 at 1.99$), then that same table again instead of an
        // empty one.
        source.enterGameSuccess(new HashMap(), "");
        List<JSONArray> tables = shopTables();
        assertEquals(2, tables.size());
        assertEquals(16, tables.get(0).length());
        assertEquals("{\"Product_id\":\"1\",\"Price\":\"1.99$\",\"Money\":\"1.99\"}",
                tables.get(0).getJSONObject(0).toString());
        assertEquals(tables.get(0).toString(), tables.get(1).toString());
    }

    @Test
    public void enterGameSuccessSendsTheStoresPricesUnderTheGamesProductIds() throws JSONException {
        // A single store product, SKU com.dojo.imkr.370 at $5.99. The second table holds only it,
        // under the game's product id 2, with the store's display price and amount.
        GameCaffSDK.setProducts(Arrays.asList(new SkuDetails("com.dojo.imkr.370", "$5.99", 5.99f)));
        source.enterGameSuccess(new HashMap(), "");
        List<JSONArray> tables = shopTables();
        assertEquals(16, tables.get(0).length());
        assertEquals("[{\"Product_id\":\"2\",\"Price\":\"$5.99\",\"Money\":\"5.99\"}]", tables.get(1).toString());
    }

    @Test
    public void enterGameSuccessDropsDuplicatesWhenTheStoreAnswersMoreThanTheTable() throws JSONException {
        // Seventeen copies of one SKU, more than the 16-entry table. The second table carries that
        // SKU once, so the repeats are dropped.
        GameCaffSDK.setProducts(Collections.nCopies(17, new SkuDetails("com.dojo.imkr.370", "₩2,500", 2.5f)));
        source.enterGameSuccess(new HashMap(), "");
        assertEquals(1, shopTables().get(1).length());
    }
}
