package cn.cmgame.billing.api;

/** Lets a test make the billing stand-in answer paid, or unpaid again. */
public final class Billing {
    public static void answer(boolean paid) {
        GameInterface.billingAnswer = paid ? BillingResult.SUCCESS : BillingResult.FAILED;
    }
}
