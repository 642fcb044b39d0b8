/*
 * Stand-in for the billing SDK sdk.pay.core, which cannot be had: it behaves as Billing.
 */
package sdk.pay.core;

public class SimpleBilling extends Billing {

    public SimpleBilling(BillingListener listener) {
        super(listener);
    }
}
