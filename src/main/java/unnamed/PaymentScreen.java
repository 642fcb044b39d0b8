/*
 * Runs the in-game purchase pages as a small state machine: state 0 shows the price message, 1 the
 * sending animation, 2 the success text and 3 the failure text, while 5 and 6 hand painting to
 * GameScreen3.paymentPopup. showMessage opens state 0, enterState switches pages and lays out the
 * shared TextUtil box, and paint draws the current page and also acts on GameScreen3.command each
 * frame. handleAction takes a purchase outcome: -1 leads to the failure page, and 1 grants the
 * reward for GameScreen3.selectedItem and leads to success. Leaving a page resets shared statics
 * such as GameScreen3.paused, unlockedFifth and MenuDriver indices. paintPriceList is a separate
 * two-option page that buys item 4 or 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PaymentScreen implements sdk.pay.core.BillingListener {

    /**
     * Picks the billing class built in the constructor; with 3 that is StandardBilling.
     */
    private static int initialScene = 3;

    public static sdk.pay.core.Billing smsPayment;

    /**
     * Price text for page 0, stored by showMessage.
     */
    private String message;

    private String failText;

    /**
     * Success text chosen in enterState(2) from selectedItem; an item outside 1 to 4 keeps the
     * previous text, which starts empty.
     */
    private String resultText;

    /**
     * Read by paint each frame; a value other than 0 to 3, 5 or 6 paints nothing.
     */
    private int state;

    /**
     * Created on the first entry to state 0 and then reused; states 2 and 3 call it without a null
     * check, so state 0 must have been entered first.
     */
    private TextUtil menu;

    /**
     * Two-line labels for the price list: reviveLines is option 0 and buys item 4, unlimitedLines
     * is option 1 and buys item 3.
     */
    private static String[] reviveLines = new String[]{"原地复活，并", "赠送30条命。"};
    private static String[] unlimitedLines = new String[]{"无限生命，轻", "松过关拿高分。"};

    private int selection;

    /**
     * Counter for the sending animation: it grows by 2 per painted frame and drops back to 0 once
     * it passes 10.
     */
    private int sendTick;

    public PaymentScreen() {
        message = "";
        failText = "短信发送失败！";
        resultText = "";
        state = 0;
        menu = null;
        selection = 0;
        sendTick = 0;
        // Cases 0 and 8 to 12 share DefaultBilling, 4 and 5 both build SharedBilling, and any
        // other value leaves the billing object null.
        int sceneType = initialScene;
        PaymentScreen listener = this;
        sdk.pay.core.Billing sceneObj;
        switch(sceneType){
            case 0:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                sceneObj = new sdk.pay.core.DefaultBilling(listener);
                break;
            case 1:
                sceneObj = new sdk.pay.core.SimpleBilling(listener);
                break;
            case 2:
                sceneObj = new sdk.pay.core.DirectBilling(listener);
                break;
            case 3:
                sceneObj = new sdk.pay.core.StandardBilling(listener);
                break;
            case 4:
                sceneObj = new sdk.pay.core.SharedBilling(listener);
                break;
            case 5:
                sceneObj = new sdk.pay.core.SharedBilling(listener);
                break;
            case 6:
                sceneObj = new sdk.pay.core.ExtendedBilling(listener);
                break;
            case 7:
                sceneObj = new sdk.pay.core.CompactBilling(listener);
                break;
            default:
                sceneObj = null;
        }
        // The billing object is static, so each new PaymentScreen replaces the one shared by all pages.
        smsPayment = sceneObj;
        smsPayment.init(DCWall2.getInstance());
    }

    /**
     * The text is stored before enterState(0), because that step copies message into the text box.
     */
    public final void showMessage(String text) {
        GameScreen3.resetInputSlots();
        message = text;
        enterState(0);
    }

    /**
     * Each text page gets the box sized to the screen width minus 20 and the height minus 40, with
     * line spacing 10; a 240 by 320 screen gives 220 by 280. State 1 calls
     * GameScreen3.sendPaymentSms, and states 5 and 6 only record the state.
     */
    public final void enterState(int s) {
        state = s;
        switch (s) {
            case 0:
                if (menu == null) {
                    menu = new TextUtil();
                }
                menu.setText(message);
                menu.setSize(GameScreen3.screenWidth - 20, GameScreen3.screenHeight - 40);
                menu.setLineSpacing(10);
                break;
            case 1:
                GameScreen3.sendPaymentSms();
                break;
            case 2:
                switch (GameScreen3.selectedItem) {
                    case 1:
                        resultText = "已成功开启故事模式。\n祝您游戏愉快！";
                        break;
                    case 2:
                        resultText = "已成功开启经典模式。\n祝您游戏愉快！";
                        break;
                    case 3:
                        resultText = "已获取无限生命！\n祝您游戏愉快！";
                        break;
                    case 4:
                        resultText = "已成功复活，并获赠30条生命！\n祝您游戏愉快！";
                        break;
                }
                menu.setText(resultText);
                menu.setSize(GameScreen3.screenWidth - 20, GameScreen3.screenHeight - 40);
                menu.setLineSpacing(10);
                break;
            case 3:
                menu.setText(failText);
                menu.setSize(GameScreen3.screenWidth - 20, GameScreen3.screenHeight - 40);
                menu.setLineSpacing(10);
                break;
        }
    }

    /**
     * Draws the current page and, in states 0, 2 and 3, also acts on GameScreen3.command, so the
     * keys on these pages work only while paint is being called.
     */
    public final void paint(Graphics g) {
        switch (state) {
            case 0:
                GameScreen3.paintBackground(g);
                GameScreen3.drawOutlinedText(g, "资费页面", GameScreen3.screenWidth >> 1, 1, 17, 16777215, 0);
                menu.setColor(16777215);
                menu.paint(5, 22, null);
                // Command -7 leaves the page by item. Every item clears paused and unlockedFifth.
                // Item 1 sets MenuDriver.focusIndex to 40 and items 3 and 4 set it to 0. Item 2
                // instead sets MenuDriver.selectedIndex to 47 and reapplies the current music
                // setting.
                switch (GameScreen3.command) {
                    case -7:
                        switch (GameScreen3.selectedItem) {
                            case 1:
                                GameScreen3.paused = false;
                                GameScreen3.unlockedFifth = false;
                                MenuDriver.focusIndex = 40;
                                break;
                            case 2:
                                MenuDriver.selectedIndex = 47;
                                GameScreen3.unlockedFifth = false;
                                System.out.println("应该返回到第四关游戏中-----------------\t");
                                GameScreen3.paused = false;
                                GameScreen.setMusicEnabled(GameScreen.getMusicEnabled());
                                break;
                            case 3:
                                GameScreen3.paused = false;
                                GameScreen3.unlockedFifth = false;
                                MenuDriver.focusIndex = 0;
                                break;
                            case 4:
                                GameScreen3.paused = false;
                                GameScreen3.unlockedFifth = false;
                                MenuDriver.focusIndex = 0;
                        }
                        break;
                    case -6:
                        if (menu.focusIndex == menu.selectedIndex || menu.selectedIndex < 0) {
                            // With the QQ wall the SMS/Q币 chooser (state 5) comes first; its back
                            // returns here through closePayment.
                            enterState(GameScreen3.wallEnabled ? 5 : 1);
                        }
                        break;
                }
                // This is the same test as the -6 branch, so the confirm label shows exactly when
                // confirming would act.
                if (menu.focusIndex == menu.selectedIndex || menu.selectedIndex < 0) {
                    GameScreen3.drawLeftText("确定", 16777215, 0, g);
                }
                GameScreen3.drawRightText("返回", 16777215, 0, g);
                break;
            case 1:
                GameScreen3.paintBackground(g);
                g.setColor(16777215);
                g.setFont(GameScreen3.font);
                String t = "发送中";
                // One dot per two ticks: sendTick 0, 2, 4, 6, 8 and 10 give 0 to 5 dots, then 12
                // resets it to 0, so the text cycles every six frames.
                for (int i = 0; i < sendTick / 2; i++) {
                    t = new StringBuffer().append(t).append(".").toString();
                }
                GameScreen3.drawOutlinedText(g, t, (GameScreen3.screenWidth >> 1) - 36, GameScreen3.screenHeight / 2 - 18, 20, 16777215, 0);
                sendTick++;
                sendTick++;
                if (sendTick > 10) {
                    sendTick = 0;
                }
                break;
            case 2:
                GameScreen3.paintBackground(g);
                GameScreen3.drawOutlinedText(g, "资费页面", GameScreen3.screenWidth >> 1, 1, 17, 16777215, 0);
                menu.setColor(16777215);
                menu.paint(5, 22, null);
                GameScreen3.drawLeftText("继续游戏", 16777215, 0, g);
                // Command -6 closes the success page. Item 1 also unpauses and sets focusIndex to
                // 40. Every item clears unlockedFifth, sets selectedItem to -1 and reapplies
                // music.
                switch (GameScreen3.command) {
                    case -6:
                        if (GameScreen3.selectedItem == 1) {
                            GameScreen3.paused = false;
                            MenuDriver.focusIndex = 40;
                        }
                        GameScreen3.unlockedFifth = false;
                        GameScreen3.selectedItem = -1;
                        GameScreen.setMusicEnabled(GameScreen.getMusicEnabled());
                }
                break;
            case 3:
                GameScreen3.paintBackground(g);
                menu.setColor(16777215);
                menu.paint(5, 22, null);
                GameScreen3.drawLeftText("重试", 16777215, 0, g);
                GameScreen3.drawRightText("返回", 16777215, 0, g);
                switch (GameScreen3.command) {
                    case -7:
                        GameScreen3.paused = false;
                        GameScreen3.unlockedFifth = false;
                        MenuDriver.focusIndex = 0;
                        // Items 3 and 4 and purchaseState 3 change a game in progress, so backing
                        // out restarts the classic game (stage 0, 3 lives) and saves it.
                        if (GameScreen3.selectedItem == 3 || GameScreen3.selectedItem == 4 || GameScreen3.purchaseState == 3) {
                            MainCanvas.gameState.initClassic();
                            PlayScreen.mainCanvas.saveGame();
                        }
                        // Cleared only after the restart test above, which still needs the item.
                        GameScreen3.selectedItem = -1;
                        break;
                    case -6:
                        // Retry shows the purchase info again for the same item from 1 to 4; any
                        // other item does nothing.
                        switch (GameScreen3.selectedItem) {
                            case 1:
                                GameScreen3.showPurchaseInfo(1);
                                break;
                            case 2:
                                GameScreen3.showPurchaseInfo(2);
                                break;
                            case 3:
                                GameScreen3.showPurchaseInfo(3);
                                break;
                            case 4:
                                GameScreen3.showPurchaseInfo(4);
                        }
                        break;
                }
                break;
            case 5:
                // Pages 5 and 6 are drawn by GameScreen3.paymentPopup and only while wallEnabled;
                // otherwise nothing is drawn.
                if (GameScreen3.wallEnabled) {
                    GameScreen3.paymentPopup.paint(g);
                    break;
                }
                break;
            case 6:
                if (GameScreen3.wallEnabled) {
                    GameScreen3.paymentPopup.paintDetail(g);
                    break;
                }
                break;
        }
    }

    /**
     * Two-option price list. On screens wider than 128 the lines are centred around mid-height; on
     * narrower ones they are drawn at x 2 from y 20 to 80. The selected option uses the other
     * colour.
     */
    public final void paintPriceList(Graphics g) {
        GameScreen3.paintBackground(g);
        GameScreen3.drawOutlinedText(g, "资费页面", GameScreen3.screenWidth >> 1, 1, 17, 16777215, 0);
        // On a 240 by 320 screen the four lines sit at y 120, 140, 180 and 200.
        GameScreen3.drawOutlinedText(g, reviveLines[0], GameScreen3.screenWidth > 128 ? GameScreen3.screenWidth >> 1 : 2, GameScreen3.screenWidth > 128 ? GameScreen3.screenHeight / 2 - 40 : 20, GameScreen3.screenWidth > 128 ? 17 : 20, selection == 0 ? 16711680 : 16777215, 0);
        GameScreen3.drawOutlinedText(g, reviveLines[1], GameScreen3.screenWidth > 128 ? GameScreen3.screenWidth >> 1 : 2, GameScreen3.screenWidth > 128 ? GameScreen3.screenHeight / 2 - 20 : 40, GameScreen3.screenWidth > 128 ? 17 : 20, selection == 0 ? 16711680 : 16777215, 0);
        GameScreen3.drawOutlinedText(g, unlimitedLines[0], GameScreen3.screenWidth > 128 ? GameScreen3.screenWidth >> 1 : 2, GameScreen3.screenWidth > 128 ? GameScreen3.screenHeight / 2 + 20 : 60, GameScreen3.screenWidth > 128 ? 17 : 20, selection == 1 ? 16711680 : 16777215, 0);
        GameScreen3.drawOutlinedText(g, unlimitedLines[1], GameScreen3.screenWidth > 128 ? GameScreen3.screenWidth >> 1 : 2, GameScreen3.screenWidth > 128 ? GameScreen3.screenHeight / 2 + 40 : 80, GameScreen3.screenWidth > 128 ? 17 : 20, selection == 1 ? 16711680 : 16777215, 0);
        // Command -7 drops the offer: the classic game restarts and is saved, then play resumes
        // with music reapplied.
        switch (GameScreen3.command) {
            case -7:
                System.out.println("3333333333333333");
                MenuDriver.focusIndex = 0;
                MainCanvas.gameState.initClassic();
                PlayScreen.mainCanvas.saveGame();
                GameScreen3.unlockedFifth = false;
                GameScreen3.paused = false;
                GameScreen.setMusicEnabled(GameScreen.getMusicEnabled());
                break;
            case -6:
                // Option 0 (revive) buys item 4 and option 1 (unlimited) buys item 3.
                GameScreen3.showPurchaseInfo(selection == 0 ? 4 : 3);
                break;
            case -2:
            case 56:
                // Commands -2 or 56 and -1 or 50 move selection among its two options through
                // GameScreen3 helpers.
                selection = GameScreen3.wrapDecrement(selection, 2, true);
                break;
            case -1:
            case 50:
                selection = GameScreen3.wrapIncrement(selection, 2, true);
                break;
        }
        GameScreen3.drawLeftText("确定", 16777215, 0, g);
        GameScreen3.drawRightText("返回", 16777215, 0, g);
    }

    /**
     * Action -1 shows the failure page and 1 grants the reward for selectedItem; any other value
     * changes only paused and running.
     */
    public final void handleAction(int action) {
        // Item 1 is asked on entering a map level before play 43 is set up, so the game stays
        // paused until its page is left; unpaused, the last stage would end a second time.
        GameScreen3.paused = GameScreen3.selectedItem == 1;
        GameScreen.running = true;
        switch (action) {
            case -1:
                enterState(3);
                return;
            case 1:
                switch (GameScreen3.selectedItem) {
                    case 1:
                        GameScreen3.unlockedFirst = true;
                        break;
                    case 2:
                        GameScreen3.unlockedSecond = true;
                        break;
                    case 3:
                        // Lives are written to both MapState and GameScreen3 so the two copies
                        // agree; 9999 goes with the message 生命：无限 and unlockedThird.
                        MapState.classicLives = 9999;
                        GameScreen3.classicModeLives = 9999;
                        GameScreen3.unlockedThird = true;
                        MainCanvas.playScreen.showMessage("生命：无限");
                        PlayScreen.mainCanvas.saveGame();
                        break;
                    case 4:
                        GameScreen3.unlockedFourth = true;
                        // Revive sets lives to 30 rather than adding, and the message shows the
                        // new count, 生命：30.
                        MapState.classicLives = 30;
                        GameScreen3.classicModeLives = 30;
                        MainCanvas.playScreen.showMessage(new StringBuffer().append("生命：").append(String.valueOf(MapState.classicLives)).toString());
                        PlayScreen.mainCanvas.saveGame();
                        break;
                }
                // saveData runs for every item before the success page, after the game save done
                // for items 3 and 4.
                GameScreen3.saveData();
                enterState(2);
                return;
        }
    }
}
