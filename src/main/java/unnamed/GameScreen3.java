/*
 * Draws and drives the game's full-screen MIDP pages: the logo intro, the pause screen, a framed
 * background with soft-key labels, and an animated three-slide showcase of other games with a
 * pulsing border and a trail. It also keeps four unlock flags and the classic-mode lives in a
 * record store, and routes purchase prompts and SMS billing through PaymentScreen. loadResources
 * must run first, because it creates the single instance, reads the saved data and builds the
 * payment screen and popup. The callback methods draw through the static screenGraphics, so that
 * field must be set before they are called. The paint methods read the static command each frame,
 * so key handling happens inside painting.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Static helpers do the painting and saving, while the instance methods serve as the GameCallbacks
 * target and move MenuDriver focus.
 */
public final class GameScreen3 implements GameCallbacks {
  public static boolean paused = false;
  public static boolean wallEnabled = true;
  /**
   * -1 means no screen is selected. showScreen sets it, and closeUpload, returnToMenu and
   * returnToGame reset it.
   */
  public int selectedIndex = -1;
  public int previousIndex = -1;

  public static final int screenWidth = 320;
  public static final int screenHeight = 240;
  public static int mode = 0;
  /**
   * False at width 320, so the static block picks the larger layout sizes.
   */
  private static boolean smallScreen = screenWidth == 128;
  private static int headerHeight;
  private static int itemSpacing;
  private static int itemOffset;
  private static int rowHeight;
  private static int secondRowY;
  private static int logoState;
  private static int logoTimer;
  private static int animOffset;
  private static int barHeight;
  public static javax.microedition.lcdui.Font font;
  private static javax.microedition.lcdui.Image logoFlash;
  private static javax.microedition.lcdui.Image logoBaseImage;
  public static javax.microedition.lcdui.Image splashImage;
  public static javax.microedition.lcdui.Image logoImage;
  public static boolean loaded = true;
  public static boolean logoDone;
  public static boolean pendingExit;
  public static int total;
  public static GameScreen3 instance;
  public static PaymentScreen paymentScreen;
  public static javax.microedition.lcdui.Graphics screenGraphics;
  public static javax.microedition.lcdui.Image wallImage;
  /**
   * All five input slots start at this value, and resetInputSlots restores it. It matches no case
   * in paintMenu's key switch, so it falls to default.
   */
  public static int command = 268435455;
  public static int pendingCommand = 268435455;
  public static int scrollKey = 268435455;
  public static int pendingScrollKey = 268435455;
  public static int spareKey = 268435455;
  /**
   * 240 - 18 - 2 = 220, the y that drawRightText uses.
   */
  private static int footerY = screenHeight - 18 - 2;
  public static boolean unlockedFirst;
  public static boolean unlockedSecond;
  public static boolean unlockedThird;
  public static boolean unlockedFourth;
  public static boolean unlockedFifth;
  /** Page shown while unlockedFifth: 1 fee page, 2 more games, 3 price list. */
  public static int purchaseState;
  /** Whether the right soft key works on screens 25 and 26. */
  public static boolean rightSoftOn25;
  public static boolean rightSoftOn26;
  /**
   * Saved as a single byte, so only values 0 to 255 survive a save and load.
   */
  public static int classicModeLives;
  public static int selectedItem = -1;
  public static RankScreen paymentPopup;
  boolean exitFlag = false;

  /**
   * 16 here, because the height of 240 is over 160.
   */
  private static int cellWidth = screenHeight > 160 ? 16 : 10;
  private static int cellHeight = screenHeight > 160 ? 16 : 10;
  /**
   * At height 240: 120 / 16 = 7, plus 1, gives 8 columns, 128 px of cover grid.
   */
  private static int gridCols = (screenHeight < 320 ? 120 : 170) / cellWidth + ((screenHeight < 320 ? 120 : 170) / cellWidth == 0 ? 0 : 1);
  /**
   * 50 / 16 = 3, plus 1 because 110 / 16 is non-zero, gives 4 rows, 64 px tall.
   */
  private static int gridRows = (screenHeight < 320 ? 50 : 110) / cellHeight + ((screenHeight < 320 ? 110 : 50) / cellHeight == 0 ? 0 : 1);
  /**
   * Use in paintMenu: 0 side arrows, 2 and 7 two-part buttons, 3 small 4 px slices, 4 to 6 one
   * icon per slide, 8 the active-slide marker, 9 the scrolling banner.
   */
  private javax.microedition.lcdui.Image[] moreGameImages = new javax.microedition.lcdui.Image[10];
  /**
   * Runs 1 to 3 and picks the slogan row, the icon and the "Tj<n>Url" property.
   */
  private int slideIndex = 1;
  private int frameCounter;
  /**
   * One row of three text lines per slide, drawn under the icon.
   */
  private String[][] slogans = {{"缠住你，拴住你", "不如画个圈圈诅", "咒你！"}, {"官方独家授权", "无敌变身系统", "超长游戏时间"}, {"是男人就别蜗居", "是男人就给她建", "大楼筑爱巢！"}};
  /**
   * Rectangle the trail circles, fixed when trailPoints is first built.
   */
  private int boxLeft = 0;
  private int boxTop = 0;
  private int boxRight = 0;
  private int boxBottom = 0;
  /**
   * 16 [x, y] points. Entry 0 is the head and the last entry is the tail.
   */
  private int[][] trailPoints;
  /**
   * The head's step per frame, 2 px along one axis.
   */
  private int stepX = 0;
  private int stepY = 0;
  /**
   * Bounces between 0 and 5 in paintScrollingBanner.
   */
  private int scrollX = 0;
  private int scrollDir = 1;
  /**
   * Starts at 320 - 34 = 286 and moves left 1 px per frame.
   */
  private int bannerX = screenWidth - 34;

  static {
    // At 320x240: header 77, rowHeight (240 - 77 - 64) / 3 = 33, secondRowY 66 + 77 = 143.
    headerHeight = smallScreen ? 52 : 77;
    itemSpacing = smallScreen ? 79 : 116;
    itemOffset = smallScreen ? 37 : 54;
    rowHeight = (screenHeight - headerHeight - (smallScreen ? 50 : 64)) / 3;
    secondRowY = (rowHeight << 1) + headerHeight;
    // Face 0, style 0, size 8 are the system, plain and small constants. barHeight is this font's
    // height plus 2.
    font = Font.getFont(0, 0, 8);
    barHeight = font.getHeight() + 2;
  }


  public GameScreen3() {
  }

  /**
   * Stops music on every paint while paused. Left soft code -6 unpauses and re-applies the stored
   * music setting.
   */
  public static void paintPause(javax.microedition.lcdui.Graphics g) {
    GameScreen.stopMusic();
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    // Anchor 17 (HCENTER|TOP) at the screen center. drawLeftText then places the resume label 4 px
    // above its usual y.
    drawOutlinedText(g, "游戏暂停中", screenWidth >> 1, screenHeight >> 1, 17, 0xFFFFFF, 0x024165);
    drawLeftText("继续游戏", 0xFFFFFF, -4, g);
    if (command == -6) {
      paused = false;
      GameScreen.setMusicEnabled(GameScreen.getMusicEnabled());
    }
  }

  public static void loadResources() {
    // Each image pair loads only while its first field is null. paintLogo nulls both logo images
    // at the end, so a later call would load them again. A failure only prints, and can leave the
    // second image null.
    if (logoFlash == null) {
      try {
        logoBaseImage = javax.microedition.lcdui.Image.createImage("/logo_12.png");
        logoFlash = javax.microedition.lcdui.Image.createImage("/logo_3.png");
      } catch (Exception e) {
        System.out.println("LOGO picture is not exist");
      }
    }

    if (splashImage == null) {
      try {
        splashImage = javax.microedition.lcdui.Image.createImage("/splash.png");
        logoImage = javax.microedition.lcdui.Image.createImage("/logo_0.png");
        wallImage = javax.microedition.lcdui.Image.createImage("/Wall2_QQ_smsBG.png");
      } catch (Exception e) {
        System.out.println("LOGO picture is not exist");
      }
    }

    // The instance must exist before the RankScreen below, because it is passed to it as the callback
    // target. Save data is read only once, together with its creation.
    if (instance == null) {
      instance = new GameScreen3();
      loadSaveData();
    }


    if (paymentScreen == null) {
      paymentScreen = new PaymentScreen();
    }

    // The popup exists only when wallEnabled is set, and startPayment's choice 1 uses it.
    if (wallEnabled &&
        paymentPopup == null) {
      // Takes instance as its callback target, so this line relies on the block above having run.
      paymentPopup = new RankScreen(DCWall2.getInstance(), AppMidlet.display, AppMidlet.gameCanvas, -6, -7, screenWidth, screenHeight, 20, 64, instance);
    }

  }

  public static void paintBackground(javax.microedition.lcdui.Graphics g) {
    // Loads the wall image lazily in case loadResources did not get it.
    if (wallImage == null && wallEnabled) {


      try {
        wallImage = javax.microedition.lcdui.Image.createImage("/Wall2_QQ_smsBG.png");
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    // Gray 39,39,39 body with black bars of barHeight at the top and bottom. The wall image then
    // goes centered (anchor 3).
    g.setColor(39, 39, 39);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, barHeight);
    g.fillRect(0, screenHeight - barHeight, screenWidth, barHeight);
    if (wallEnabled) {
      g.drawImage(wallImage, screenWidth >> 1, screenHeight >> 1, 3);
    }

  }


  /**
   * Runs one step of the logo sequence per frame. The caller keeps painting until logoDone turns
   * true.
   */
  public static void paintLogo(javax.microedition.lcdui.Graphics g) {
    fillScreen(0xff9000, g);
    g.drawImage(logoBaseImage, screenWidth >> 1, screenHeight >> 1, 3);
    // Order is 0 → 10 → 1 → 20 → 2 → -1. State -1 matches no case, so only the orange fill and
    // base image are drawn after that.
    switch (logoState) {
      case 0:
        // Timer 45 means state 10 lasts 46 frames, because the decrement must reach -1.
        logoState = 10;
        logoTimer = 45;
        return;
      case 1:
        fillScreen(0xffffff, g);
        g.drawImage(logoFlash, screenWidth >> 1, screenHeight >> 1, 3);
        // From 5 down past 0 this takes 6 frames of the white flash screen.
        if (--logoTimer < 0) {
          logoState = 20;
        }
        break;
      case 2:
        fillScreen(0xffffff, g);
        g.drawImage(logoFlash, screenWidth >> 1, screenHeight >> 1, 3);
        // animOffset is also the reveal counter of paintMenu. From 0 this state lasts 100 frames,
        // then it frees both logo images.
        if (++animOffset == 100) {
          logoBaseImage = null;
          logoFlash = null;
          System.gc();
          logoState = -1;
          logoDone = true;
        }
        break;
      case 10:
        if (--logoTimer < 0) {
          logoTimer = 5;
          logoState = 1;
        }
        break;
      case 20:
        fillScreen(0xffffff, g);
        g.drawImage(logoFlash, screenWidth >> 1, screenHeight >> 1, 3);
        // Lasts a single frame before moving to state 2.
        logoState = 2;
    }

  }


  private static void fillScreen(int color, javax.microedition.lcdui.Graphics g) {
    g.setColor(color);
    g.fillRect(0, 0, screenWidth, screenHeight);
  }

  public static void resetInputSlots() {
    command = 268435455;
    pendingCommand = 268435455;
    scrollKey = 268435455;
    pendingScrollKey = 268435455;
    spareKey = 268435455;
  }

  /**
   * Paints the outline color at four 1 px offsets, then the text on top.
   */
  public static void drawOutlinedText(javax.microedition.lcdui.Graphics g, String text, int x, int y, int anchor, int textColor, int outlineColor) {
    g.setColor(outlineColor);
    g.drawString(text, x - 1, y, anchor);
    g.drawString(text, x + 1, y, anchor);
    g.drawString(text, x, y - 1, anchor);
    g.drawString(text, x, y + 1, anchor);
    g.setColor(textColor);
    g.drawString(text, x, y, anchor);
  }

  /**
   * Draws through the static screenGraphics. A null text does nothing, and equal colors skip the
   * outline pass.
   */
  public static void drawTextWithShadow(String text, int x, int y, int anchor, int textColor, int shadowColor) {
    if (text == null) {
      return;
    } else {
      if (shadowColor != textColor) {
        screenGraphics.setColor(shadowColor);
        screenGraphics.drawString(text, x - 1, y, anchor);
        screenGraphics.drawString(text, x + 1, y, anchor);
        screenGraphics.drawString(text, x, y - 1, anchor);
        screenGraphics.drawString(text, x, y + 1, anchor);
      }

      screenGraphics.setColor(textColor);
      screenGraphics.drawString(text, x, y, anchor);
    }
  }

  public static void drawLeftText(String text, int textColor, int yOffset, javax.microedition.lcdui.Graphics g) {
    g.setColor(textColor);
    // Top-left anchor (20) at x 6, y 220 + yOffset. paintPause passes -4, which gives y 216.
    drawOutlinedText(g, text, 6, screenHeight - 18 - 2 + yOffset, 20, textColor, 0x024165);
  }

  public static void drawRightText(String text, int textColor, int yOffset, javax.microedition.lcdui.Graphics g) {
    g.setColor(textColor);
    // Top-right anchor (24) at x 314 and y footerY (220).
    drawOutlinedText(g, text, screenWidth - 6, footerY, 24, textColor, 0x024165);
  }

  private static void loadSaveData() {
    try {
      byte[] data = new byte[5];
      RecordStore store;
      // createIfNecessary is true, so the store exists afterwards. saveData's delete step needs
      // that.
      if ((store = RecordStore.openRecordStore("Wall2QQ", true)).getNumRecords() > 0) {
        byte[] record;
        // Record IDs start at 1, and saveData writes exactly one record into a new store, so ID 1
        // holds the latest save.
        unlockedFirst = (record = store.getRecord(1))[0] != 0;
        unlockedSecond = record[1] != 0;
        unlockedThird = record[2] != 0;
        unlockedFourth = record[3] != 0;
        // Read as unsigned: a stored byte of -56 gives 200 lives.
        classicModeLives = record[4] & 255;
        System.out.println("Read classicModeLives===" + classicModeLives + "   ~~" + record[4]);
      } else {
        // With an empty store, the static flags and lives keep their current values.
        data[0] = 0;
        data[1] = 0;
        data[2] = 0;
        data[3] = 0;
        data[4] = 0;
      }

      store.closeRecordStore();
    } catch (RecordStoreException e) {
      e.printStackTrace();
    }

  }

  public static boolean showPurchaseInfo(int itemId) {
    // These three fields are set even when itemId turns out to be unknown.
    total = 1;
    purchaseState = 1;
    selectedItem = itemId;

    int requestedId = itemId;

    int hasInfo = 0;
    String message = null;

    switch (requestedId) {
      case 1:
        message = "试玩结束。更多劲爆关卡等你挑战，神秘代码背后究竟隐藏何等机密！只需支付信息费2元即可解锁完整故事模式，需发送1条短信，2元/条（不含通信费）。";
        hasInfo = 1;
        break;
      case 2:
        message = "经典模式挑战极限，更多华丽道具和火爆关卡等你体验！只需支付信息费2元即可解锁完整经典模式，需发送1条短信，2元/条（不含通信费）。";
        hasInfo = 1;
        break;
      case 3:
        message = "获取无限生命，爽爆通关夺高分!只需支付信息费2元，需发送短信1条，2元/条（不含通信费）。";
        hasInfo = 1;
        break;
      case 4:
        message = "原地满状态复活，并赠送30条生命，让你通关乐无忧。只需支付信息费2元，需发送短信1条，2元/条（不含通信费）。";
        hasInfo = 1;
    }

    // Ids outside 1 to 4 return false and show nothing.
    if (hasInfo != 0) {
      paymentScreen.showMessage(message);
      return true;
    } else {
      return false;
    }
  }

  public static void sendPaymentSms() {
    // Clears GameScreen.running before any billing call. Items 1, 2 and 4 use requestPayment when
    // the pay type is 0 and sendSms otherwise. Any other item sends nothing.
    GameScreen.running = false;
    switch (selectedItem) {
      case 1:
        if (PaymentScreen.smsPayment.getPayType() == 0) {
          PaymentScreen.smsPayment.requestPayment(2, "01", "01");
          return;
        }
        PaymentScreen.smsPayment.sendSms("10658035100416", "YX,174658,1,7bb7,30501");
        break;
      case 2:
        if (PaymentScreen.smsPayment.getPayType() == 0) {
          PaymentScreen.smsPayment.requestPayment(2, "01", "02");
          return;
        }

        PaymentScreen.smsPayment.sendSms("10658035100416", "YX,174658,1,7bb7,30501");
        break;
      case 4:
        if (PaymentScreen.smsPayment.getPayType() == 0) {
          PaymentScreen.smsPayment.requestPayment(2, "02", "03");
          return;
        }

        PaymentScreen.smsPayment.sendSms("10658035100416", "YX,174658,2,ada1,30501");
    }

  }

  public static void saveData() {
    try {
      byte[] data;
      (data = new byte[5])[0] = (byte) (unlockedFirst ? 1 : 0);
      data[1] = (byte) (unlockedSecond ? 1 : 0);
      data[2] = (byte) (unlockedThird ? 1 : 0);
      data[3] = (byte) (unlockedFourth ? 1 : 0);
      // The cast keeps the low 8 bits, so 200 is stored as -56 and loadSaveData reads it back as
      // 200.
      data[4] = (byte) classicModeLives;
      System.out.println("Save classicModeLives===" + classicModeLives + "   ~~" + data[4]);
      // Deleting and re-creating the store means the single added record gets ID 1, which
      // loadSaveData reads.
      RecordStore.deleteRecordStore("Wall2QQ");
      RecordStore store = RecordStore.openRecordStore("Wall2QQ", true);
      try {
        store.addRecord(data, 0, data.length);
      } finally {
        store.closeRecordStore();
      }
    } catch (RecordStoreException e) {
      e.printStackTrace();
    }

  }

  /**
   * With max 5, index 4 becomes 0 when wrapping and stays 4 when not. wrapDecrement is the mirror:
   * index 0 becomes 4 or stays 0.
   */
  public static int wrapIncrement(int index, int maxExclusive, boolean wrap) {
    if (++index >= maxExclusive) {
      index = wrap ? 0 : maxExclusive - 1;
    }

    return index;
  }

  public static int wrapDecrement(int index, int maxExclusive, boolean wrap) {
    if (--index < 0) {
      index = wrap ? maxExclusive - 1 : 0;
    }

    return index;
  }


  /**
   * The callbacks below draw through screenGraphics, so it must be set before the callback target
   * calls them.
   */
  public final void prepareFrame() {
    paintBackground(screenGraphics);
  }

  public final void setLeftSoftKey(String message, int color) {
    drawLeftText(message, color, 0, screenGraphics);
  }


  public final void setRightSoftKey(String message, int color) {
    drawRightText(message, color, 0, screenGraphics);
  }


  public final void setRunning(boolean running) {
    GameScreen.running = running;
    // Clears the pause as well as setting running.
    paused = false;
  }


  public final void closeUpload() {
    GameScreen.setMusicEnabled(GameScreen.getMusicEnabled());
    System.out.println("Toolkit.getMusicVolume()===============================" + GameScreen.getMusicEnabled());
    // Chooses the next screen index: 0 once no classic lives are left, otherwise 47.
    if (MapState.classicLives == 0) {
      // The music setting is re-applied before the next screen is chosen.
      MenuDriver.focusIndex = 0;
    } else {
      MenuDriver.focusIndex = 47;
    }

    RankScreen.isSubmitScore = false;
    selectedIndex = -1;
    setRunning(true);
  }


  public final void returnToMenu() {
    // Moves focus to 0 only when the menu is not already on item 0.
    if (MenuDriver.selectedIndex != 0) {
      MenuDriver.focusIndex = 0;
    }

    selectedIndex = -1;
    GameScreen.setMusicEnabled(GameScreen.getMusicEnabled());
    setRunning(true);
  }


  public final void returnToGame() {
    if (MenuDriver.selectedIndex != previousIndex) {
      MenuDriver.focusIndex = previousIndex;
    }

    // Restores focus to previousIndex, then persists the unlock flags and lives.
    saveData();
    selectedIndex = -1;
  }


  /**
   * Choice 0 sends the SMS for selectedItem (state 1); choice 1 shows the Q币 page (state 6),
   * whose answer comes from the network client, not the SMS billing.
   */
  public final void startPayment(int choice) {
    if (choice == 0) {
      paymentScreen.enterState(1);
    } else if (choice == 1) {
      // Sets the popup's submit state with its progress text before the payment screen switches to
      // state 6.
      paymentPopup.setSubmitState(0, "Q币支付中...");
      paymentScreen.enterState(6);
    }
  }


  public final void closePayment() {
    paymentScreen.enterState(0);
  }


  public final void onPaymentDone() {
    total = 1;
    // handleAction(1) runs before the screen moves to state 2.
    paymentScreen.handleAction(1);
    paymentScreen.enterState(2);
  }


  public final void showScreen(int index) {
    // A repeated index is ignored, so the field changes only on a real switch.
    if (selectedIndex == index) {
      return;
    }
    selectedIndex = index;
  }

  public static void openUrl(String url, boolean exit) {
    try {
      // An Exception from platformRequest is swallowed. notifyDestroyed runs either way, whatever
      // the value of exit.
      DCWall2.getInstance().platformRequest(url);
    } catch (Exception e) {
    }

    DCWall2.getInstance().notifyDestroyed();
  }

  protected final void loadMoreGameImages() {
    try {
      if (moreGameImages[0] == null) {
        for (int i = 0; i < moreGameImages.length; ++i) {
          // i runs 0 to 9, giving "/moregame/0000.png" to "/moregame/0009.png". A failing file
          // stops the loop, and the later entries stay null.
          moreGameImages[i] = javax.microedition.lcdui.Image.createImage("/moregame/000" + i + ".png");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Every call restarts the showcase at slide 1.
    slideIndex = 1;
  }

  /**
   * Paints one showcase frame and then acts on command. The trail, grid reveal and banner all move
   * by one step per call.
   */
  protected final void paintMenu(javax.microedition.lcdui.Graphics g) {
    GameScreen.stopMusic();
    fillScreen(0, g);
    g.setColor(0x666666);
    g.fillRect(0, 0, screenWidth, 22);
    g.fillRect(0, screenHeight - 22, screenWidth, 22);
    g.setColor(0x333333);
    g.fillRect(1, 1, screenWidth - 2, 20);
    g.fillRect(1, screenHeight - 22 + 1, screenWidth - 2, 20);
    Image bannerImage = moreGameImages[9];
    int viewWidth = screenWidth;
    int bannerTop = 5;
    int bannerLeft = 0;
    Image bannerCopy = bannerImage;
    Graphics bannerGraphics = g;
    GameScreen3 self = this;
    // Clips to a band starting at y 5 so the banner cannot spill. The full clip is restored after
    // it is drawn.
    bannerGraphics.setClip(0, 5, viewWidth, bannerCopy.getHeight());
    bannerGraphics.setColor(0xffffff);
    bannerGraphics.drawImage(bannerCopy, self.bannerX, 5, 20);
    self.bannerX--;
    // Wraps once the image is wholly off the left edge, restarting at x 320.
    if (self.bannerX < -bannerCopy.getWidth()) {
      self.bannerX = screenWidth;
    }

    bannerGraphics.setClip(0, 0, screenWidth, screenHeight);
    // Counter values 1 to 4 draw the top half of image 2 and 5 to 11 the bottom half, then it
    // resets: an 11-frame blink.
    ++frameCounter;
    if (frameCounter < 5) {
      g.drawRegion(moreGameImages[2], 0, 0, moreGameImages[2].getWidth(), moreGameImages[2].getHeight() / 2, 0, 4, screenHeight - 4, 36);
    } else {
      g.drawRegion(moreGameImages[2], 0, moreGameImages[2].getHeight() / 2, moreGameImages[2].getWidth(), moreGameImages[2].getHeight() / 2, 0, 4, screenHeight - 4, 36);
    }

    if (frameCounter > 10) {
      frameCounter = 0;
    }

    // Shows the right half of image 7 when exitFlag is set and the left half otherwise, anchored
    // bottom-right (40).
    g.drawRegion(moreGameImages[7], exitFlag ? moreGameImages[7].getWidth() / 2 : 0, 0, moreGameImages[7].getWidth() / 2, moreGameImages[7].getHeight(), 0, screenWidth - 4, screenHeight - 4, 40);
    // At height 240: titleY = 22 + 15 = 37 and iconY = 37 + 18 + 15 = 70.
    int titleY = 22 + (screenHeight > 320 ? 150 : (screenHeight > 220 ? 15 : 5));
    drawOutlinedText(g, slideIndex == 1 ? "画个圈圈诅咒你" : (slideIndex == 2 ? "蜡笔小新-动感超人篇" : (slideIndex == 3 ? "是男人就盖100层" : "")), screenWidth / 2, titleY, 17, 0xFFFFFF, 0xFF0000);
    int iconY = titleY + 18 + (screenHeight > 320 ? 150 : (screenHeight > 220 ? 15 : 5));
    javax.microedition.lcdui.Image iconImage = null;
    if (screenHeight > 160) {
      // Slides 1 to 3 map to images 4 to 6.
      iconImage = moreGameImages[4 + slideIndex - 1];
      g.drawImage(iconImage, screenWidth / 2, iconY, 17);
      g.setColor(0);

      // Black cells over the icon shrink diagonally: the size is idx + idy + 16 - animOffset + 3,
      // clamped to 16 and centered. Cell (0,0) is gone after animOffset 19 and cell (7,3) after
      // 29.
      for (int idx = 0; idx < gridCols; ++idx) {
        for (int idy = 0; idy < gridRows; ++idy) {
          int drawW = idx + idy + cellWidth - animOffset + 3;
          int drawH = idx + idy + cellHeight - animOffset + 3;
          if (drawW >= 0 && drawH >= 0) {
            if (drawW > cellWidth) {
              drawW = cellWidth;
            }

            if (drawH > cellHeight) {
              drawH = cellHeight;
            }

            g.fillRect((screenWidth - iconImage.getWidth()) / 2 + idx * cellWidth + (cellWidth - drawW >> 1), iconY + idy * cellHeight + (cellHeight - drawH >> 1), drawW, drawH);
          }
        }
      }

      // At width 320 the offset grows 1 per frame, so the reveal takes about 30 frames.
      if (screenWidth > 208) {
        ++animOffset;
      } else {
        animOffset += 2;
      }

      int trailLen;
      // Built once. All 16 points start at the box's top-left corner, heading down.
      if (trailPoints == null) {
        trailPoints = new int[16][2];
        stepX = 0;
        stepY = 2;
        boxLeft = (screenWidth - iconImage.getWidth()) / 2 - 3;
        boxTop = iconY - 3;
        boxRight = (screenWidth + iconImage.getWidth()) / 2;
        boxBottom = iconY + iconImage.getHeight();

        for (trailLen = 0; trailLen < trailPoints.length; ++trailLen) {
          trailPoints[trailLen][0] = (screenWidth - iconImage.getWidth()) / 2 - 3;
          trailPoints[trailLen][1] = iconY - 3;
        }
      }

      // Runs once per frame.
      for (trailLen = 0; trailLen < 1; ++trailLen) {
        // Corner rules for the head: near the top-left it goes down, and on the top edge it goes
        // left. The next pair turns it right along the bottom and up the right side.
        if (trailPoints[0][0] < boxLeft + 2 && trailPoints[0][1] < boxTop + 10) {
          stepX = 0;
          stepY = 2;
        } else if (trailPoints[0][1] <= boxTop && trailPoints[0][0] < boxRight + 10) {
          stepX = -2;
          stepY = 0;
        }

        if (trailPoints[0][0] >= boxRight && trailPoints[0][1] > boxBottom - 10) {
          stepX = 0;
          stepY = -2;
        } else if (trailPoints[0][1] >= boxBottom && trailPoints[0][0] > boxLeft - 10) {
          stepX = 2;
          stepY = 0;
        }

        trailPoints[0][0] += stepX;
        trailPoints[0][1] += stepY;

        int idy;
        // Each point takes its predecessor's place, so the tail lags the head by 15 steps.
        for (idy = trailPoints.length - 1; idy >= 1; --idy) {
          trailPoints[idy][0] = trailPoints[idy - 1][0];
          trailPoints[idy][1] = trailPoints[idy - 1][1];
        }

        // The solid border grows behind the tail: part of the left side, then the full left plus
        // part of the bottom, then the right side, then the top. This completes one lap.
        if (trailPoints[trailPoints.length - 1][0] == boxLeft) {
          g.setColor(0xff6633);
          g.fillRect(boxLeft, boxTop, 2, trailPoints[trailPoints.length - 1][1] - boxTop);
        } else if (trailPoints[trailPoints.length - 1][1] == boxBottom + 1) {
          g.setColor(0xff6633);
          g.fillRect(boxLeft, boxTop, 2, boxBottom + 1 - boxTop);
          g.fillRect(boxLeft, boxBottom + 1, trailPoints[trailPoints.length - 1][0] - boxLeft, 2);
        } else if (trailPoints[trailPoints.length - 1][0] == boxRight + 1) {
          g.setColor(0xff6633);
          g.fillRect(boxLeft, boxTop, 2, boxBottom + 1 - boxTop);
          g.fillRect(boxLeft, boxBottom + 1, boxRight + 3 - boxLeft, 2);
          g.fillRect(boxRight + 1, trailPoints[trailPoints.length - 1][1], 2, boxBottom + 1 - trailPoints[trailPoints.length - 1][1]);
        } else if (trailPoints[trailPoints.length - 1][1] == boxTop) {
          g.setColor(0xff6633);
          g.fillRect(boxLeft, boxTop, 2, boxBottom + 1 - boxTop);
          g.fillRect(boxLeft, boxBottom + 1, boxRight + 3 - boxLeft, 2);
          g.fillRect(boxRight + 1, boxTop, 2, boxBottom + 1 - boxTop);
          g.fillRect(trailPoints[trailPoints.length - 1][0], boxTop, boxRight + 3 - trailPoints[trailPoints.length - 1][0], 2);
        }

        for (idy = 0; idy < trailPoints.length; ++idy) {
          // Adds to green only. Head idy 0 gets 8 * 19 = 152, giving 0xFFFE33, and the last point
          // gets 0, staying 0xFF6633: yellow fading to orange.
          g.setColor(0xff6633 + ((trailPoints.length - idy) / 2) * 19 * 256);
          g.fillRect(trailPoints[idy][0], trailPoints[idy][1], 2, 2);
        }

        // Draws a white double frame while the head runs along the first 2 to 20 px of the top
        // edge.
        if (trailPoints[0][0] >= boxLeft + 2 && trailPoints[0][0] <= boxLeft + 20 && trailPoints[0][1] < boxTop + 10) {
          g.setColor(0xFFFFFF);
          g.drawRect((screenWidth - iconImage.getWidth()) / 2 - 2, iconY - 2, iconImage.getWidth() + 1 + 2, iconImage.getHeight() + 1 + 2);
          g.drawRect((screenWidth - iconImage.getWidth()) / 2 - 3, iconY - 3, iconImage.getWidth() + 5, iconImage.getHeight() + 5);
        }

        // When the head returns to the top-left, the slide advances (3 wraps to 1) and the reveal
        // restarts.
        if (trailPoints[0][0] == boxLeft + 2 && trailPoints[0][1] < boxTop + 10) {
          slideIndex = slideIndex == 3 ? 1 : (slideIndex + 1);
          animOffset = 0;
        }
      }

      g.setColor(0xFFFFFF);
      // Indicator bar: three 17x8 cells 18 px apart, with the active one red and marked by image
      // 8.
      g.fillRect(boxLeft + 2, boxBottom - 10, 56, 10);
      Image stripImage = moreGameImages[3];

      for (int i = 0; i < 3; ++i) {
        if (slideIndex - 1 == i) {
          g.setColor(0xFF0000);
        } else {
          g.setColor(0x333333);
        }

        g.fillRect(boxLeft + i * 18 + 4, boxBottom - 9, 17, 8);
        if (slideIndex - 1 == i) {
          g.drawImage(moreGameImages[8], boxLeft + i * 18 + 10, boxBottom - 9, 36);
        }

        int clipX = boxLeft + i * 18 + 10;
        int clipY = boxBottom - 7;
        int spriteH = 20;
        int spriteW = 5;
        int srcW = 4;
        int srcX = 0;
        int shift = i << 2;
        int targetY = clipY;
        int targetX = clipX;
        Image stripGraphics_image = stripImage;
        Graphics stripGraphics = g;
        // A 4x5 clip with the image shifted left by i*4 shows the i-th 4 px slice of image 3 in
        // cell i.
        g.setClip(targetX, targetY, 4, 5);
        stripGraphics.drawImage(stripGraphics_image, targetX - shift, targetY, 20);
        stripGraphics.setClip(0, 0, screenWidth, screenHeight);
      }

      g.setColor(0xFFFFFF);
      g.drawRect((screenWidth - iconImage.getWidth()) / 2 - 1, iconY - 1, iconImage.getWidth() + 1, iconImage.getHeight() + 1);
      g.drawRect((screenWidth - iconImage.getWidth()) / 2 - 4, iconY - 4, iconImage.getWidth() + 7, iconImage.getHeight() + 7);
      // Arrows sit 20 px outside the icon on each side, vertically centered on it.
      paintScrollingBanner(g, (screenWidth - iconImage.getWidth()) / 2 - 20, (screenWidth + iconImage.getWidth()) / 2 + 20, iconY + iconImage.getHeight() / 2, 6, 10);
      // Moves iconY below the icon plus 15 px, where the slogans start.
      iconY = iconY + moreGameImages[4].getHeight() + 15;
    } else {
      // Branch for heights of 160 or less: no icon, only three slices of image 3 near the bottom,
      // one chosen by slideIndex.
      g.drawRegion(moreGameImages[3], 20, 0, 4, 5, 0, screenWidth >> 1, screenHeight - 25 - 2, 33);
      g.drawRegion(moreGameImages[3], 8, 0, 4, 5, 0, (screenWidth >> 1) + 8, screenHeight - 25 - 2, 33);
      g.drawRegion(moreGameImages[3], 4 * (slideIndex - 1), 0, 4, 5, 0, (screenWidth >> 1) - 8, screenHeight - 25 - 2, 33);
      paintScrollingBanner(g, (screenWidth - 15) / 2 - 20, (screenWidth + 15) / 2 + 20, screenHeight - 25, 36, 40);
    }

    for (int i = 0; i < 3; ++i) {
      // Each of the three slogan lines is 23 px below the previous one.
      drawOutlinedText(g, slogans[slideIndex - 1][i], screenWidth / 2, iconY, 17, 0xFFFFFF, 0x006699);
      iconY = iconY + 18 + 5;
    }

    switch (command) {
      case -7:
        if (exitFlag) { //如果跳出页面，则退出
          // A -7 code with exitFlag set ends the MIDlet. Otherwise the page is left and the images
          // are released, so loadMoreGameImages reloads them next time.
          AppMidlet.getInstance().notifyDestroyed();
          return;
        } else {
          unlockedFifth = false;
          paused = false;
          GameScreen.resumeMusic();
          for (int i = 0; i < moreGameImages.length; i++) {   //release the images
            moreGameImages[i] = null;
          }

          return;
        }
      case -6:
        // Reads the application property "Tj" + slide, for example "Tj2Url" on slide 2, then
        // openUrl ends the MIDlet.
        openUrl(AppMidlet.getInstance().getAppProperty("Tj" + slideIndex + "Url"), exitFlag);
        return;
      case -5:
      // 53 is Canvas.KEY_NUM5.
      case 53:
        openUrl(AppMidlet.getInstance().getAppProperty("Tj" + slideIndex + "Url"), exitFlag);
        break;
      case -4:
      case -2:
      case 54:
      case 56:
        // Next slide, wrapping 3 to 1, for codes -4 and -2 and keys 6 and 8. The trail head and
        // the reveal restart from the top-left.
        slideIndex = slideIndex == 3 ? 1 : slideIndex + 1;
        if (screenHeight > 160) {
          trailPoints[0][0] = (screenWidth - iconImage.getWidth()) / 2 - 3;
          trailPoints[0][1] = boxTop;
          stepX = 0;
          stepY = 2;
          animOffset = 0;
        }
        break;
      case -3:
      case -1:
      case 50:
      case 52:
        // Previous slide, wrapping 1 to 3, for codes -3 and -1 and keys 2 and 4.
        slideIndex = slideIndex == 1 ? 3 : (slideIndex - 1);
        if (screenHeight > 160) {
          trailPoints[0][0] = (screenWidth - iconImage.getWidth()) / 2 - 3;
          trailPoints[0][1] = boxTop;
          stepX = 0;
          stepY = 2;
          animOffset = 0;
        }
        break;
      default:
        break;
    }


  }

  /**
   * Draws image 0 at the left and a 180°-rotated copy (transform 3) at the right. The last two
   * parameters are their anchors. Both move apart and back by scrollX.
   */
  private void paintScrollingBanner(javax.microedition.lcdui.Graphics g, int leftOffset, int rightOffset, int bannerTop, int textXAnchorLeft, int textXAnchorRight) {
    g.drawImage(moreGameImages[0], leftOffset - scrollX, bannerTop, textXAnchorLeft);
    g.drawRegion(moreGameImages[0], 0, 0, moreGameImages[0].getWidth(), moreGameImages[0].getHeight(), 3, rightOffset + scrollX, bannerTop, textXAnchorRight);
    scrollX += scrollDir;
    // scrollX runs 1 to 5, flips, falls back to 0 and flips again: a 10-frame bounce.
    if (scrollX >= 5 || scrollX <= 0) {
      scrollDir = -scrollDir;
    }

  }

}
