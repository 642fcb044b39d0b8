/*
 * Stand-in for the billing SDK sdk.pay.core, which cannot be had: only what the game calls.
 */
package sdk.pay.core;

/**
 * Receives the result of a payment: 1 paid, -1 failed.
 */
public interface BillingListener {

    void handleAction(int result);
}
