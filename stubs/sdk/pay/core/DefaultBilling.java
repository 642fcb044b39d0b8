/*
 * Stand-in for the billing SDK sdk.pay.core, which cannot be had: it behaves as Billing.
 */
package sdk.pay.core;

public class DefaultBilling extends Billing {

    public DefaultBilling(BillingListener listener) {
        super(listener);
    }
}
