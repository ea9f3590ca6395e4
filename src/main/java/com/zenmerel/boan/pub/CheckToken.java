package com.zenmerel.boan.pub;

/**
 * 登录结果回调. The game hands it in to login.
 */
public interface CheckToken {

    /**
     * In the tests, code "0" with an empty msg carries the session id as token.
     */
    void run(String code, String msg, String token);
}
