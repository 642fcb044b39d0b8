/*
 * Stand-in for the network client SDK sdk.net.client, which cannot be had. Its server was the
 * game's own; this one opens no connection and keeps the submitted scores in memory.
 */
package sdk.net.client;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Leaderboard client. submitScore stores a score and answers code 2; requestRanking asks for the
 * list, which the next update answers as code 3 with "score|id" entries, best first, joined by
 * "|#|" (null while no score is stored).
 */
public class NetClient {

    /** Id shown beside every score submitted from this machine. */
    private static final String USER_ID = "local";

    /** Submitted scores as Integer, best first, kept for the life of the program. */
    private static Vector scores = new Vector();

    public final Service service = new Service();

    private NetListener listener;

    private boolean rankingRequested;

    public NetClient(MIDlet midlet, Display display, Displayable back, int leftKey, int rightKey, int width, int height, NetListener listener, int param1, int param2, String param3) {
        this.listener = listener;
    }

    public void requestRanking() {
        rankingRequested = true;
    }

    public void update() {
        if (!rankingRequested) {
            return;
        }
        rankingRequested = false;
        String ranking = null;
        for (int i = 0; i < scores.size(); i++) {
            ranking = (i == 0 ? "" : ranking + "|#|") + scores.elementAt(i) + "|" + USER_ID;
        }
        listener.onNetResult(3, false, ranking);
    }

    public void submitScore(int score, String extra) {
        int i = 0;
        while (i < scores.size() && ((Integer) scores.elementAt(i)).intValue() >= score) {
            i++;
        }
        scores.insertElementAt(new Integer(score), i);
        listener.onNetResult(2, false, "积分上传成功！");
    }

    /** The community is on the server, so there is nothing to open here. */
    public void openCommunity() {
    }

    public void close() {
        rankingRequested = false;
    }

    /** Account service: the user is never logged in (status 0). */
    public static class Service {

        private final UserInfo user = new UserInfo();

        public UserInfo getUserInfo() {
            return user;
        }

        public void requestData(int id) {
        }
    }

    public static class UserInfo {

        public int status;
    }
}
