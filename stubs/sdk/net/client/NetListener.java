/*
 * Stand-in for the network client SDK sdk.net.client, which cannot be had: only what the game
 * calls.
 */
package sdk.net.client;

/**
 * Receives a result: code 2 upload, 3 ranking, 4 coin payment; flag set for a notice or error
 * text.
 */
public interface NetListener {

    void onNetResult(int code, boolean flag, String text);
}
