/*
 * Stand-in for the billing SDK sdk.pay.core, which cannot be had: it behaves as Billing.
 */
package sdk.pay.core;

public class SharedBilling extends Billing {

    public SharedBilling(BillingListener listener) {
        super(listener);
    }
}
