/*
 * Stand-in for the billing SDK sdk.pay.core, which cannot be had: it sends no SMS and answers
 * every payment unpaid, unless a test has set paid itself.
 */
package sdk.pay.core;

import javax.microedition.midlet.MIDlet;

/**
 * Sends a payment and answers it through the listener, at once: handleAction(1) when paid,
 * handleAction(-1) when not.
 */
public class Billing {

    /** Only tests set this; while it is false every payment answers unpaid. */
    public static boolean paid = false;

    private BillingListener listener;

    public Billing(BillingListener listener) {
        this.listener = listener;
    }

    public void init(MIDlet midlet) {
    }

    /**
     * Pay type 1: the game names the SMS number and text itself through sendSms.
     */
    public int getPayType() {
        return 1;
    }

    public void requestPayment(int type, String group, String item) {
        listener.handleAction(paid ? 1 : -1);
    }

    public void sendSms(String number, String text) {
        listener.handleAction(paid ? 1 : -1);
    }
}
