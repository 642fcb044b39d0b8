/*
 * Shows a trial or nag screen configured by properties 10 (link, or "nolink"), 11 (timeout in
 * seconds) and 12 (launch limit). The constructor bumps a launch counter persisted in record store
 * "pc" and starts on page 1 once the count passes the limit. update builds three MenuList pages,
 * and getValue reads the selected cell on the current page. Ids 1 and 5 start the timer and return
 * 4, 24 opens the link and exits, and 6 exits. setState adds elapsed time and, after the timeout,
 * switches to page 1 and sends event 5. Without property 10 the screen is disabled and reports
 * mode 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NagScreen implements Runnable, Widget {
    /**
     * The page shown last; comparing it with pages[page] detects a page change.
     */
    private Renderer current;
    private Renderer[] pages;
    private String link;
    /**
     * Page 0 is the start, 1 comes after the limit or timeout, and 2 comes from option 4.
     */
    private int page = 0;
    /**
     * elapsed and timeout are in milliseconds, because the timeout property is given in seconds
     * and multiplied by 1000.
     */
    private int elapsed;
    private int timeout;
    private boolean timing;
    private int launchCount;
    private int launchLimit;
    private boolean hasLink;
    private boolean enabled;
    private boolean exiting;

    public NagScreen() {
        this.link = GameScreen.getProperty(10);
        this.enabled = this.link != null;
        this.hasLink = !"nolink".equals(this.link);
        String property = GameScreen.getProperty(11);
        if (property != null) {
            // A non-numeric value throws out of the constructor.
            this.timeout = Integer.parseInt(property) * 1000;
        }
        String property2 = GameScreen.getProperty(12);
        if (property2 != null) {
            this.launchLimit = Integer.parseInt(property2);
            if (this.launchLimit != 0) {
                // Persisted launch counter.
                byte[] readRecord = GameScreen.readRecord("pc");
                if (readRecord != null) {
                    // The count is stored in one signed byte, so after 127 launches the next read
                    // gives -128.
                    this.launchCount = readRecord[0];
                } else {
                    readRecord = new byte[1];
                }
                this.launchCount++;
                readRecord[0] = (byte) this.launchCount;
                // Mode 1 writes even when records are locked.
                GameScreen.saveRecord("pc", readRecord, 1);
                if (this.launchCount > this.launchLimit) {
                    this.page = 1;
                }
            }
        }
    }

    public final boolean isOptionSet(int i) {
        if (!this.enabled) {
            return false;
        }
        // Option 2 locks record writes and chooses page 1 or 0 by launch count. Option 4 stops the
        // timer and shows page 2.
        if (i == 2) {
            GameScreen.lockRecords(false);
            if (this.launchCount > this.launchLimit) {
                this.page = 1;
            } else {
                this.page = 0;
            }
            return true;
        } else if (i != 4) {
            return false;
        } else {
            this.timing = false;
            this.page = 2;
            return true;
        }
    }

    public final int getValue(int i) {
        if (!this.enabled) {
            return 2;
        }
        if (this.exiting) {
            return 0;
        }
        int i2 = 0;
        if (this.pages == null) {
            update();
        }
        // When the page has changed, the new page is cleared and this call ignores input.
        if (this.current == null || this.current != this.pages[this.page]) {
            this.current = this.pages[this.page];
            this.current.clear();
        } else {
            int[] cells = this.current.getCells(i);
            if (cells != null) {
                if (cells[1] == 1) {
                    this.timing = true;
                    i2 = 4;
                } else if (cells[1] == 24) {
                    AppMidlet.openLink(this.link);
                    this.exiting = true;
                } else if (cells[1] == 5) {
                    this.timing = true;
                    i2 = 4;
                } else if (cells[1] == 6) {
                    this.exiting = true;
                }
            }
        }
        // A result of 4 resets to page 0 and drops the pages, so the next call rebuilds them
        // through update.
        if (i2 != 0) {
            this.page = 0;
            GameScreen.clearSoftKeys();
            this.current = null;
            this.pages = null;
        }
        // Later calls return 0 early, so the destroy is attempted only once.
        if (this.exiting) {
            try {
                AppMidlet.getInstance().destroyApp(false);
            } catch (Exception e) {
            }
        }
        return i2;
    }

    public final void paint(Graphics graphics) {
        if (!this.enabled) {
            return;
        }
        if (this.current != null) {
            this.current.paint(graphics, 0, 0);
        }
    }

    public final void setPosition(int i, int i2) {
        if (!this.enabled || this.exiting) {
            return;
        }
        if (this.current != null) {
            this.current.setCell(i, i2);
        }
    }

    public final void run() {
    }

    public final void update() {
        String string = GameScreen.getString(132);
        String string1;
        if (this.launchLimit > 0) {
            // The remaining-launch count is limit minus count plus one; a limit of 5 with count 3
            // shows "3". The "\\n" joins are a backslash-n pair, not a newline character.
            string = new StringBuffer().append(string).append("\\n").append(GameScreen.formatMessage(GameScreen.getString(133), new String[]{new StringBuffer().append("").append((this.launchLimit - this.launchCount) + 1).toString()})).toString();
            if (this.launchCount > this.launchLimit) {
                string1 = GameScreen.getString(134);
            } else {
                string1 = GameScreen.getString(135);
            }
        } else {
            string1 = GameScreen.getString(135);
        }
        String string2;
        String string3;
        if (this.hasLink) {
            // Registers soft key 24 with label string 136 and priority 0.
            GameScreen.putResource(24, 136, null, 0);
            string2 = new StringBuffer().append(string1).append("\\n").append(GameScreen.getString(39)).toString();
            string3 = GameScreen.getString(45);
        } else {
            string3 = GameScreen.getString(137);
            string2 = new StringBuffer().append(string1).append("\\n").append(string3).toString();
        }
        this.pages = new Renderer[3];
        String title = GameScreen.getString(138);
        this.pages[0] = new MenuList();
        this.pages[0].setRegion(1, 2, 0);
        this.pages[0].addItem(title, null, 1);
        this.pages[0].addButton(1, 1, string, null, 0);
        this.pages[0].setSize(1, 0);
        // Pages are sized to the 320 by 240 screen.
        this.pages[0].moveTo(320, 240);
        this.pages[1] = new MenuList();
        this.pages[1].setRegion(1, 2, 0);
        this.pages[1].addItem(title, null, 1);
        this.pages[1].addButton(1, 1, string2, null, 0);
        if (this.hasLink) {
            this.pages[1].setSize(24, 0);
        }
        this.pages[1].setSize(6, 1);
        this.pages[1].moveTo(320, 240);
        this.pages[2] = new MenuList();
        this.pages[2].setRegion(1, 2, 0);
        this.pages[2].addItem(title, null, 1);
        this.pages[2].addButton(1, 1, string3, null, 0);
        if (this.hasLink) {
            this.pages[2].setSize(24, 0);
        }
        // In getValue, id 6 exits and id 5 restarts the timer, so after the limit page 2 offers
        // only the exit.
        if (this.launchCount > this.launchLimit) {
            this.pages[2].setSize(6, 1);
        } else {
            this.pages[2].setSize(5, 1);
        }
        this.pages[2].moveTo(320, 240);
    }

    public final void setState(int i) {
        // i is the time passed since the last call; with timeout 30000 and steps of 100, the
        // switch happens when elapsed reaches 30100.
        if (!this.timing || this.timeout == 0) {
            return;
        }
        this.elapsed += i;
        if (this.elapsed > this.timeout) {
            this.page = 1;
            this.timing = false;
            AppMidlet.getInstance().sendEvent(5);
        }
    }

    public final String getLabel() {
        if (!this.enabled) {
            return null;
        }
        return GameScreen.getString(44);
    }

    public final int getMode() {
        // 4 while enabled, 2 otherwise, matching getValue's disabled result.
        return this.enabled ? 4 : 2;
    }
}
