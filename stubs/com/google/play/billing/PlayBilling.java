package com.google.play.billing;

/**
 * Stand-in for Google Play billing (a store service that is not rebuilt here). A purchase answers
 * at once: unpaid, unless a test's own call to setNextResult says otherwise for the next one. It
 * keeps the last product asked for, where a test can read it.
 */
public class PlayBilling {
    public static final int PURCHASED = 0;
    public static final int UNPAID = 1;
    public static final int USER_CANCELED = 2;

    public static String lastProductId;
    private static int nextResult = UNPAID;

    public interface PurchaseListener {
        void onPurchaseResult(int result);
    }

    public static void setNextResult(int result) {
        nextResult = result;
    }

    public static void purchase(String productId, String payload, PurchaseListener listener) {
        lastProductId = productId;
        int result = nextResult;
        nextResult = UNPAID;
        listener.onPurchaseResult(result);
    }
}
