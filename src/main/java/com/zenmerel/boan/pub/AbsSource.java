/*
 * Abstract hooks that a channel implements for setup, sign-in, payment results, level-up, game
 * entry, logout and exit. login returns void, so its outcome reaches the caller only through the
 * CheckToken passed in.
 */
package com.zenmerel.boan.pub;

import java.util.Map;

/**
 * 渠道基类. The game calls each channel through it.
 */
public abstract class AbsSource {

    public abstract boolean debugSDK();

    public abstract void initAfter(Map map, String Cof);

    public abstract void login(CheckToken cSuccess);

    public abstract void callPaySuccess(Map map, String mark);

    public abstract void callPayClose(Map map);

    public abstract void logout();

    public abstract void exitApp();

    public abstract void upgradeSuccess(Map map, String mark);

    public abstract void enterGameSuccess(Map map, String mark);
}
