package unnamed;

/**
 * Calls the leaderboard, upload and payment screens (RankScreen) make back into the game;
 * GameScreen3 answers them.
 */
public interface GameCallbacks {

    void prepareFrame();

    /**
     * Left and right soft keys are set by separate calls, each with its own label and colour int.
     */
    void setLeftSoftKey(String label, int color);

    void setRightSoftKey(String label, int color);

    void setRunning(boolean on);

    /** 60000 leaderboard, 60001 score upload, -1 none. */
    void showScreen(int id);

    void startPayment(int payType);

    void closePayment();

    void onPaymentDone();

    void returnToMenu();

    void returnToGame();

    void closeUpload();
}
