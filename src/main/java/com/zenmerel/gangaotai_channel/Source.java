/*
 * Adapts a Unity game's sign-in, payment, exit, level tracking and store catalogue requests to
 * GameCaffSDK calls, always using UnityPlayer.currentActivity as the context. initAfter configures
 * the SDK and sets isInit to 2, and logout only signs out once that has happened. login keeps the
 * first CheckToken it receives in check, so logout can run the sign-in flow again and report the
 * new account through it. Payments and the catalogue both translate between the game's numeric
 * product keys and store SKU strings. The catalogue reaches Unity as JSON through CreatejsonData,
 * first with built-in prices and then again after the SDK price query answers.
 */
package com.zenmerel.gangaotai_channel;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.zenmerel.boan.pub.AbsSource;
import com.zenmerel.boan.pub.CheckToken;
import com.zenmerel.boan.pub.LogUtil;
import com.zenmerel.boan.pub.SDCard;
import com.bradanix.GCUserInfo;
import com.bradanix.GameCaffSDK;
import com.bradanix.billing.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道类.
 */
public class Source extends AbsSource {

    /**
     * Init state is 1 until initAfter runs and 2 afterwards; logout checks for 2 before calling
     * signOut.
     */
    private int isInit = 1;
    /**
     * Holds the first CheckToken passed to login; later ones are not stored, so a re-login started
     * by logout reports to the earliest callback.
     */
    private CheckToken check = null;
    private final String TAG = "Source";

    //登录
    private void loginFunction(final CheckToken checkToken) {
        // checkToken.run gets "0", an empty string and the account sid, and it is only called from
        // inside didPassport, so nothing is reported unless the SDK calls back.
        GameCaffSDK.signIn(UnityPlayer.currentActivity, new GameCaffSDK.SignInDelegete() {
            @Override
            public void didPassport() {
                GCUserInfo mUserInfo = GameCaffSDK.getUserInfo(UnityPlayer.currentActivity);
                // Null user info means no account is signed in. A fresh sign-in is started, and its
                // callback hands the new account's token to checkToken.
                if (mUserInfo == null) {
                    LogUtil.d("帐号已登出");
                    GameCaffSDK.signIn(UnityPlayer.currentActivity, new GameCaffSDK.SignInDelegete() {
                        @Override
                        public void didPassport() {
                            //切换账号成功回调
                            LogUtil.d("切换账号成功");
                            GCUserInfo userInfo = GameCaffSDK.getUserInfo(UnityPlayer.currentActivity);
                            if (userInfo != null) {
                                // If this second lookup also finds no user, checkToken is never
                                // called for this sign-in.
                                checkToken.run("0", "", userInfo.sid);
                            }
                        }
                    });
                    return;
                }
                //gameCaff 进行账号验证
                //checkToken 登录成功
                checkToken.run("0", "", mUserInfo.sid);
            }
        });
    }

    @Override
    public boolean debugSDK() {
        return true;
    }

    @Override
    public void initAfter(Map map, String Cof) {
        //gameCaff init
        GameCaffSDK.setAppInfo(UnityPlayer.currentActivity, "YOUR_APP_ID", "YOUR_APP_KEY", "and_bxzj_kr", "kr");
        // Set as soon as setAppInfo returns, without waiting for any result from the SDK.
        isInit = 2;
        Log.w(TAG, "initAfter: ");
    }

    @Override
    public void login(CheckToken cSuccess) {
        // Only the first callback is kept, but every call still signs in with its own cSuccess.
        if (check == null) {
            check = cSuccess;
        }
        Log.w(TAG, "login: ");
        loginFunction(cSuccess);
    }

    @Override
    public void callPaySuccess(Map map, String mark) {
        Activity act = UnityPlayer.currentActivity;
        /**
         *  支付参数:
         *  productID   商品ID
         *  serverID    服务器ID
         *  mark        透传参数
         *  PayMoney    支付金额
         *  level       等级
         */

        Map<String, String> productMap = new HashMap<>();
        // Maps the game's ProductID keys to store SKUs; a key absent here makes the method return
        // before any payment starts. Key "103" maps to com.dojo.imkr.02, a SKU that the catalogue
        // built in enterGameSuccess does not list.
        productMap.put("1", "com.dojo.imkr.120");
        productMap.put("2", "com.dojo.imkr.370");
        productMap.put("3", "com.dojo.imkr.620");
        productMap.put("4", "com.dojo.imkr.1250");
        productMap.put("5", "com.dojo.imkr.1890");
        productMap.put("6", "com.dojo.imkr.3160");
        productMap.put("7", "com.dojo.imkr.6360");
        productMap.put("8", "com.dojo.imkr.11530");
        productMap.put("9", "com.dojo.imkr.300");
        productMap.put("10", "com.dojo.imkr.980");
        productMap.put("101", "com.dojo.imkr.1880");
        productMap.put("102", "com.dojo.imkr.01");
        productMap.put("103", "com.dojo.imkr.02");
        productMap.put("104", "com.dojo.imkr.03");
        productMap.put("105", "com.dojo.imkr.04");
        productMap.put("106", "com.dojo.imkr.05");
        productMap.put("107", "com.dojo.imkr.06");

        // String.valueOf turns a missing PayMoney into the text "null" rather than throwing.
        String payMoney = String.valueOf(map.get("PayMoney"));
        // Level and ServerNo come from values read through SDCard.getString, not from map; Level
        // must be a decimal integer or the parseInt calls below throw NumberFormatException.
        String level = SDCard.getString("Level", act); //角色等级
        String serverID = SDCard.getString("ServerNo", act); //服务器ID
        // ProductID is turned into a string first, so an Integer 5 and a String "5" both look up
        // key "5" and give com.dojo.imkr.1890.
        String productID = productMap.get(String.valueOf(map.get("ProductID"))); //产品id
        if (productID == null) {
            return;
        }
        // Joins mark and payMoney with a fixed separator, for example mark "abc" with PayMoney
        // 1.99 gives "abc[@*L_Y_N*@]1.99".
        String extra = mark + "[@*L_Y_N*@]" + payMoney; //透传参数
        LogUtil.d("透传参数>>>>>>" + extra);
        // The listener only logs; neither success nor cancel is passed back to Unity from here.
        GameCaffSDK.payWithProductID(act, productID, serverID, extra, Integer.parseInt(level), new GameCaffSDK.PaymentListener() {
            @Override
            public void onPayment(SkuDetails skuDetails) {
                if (skuDetails != null) {
                    LogUtil.e("支付成功" + skuDetails.toString());
                }
            }
            @Override
            public void onCancel() {
                LogUtil.e("出错或支付取消");
            }
        });
        // Runs as soon as payWithProductID returns, so it logs the request, not its outcome.
        LogUtil.e("callPayAfter-1: 产品id:" + productID + "服务器id:" + serverID + "透传参数mark:" + mark + payMoney + "等级:level" + Integer.parseInt(level));

    }

    @Override
    public void callPayClose(Map map) {

    }

    @Override
    public void logout() {

        // Without initAfter, a toast is shown and the method returns before both sign-out and
        // re-login.
        if (isInit == 2){
            GameCaffSDK.signOut(UnityPlayer.currentActivity);//gameCaff sdk 注销
        } else {
            Toast.makeText(UnityPlayer.currentActivity, "초기화 실패，네트워크 연결 확인", Toast.LENGTH_SHORT).show();
            return;
        }

        //gameCaff 注销成功后的初始化
        if (check != null) {
            //驳接账号登录请求
            LogUtil.d("切换账号成功");
            // Starts sign-in again so the new account's sid reaches the stored callback; skipped
            // if login was never called.
            loginFunction(check);
        }
    }

    @Override
    public void exitApp() {
        final Activity activity = UnityPlayer.currentActivity;
        // Cancel only dismisses the dialog; confirm finishes the activity and then ends the
        // process with System.exit(0).
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setMessage("정말로 나가겠습니까？")
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                        System.exit(0);
                    }
                }).create();
        alertDialog.show();
    }

    @Override
    public void upgradeSuccess(Map map, String mark) {
        Activity act = UnityPlayer.currentActivity;
        // Reads the same stored values as callPaySuccess; Integer.valueOf throws
        // NumberFormatException if Level is not a decimal integer.
        String level = SDCard.getString("Level", act); //角色等级
        String serverID = SDCard.getString("ServerNo", act); //服务器ID
        // Sends an achievement event first, then reports the server number and level.
        GameCaffSDK.evtUnlockedAchievement(act); //自定义事件:达成游戏内成就 (比如:角色升级)
        GameCaffSDK.trackAccount(act, serverID, Integer.valueOf(level)); // 设置服务器编号 与 等级
    }

    @Override
    public void enterGameSuccess(Map map, String mark) {
        //创建商品的productid表
        final List<String> productids = new ArrayList<>();
        // productids, productPrice and moneys are parallel lists of 16 entries each, where index i
        // of all three describes one product, so an entry added or removed in one must be matched
        // in the others.
        productids.add("1");
        productids.add("2");
        productids.add("3");
        productids.add("4");
        productids.add("5");
        productids.add("6");
        productids.add("7");
        productids.add("8");
        productids.add("9");
        productids.add("10");
        productids.add("101");
        productids.add("102");
        productids.add("104");
        productids.add("105");
        productids.add("106");
        productids.add("107");
        // Reverse lookup from SKU to game key, used to label query results; a SKU missing here
        // gives a null Product_id, and JSONObject.put with null leaves that key out.
        final Map<String, String> productidMap = new HashMap<>();
        productidMap.put("com.dojo.imkr.120", "1");
        productidMap.put("com.dojo.imkr.370", "2");
        productidMap.put("com.dojo.imkr.620", "3");
        productidMap.put("com.dojo.imkr.1250", "4");
        productidMap.put("com.dojo.imkr.1890", "5");
        productidMap.put("com.dojo.imkr.3160", "6");
        productidMap.put("com.dojo.imkr.6360", "7");
        productidMap.put("com.dojo.imkr.11530", "8");
        productidMap.put("com.dojo.imkr.300", "9");
        productidMap.put("com.dojo.imkr.980", "10");
        productidMap.put("com.dojo.imkr.1880", "101");
        productidMap.put("com.dojo.imkr.01", "102");
        productidMap.put("com.dojo.imkr.03", "104");
        productidMap.put("com.dojo.imkr.04", "105");
        productidMap.put("com.dojo.imkr.05", "106");
        productidMap.put("com.dojo.imkr.06", "107");
        //创建商品价格表
        final List<String> productPrice = new ArrayList<>();
        productPrice.add("1.99$");
        productPrice.add("5.99$");
        productPrice.add("9.99$");
        productPrice.add("19.99$");
        productPrice.add("29.99$");
        productPrice.add("49.99$");
        productPrice.add("99.99$");
        productPrice.add("179.99$");
        productPrice.add("4.99$");
        productPrice.add("16.99$");
        productPrice.add("29.99$");
        productPrice.add("2.99$");
        productPrice.add("4.99$");
        productPrice.add("9.99$");
        productPrice.add("25.99$");
        productPrice.add("45.99$");
        //创建商品money表
        final List<String> moneys = new ArrayList<>();
        moneys.add("1.99");
        moneys.add("5.99");
        moneys.add("9.99");
        moneys.add("19.99");
        moneys.add("29.99");
        moneys.add("49.99");
        moneys.add("99.99");
        moneys.add("179.99");
        moneys.add("4.99");
        moneys.add("16.99");
        moneys.add("29.99");
        moneys.add("2.99");
        moneys.add("4.99");
        moneys.add("9.99");
        moneys.add("25.99");
        moneys.add("45.99");

        //添加到jsonarray数组
        JSONObject object = null;
        final JSONArray array = new JSONArray();
        // Example: i = 2 gives Product_id "3", Price "9.99$" and Money "9.99".
        for (int i = 0; i <= productids.size() - 1; i++) {
            object = new JSONObject();
            try {
                object.put("Product_id", productids.get(i));
                object.put("Price", productPrice.get(i));
                object.put("Money", moneys.get(i));
                array.put(object);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Sends the default prices to Unity at once; the query callback below may send a second
        // array later.
        CreatejsonData(array);
        //添加需要查询的ID
        List<String> products = addProductid();

        LogUtil.v("products.size()=" + products.size());
        // Asks the store about the SKUs from addProductid; the callback runs whenever the SDK
        // answers, after this method has returned.
        GameCaffSDK.queryWithProducts(UnityPlayer.currentActivity, products, new GameCaffSDK.ProductQueringListener() {
            @Override
            public void onQuery(List<SkuDetails> skuDetails) {
                JSONArray skuarray = new JSONArray();
                JSONObject sku = null;
                // A null or empty result sends the default array built above again.
                if (skuDetails == null || skuDetails.size() == 0) {
                    LogUtil.d("查询失败,显示默认价格");
                    CreatejsonData(array);
                    return;
                }
                //如果返回的数据数量大于金额数量则删除重复项
                if (skuDetails.size() > moneys.size()) {
                    Map<String, SkuDetails> selectMap = new HashMap<>();
                    for (SkuDetails skuDetail : skuDetails) {
                        selectMap.put(skuDetail.getSku(), skuDetail);
                    }
                    skuDetails.clear();
                    Set<Map.Entry<String, SkuDetails>> entrySet = selectMap.entrySet();
                    for (Map.Entry<String, SkuDetails> s : entrySet) {
                        skuDetails.add(s.getValue());
                    }
                }
                LogUtil.v("skus.size()=" + skuDetails.size());
                //获取查询到的基础信息
                try {
                    // A JSONException ends the loop early, but entries already added are still
                    // sent below.
                    for (int j = 0; j < skuDetails.size(); j++) {
                        SkuDetails skuD = skuDetails.get(j);
                        sku = new JSONObject();
                        sku.put("Product_id", productidMap.get(skuD.getSku()));
                        sku.put("Price", skuD.getDisplayPrice());
                        // Money here is the plain amount, as in the default moneys list, so an
                        // amount of 1.99 gives "1.99".
                        sku.put("Money", String.valueOf(skuD.getAmount()));
                        skuarray.put(sku);
                        LogUtil.e("查询成功：产品ID" + skuD.getSku() + "显示价格：" + skuD.getDisplayPrice() + "价格" + skuD.getAmount());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //将商品信息写入json
                CreatejsonData(skuarray);
            }
        });
    }

    //添加需要查询的商品ID
    private List<String> addProductid(){
        // Lists the same 16 SKUs that productidMap uses as keys, so every price returned for these
        // SKUs can be labelled with a game key.
        final List<String> products = new ArrayList<>();
        products.add("com.dojo.imkr.120");
        products.add("com.dojo.imkr.370");
        products.add("com.dojo.imkr.620");
        products.add("com.dojo.imkr.1250");
        products.add("com.dojo.imkr.1890");
        products.add("com.dojo.imkr.3160");
        products.add("com.dojo.imkr.6360");
        products.add("com.dojo.imkr.11530");
        products.add("com.dojo.imkr.300");
        products.add("com.dojo.imkr.980");
        products.add("com.dojo.imkr.1880");
        products.add("com.dojo.imkr.01");
        products.add("com.dojo.imkr.03");
        products.add("com.dojo.imkr.04");
        products.add("com.dojo.imkr.05");
        products.add("com.dojo.imkr.06");
        return products;
    }

    //让unity创建商品
    private void CreatejsonData(JSONArray jsonArray){
        LogUtil.d("CreatejsonData: " + jsonArray);
        // Sends the array as a JSON string to the GetRechargeFromSDK method of the Unity object
        // named GameCenter.
        UnityPlayer.UnitySendMessage("GameCenter", "GetRechargeFromSDK", jsonArray.toString());
    }

}
