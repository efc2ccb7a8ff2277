/*
 * Stand-in for the Appark analytics SDK's payment info (the SDK is not served by any registry).
 */
package org.cocos2dx;

public class PBPaymentInfo {

    private final String mPurchaseWay;
    private final String mProductID;
    private final float mPrice;
    private final int mCoin;

    public PBPaymentInfo(String purchaseWay, String productID, float price, int coin) {
        mPurchaseWay = purchaseWay;
        mProductID = productID;
        mPrice = price;
        mCoin = coin;
    }

    @Override
    public String toString() {
        return "purchaseWay=" + mPurchaseWay + " productID=" + mProductID + " price=" + mPrice + " coin=" + mCoin;
    }
}
