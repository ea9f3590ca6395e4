package com.bradanix;

/**
 * Stand-in for the GameCaff SDK's signed-in user (see GameCaffSDK).
 */
public class GCUserInfo {

    public String sid;
}
