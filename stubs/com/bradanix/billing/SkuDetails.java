package com.bradanix.billing;

/**
 * Stand-in for the GameCaff SDK's store product (see GameCaffSDK).
 */
public class SkuDetails {

    private final String sku;
    private final String displayPrice;
    private final float amount;

    public SkuDetails(String sku, String displayPrice, float amount) {
        this.sku = sku;
        this.displayPrice = displayPrice;
        this.amount = amount;
    }

    public String getSku() {
        return sku;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    public float getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return "SkuDetails{sku=" + sku + ", displayPrice=" + displayPrice + ", amount=" + amount + "}";
    }
}
