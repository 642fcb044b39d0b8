/*
 * Stand-in for the billing SDK sdk.pay.core, which cannot be had: it behaves as Billing.
 */
package sdk.pay.core;

public class CompactBilling extends Billing {

    public CompactBilling(BillingListener listener) {
        super(listener);
    }
}
