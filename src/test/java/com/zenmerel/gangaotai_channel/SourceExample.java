/*
 * Runs one Source through a whole session under Robolectric and prints each step and what comes
 * back, without asserting anything. It first prepares an activity and stores Level 12 and ServerNo
 * 3 in that activity's preferences. It then calls the channel in game order and ends by pressing
 * cancel on the exit dialog.
 */
package com.zenmerel.gangaotai_channel;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.unity3d.player.UnityPlayer;
import com.zenmerel.boan.pub.CheckToken;
import com.zenmerel.boan.pub.SDCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the game's part: Unity would load Source and call it in this order. Run it with
 * mvn -B test -Dtest=SourceExample; the log goes to the console.
 */
@RunWith(RobolectricTestRunner.class)
public class SourceExample {

    @Test
    public void playTheGamesPart() {
        // Sends Robolectric's captured Log output to the console, so the GameCaffSDK, UnityPlayer
        // and LogUtil lines appear between the printed steps.
        ShadowLog.stream = System.out;
        // This is a fully set-up activity, and the SDCard preferences written next are stored in
        // it.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        SDCard.putString("Level", "12", UnityPlayer.currentActivity);
        SDCard.putString("ServerNo", "3", UnityPlayer.currentActivity);

        Source source = new Source();
        System.out.println("== initAfter");
        // An empty map and an empty string, so no settings are passed here.
        source.initAfter(new HashMap(), "");
        System.out.println("== login");
        source.login(new CheckToken() {
            @Override
            public void run(String code, String msg, String token) {
                System.out.println("CheckToken.run: code=" + code + " msg=" + msg + " token=" + token);
            }
        });
        System.out.println("== enterGameSuccess");
        source.enterGameSuccess(new HashMap(), "");
        System.out.println("== callPaySuccess");
        Map<String, String> pay = new HashMap<>();
        pay.put("ProductID", "1");
        pay.put("PayMoney", "120");
        // "order-1" is the mark. Nothing here turns GameCaffSDK payments on, so this payment ends
        // cancelled.
        source.callPaySuccess(pay, "order-1");
        System.out.println("== upgradeSuccess");
        source.upgradeSuccess(new HashMap(), "");
        System.out.println("== logout");
        source.logout();
        System.out.println("== exitApp");
        source.exitApp();
        // The confirmation put up by exitApp is the latest dialog that Robolectric recorded.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("dialog showing: " + dialog.isShowing() + ", pressing "
                + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the main looper's queued work, so the dismissal caused by the click takes effect
        // before the second isShowing check.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("dialog showing: " + dialog.isShowing());
    }
}
