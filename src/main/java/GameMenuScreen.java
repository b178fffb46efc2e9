/*
 * Drives an in-game menu as a small state machine whose screens are pages of a fixed widget grid.
 * The constructor builds every page once. update turns key presses, held keys, taps, held touches
 * and swipes into numbered step types and passes each one to runStateStep. runStateStep calls
 * handleStateAction for the current state, then applies any transition a handler queued through
 * requestState. When a state is entered, its handler picks a page with setActivePage, sets the
 * focus and calls commitWidgets, so the touch rectangles, numbered by grid slot, match what render
 * draws.
 */
import javax.microedition.lcdui.Graphics;

public final class GameMenuScreen {
    /**
     * Indexed by a menu item id in addMenuItem to pick that item's text id; the constructor adds
     * ids 6, 7, 2, 4 and 5.
     */
    private static final int[] stringIds = new int[]{0, 2, 5, 4, 3, 7, 1, 38, 15, 33, -1, 16, 17, 41, 45, 47};
    /**
     * Position of the focused item counted from slot 8, so its grid slot is selectedIndex + 8.
     */
    private int selectedIndex;
    /**
     * Length of the unbroken run of items from slot 8 on the current page, set by setActivePage;
     * selectNext and selectPrevious wrap within it.
     */
    private int itemCount;
    /**
     * Main-list focus kept across visits: written after any confirm in state 10 and restored when
     * state 10 is entered, 0 on the first visit.
     */
    private int savedIndex;
    /**
     * Target of the latest requestState; only read while changePending is set.
     */
    private int nextState;
    private int currentPage;
    /**
     * Value drawn at the screen centre by render in state 25, set by setHighlight.
     */
    private int highlightX;
    /**
     * Progress counters for patternB, patternA and patternC: each is the number of codes matched
     * in a row, reset to 0 on a wrong code or once its pattern completes.
     */
    private int repeatCountB;
    private int repeatCountA;
    private int repeatCountC;
    /**
     * Key-repeat countdown lowered by dt each update: set to 750 on a first press and to 150
     * between repeats while held.
     */
    private int timer;
    private ScrollText panelA;
    /**
     * Grid indexed [page][slot]. Slots 2 and 3 hold the left and right soft keys, 4 and 5 a scroll
     * panel's labels, 8 to 17 list items and 18 multi-line text; slot numbers double as touch
     * rectangle ids.
     */
    private SceneItem[][] widgets = new SceneItem[19][26];
    /**
     * Set by requestState and cleared by runStateStep when the queued state is applied.
     */
    private boolean changePending = false;
    private int screenWidth;
    private int screenHeight;
    private BitmapFont normalFont;
    private BitmapFont focusFont;
    private ScrollText panelC;
    private ScrollText panelB;
    /**
     * Current state id, starting at -1.
     */
    private int state;

    /**
     * Returns the id that addMenuItem or addWidget stored on the focused item; states 10 and 21
     * switch on it. The slot must hold a widget.
     */
    private int getCurrentAction() {
        return this.widgets[this.currentPage][this.selectedIndex + 8].id;
    }

    /**
     * Text id 35 when sound is off, otherwise 33 with music on and 34 without.
     */
    private static String getStatusText() {
        return QbloxCanvas.getInstance().isSoundOff() ? QbloxCanvas.getText(35) : (QbloxCanvas.getInstance().isMusicOn() ? QbloxCanvas.getText(33) : QbloxCanvas.getText(34));
    }

    /**
     * A handler may call runStateStep itself, as step 12 does to confirm, so a transition can
     * already be applied inside that nested call and the outer loop then finds nothing pending.
     */
    private void runStateStep(int stepType, int param) {
        this.handleStateAction(this.state, stepType, param);

        // Apply queued state changes: leave the old state (step 1), then enter the new one (step 0).
        for (int override = 0; this.changePending; override = override > 20 ? override : ++override) {
            this.handleStateAction(this.state, 1, param);
            this.state = this.nextState;
            this.changePending = false;
            this.handleStateAction(this.state, 0, param);
        }
    }

    /**
     * States: -1 idle, 10 main list on page 6, 11 and 14 text prompts on page 9, 21 list on page
     * 16, 22 to 24 scrolling blocks on pages 2, 7 and 8, and 25 highlight on page 17.
     */
    private void handleStateAction(int stateId, int stepType, int param) {
        // Step types: 0 enter, 1 leave, 2 tick with dt, 3 onBack, 5 and 6 from keys 264 and 16400
        // or their repeats, 7 and 8 from keys 1056 and 4160, 9 from key 2 or a tap on slot 3, 10
        // from keys 1 and 2052 or a tap on slot 2, 12 a tap on a list item, 15 setHighlight. Any
        // step without a case in the current state is ignored.
        switch(stateId) {
            case -1:
                switch(stepType) {
                    case 3:
                        // Step 3 comes only from onBack; while idle it opens the main list.
                        this.requestState(10);
                        break;
                    case 15:
                        // Step 15 is sent only by setHighlight, and only this state reacts to it.
                        this.requestState(25);
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                switch(stepType) {
                    case 0:
                        // Reopens the list with focus on the item last confirmed.
                        this.setActivePage(6);
                        this.selectWidget(this.savedIndex);
                        this.commitWidgets();
                        break;
                    case 5:
                        this.selectPrevious();
                        break;
                    case 6:
                        this.selectNext();
                        break;
                    case 9:
                        this.requestState(11);
                        break;
                    case 10:
                        // Item ids from the constructor: 2 enters scroll state 22, 4 state 23, 5
                        // the settings list 21, 6 resumes and goes idle, 7 the prompt of state 14.
                        switch(this.getCurrentAction()) {
                            case 2:
                                this.requestState(22);
                                break;
                            case 4:
                                this.requestState(23);
                                break;
                            case 5:
                                this.requestState(21);
                                break;
                            case 6:
                                QbloxCanvas.getInstance().resume();
                                this.requestState(-1);
                                break;
                            case 7:
                                this.requestState(14);
                                break;
                            default:
                                break;
                        }

                        // Saved on every confirm, including ids without a case, so returning here
                        // focuses the same item.
                        this.savedIndex = this.selectedIndex;
                        break;
                    case 12:
                        // param is the tapped item's position from slot 8. Tapping the focused
                        // item confirms it by re-entering with step 10; tapping another only moves
                        // focus. Example: with focus 1, tapping 1 runs its action, tapping 3
                        // focuses slot 11.
                        if (this.selectedIndex == param) {
                            this.runStateStep(10, 1);
                            break;
                        }
                        this.selectWidget(param);
                        break;
                    default:
                        break;
                }
                break;
            case 11:
                switch(stepType) {
                    case 0: {
                        this.setActivePage(9);
                        // Leaves 10 pixels on each side: on a 240-wide screen, lines wrap at 220.
                        int wrapWidth = this.screenWidth - 20;
                        String[] lines = Util.wrapText(QbloxCanvas.getText(36), wrapWidth, this.normalFont);
                        // Page 9 is shared with state 14, so slot 18 is rewritten on every entry.
                        this.widgets[9][18].setLines(lines);
                        this.commitWidgets();
                        break;
                    }
                    case 9:
                        // Step 9 opens the pause screen and returns to the list; step 10 shows the
                        // menu and leaves this screen idle.
                        QbloxCanvas.getInstance().openPauseScreen();
                        this.requestState(10);
                        break;
                    case 10:
                        QbloxCanvas.getInstance().showMenu();
                        this.requestState(-1);
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                switch(stepType) {
                    case 0: {
                        this.setActivePage(9);
                        int wrapWidth = this.screenWidth - 20;
                        String[] lines = Util.wrapText(QbloxCanvas.getText(27), wrapWidth, this.normalFont);
                        this.widgets[9][18].setLines(lines);
                        this.commitWidgets();
                        break;
                    }
                    case 9:
                        this.requestState(10);
                        break;
                    case 10:
                        // Confirming restarts and goes idle; step 9 returns to the list without
                        // restarting.
                        QbloxCanvas.getInstance().restart();
                        this.requestState(-1);
                        break;
                    default:
                        break;
                }
                break;
            case 21:
                switch(stepType) {
                    case 0:
                        this.setActivePage(16);
                        // Focus starts on the first item on each entry; both labels are then
                        // rewritten so they show the current sound mode and volume.
                        this.selectWidget(0);
                        this.commitWidgets();
                        this.widgets[16][8].setText(getStatusText());
                        // Volume label is the number followed by a percent sign: 50 gives 50%.
                        this.widgets[16][9].setText(String.valueOf(String.valueOf((new StringBuffer()).append(SoundManager.instance.volume).append("%"))));
                        break;
                    case 3:
                        this.requestState(10);
                        break;
                    case 5:
                        this.selectPrevious();
                        break;
                    case 6:
                        this.selectNext();
                        break;
                    case 9:
                        this.requestState(10);
                        break;
                    case 10:
                        switch(this.getCurrentAction()) {
                            case 9:
                                // Each confirm advances the setting, then rewrites its label so
                                // the list shows the new value.
                                QbloxCanvas.getInstance().cycleSoundMode();
                                this.widgets[16][8].setText(getStatusText());
                                break;
                            case 10:
                                QbloxCanvas.cycleVolume();
                                this.widgets[16][9].setText(String.valueOf(String.valueOf((new StringBuffer()).append(SoundManager.instance.volume).append("%"))));
                                break;
                            default:
                                break;
                        }
                        break;
                    case 12:
                        if (this.selectedIndex == param) {
                            this.runStateStep(10, 1);
                            break;
                        }
                        this.selectWidget(param);
                        break;
                    default:
                        break;
                }
                break;
            case 22:
                switch(stepType) {
                    case 0:
                        // Scroll states have no list items, so steps 5 and 6 scroll the panel
                        // instead of moving focus.
                        this.setActivePage(2);
                        this.commitWidgets();
                        break;
                    case 5:
                        this.panelA.scrollUp();
                        break;
                    case 6:
                        this.panelA.scrollDown();
                        break;
                    case 9:
                        this.requestState(10);
                        break;
                    default:
                        break;
                }
                break;
            case 23:
                switch(stepType) {
                    case 0:
                        this.setActivePage(7);
                        this.commitWidgets();
                        break;
                    case 5:
                        this.panelC.scrollUp();
                        break;
                    case 6:
                        this.panelC.scrollDown();
                        break;
                    case 9:
                        this.requestState(10);
                        break;
                    case 10:
                        // Confirm moves on to state 24, whose steps 9 and 10 both come back here.
                        this.requestState(24);
                        break;
                    default:
                        break;
                }
                break;
            case 24:
                switch(stepType) {
                    case 0:
                        this.setActivePage(8);
                        this.commitWidgets();
                        break;
                    case 5:
                        this.panelB.scrollUp();
                        break;
                    case 6:
                        this.panelB.scrollDown();
                        break;
                    case 9:
                    case 10:
                        this.requestState(23);
                        break;
                    default:
                        break;
                }
                break;
            case 25:
                switch(stepType) {
                    case 0:
                        this.setActivePage(17);
                        this.commitWidgets();
                        break;
                    case 10:
                        // Only step 10 leaves this state; onBack has no effect here.
                        QbloxCanvas.getInstance().closeResults();
                        this.requestState(-1);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Appends to the first free slot from 8 to 17 on page 16, centred horizontally at y 0 until
     * layoutWidgets places it; with all ten slots taken, the item is dropped.
     */
    private void addWidget(int id, String label) {
        for(int idx = 8; idx <= 17; ++idx) {
            if (this.widgets[16][idx] == null) {
                this.widgets[16][idx] = SceneItem.createText(label, this.normalFont, this.screenWidth / 2, 0, 17);
                this.widgets[16][idx].id = id;
                break;
            }
        }
    }

    /**
     * Paints non-null slots in slot order, so higher slots draw over lower ones.
     */
    private void drawWidgets(Graphics g, int page) {
        for(int i = 0; i < this.widgets[page].length; ++i) {
            if (this.widgets[page][i] != null) {
                this.widgets[page][i].paint(g);
            }
        }
    }

    private void selectNext() {
        // Wraps past the last item: with 5 items, 4 goes to 0.
        int next = this.selectedIndex + 1;
        this.selectWidget(next > this.itemCount - 1 ? 0 : next);
    }

    private void setSoftKeys(int pageIdx, int leftKey, int rightKey) {
        String text;
        // -1 leaves that slot as it was. The left key sits 5 pixels in from the bottom-left corner
        // in slot 2, the right key from the bottom-right in slot 3.
        if (leftKey != -1) {
            text = QbloxCanvas.getString(160, leftKey);
            this.widgets[pageIdx][2] = SceneItem.createText(text, this.normalFont, 5, this.screenHeight - 5, 36);
        }

        if (rightKey != -1) {
            text = QbloxCanvas.getString(160, rightKey);
            this.widgets[pageIdx][3] = SceneItem.createText(text, this.normalFont, this.screenWidth - 5, this.screenHeight - 5, 40);
        }

    }

    private void selectPrevious() {
        // Wraps below 0: with 5 items, 0 goes to 4.
        int previous = this.selectedIndex - 1;
        this.selectWidget(previous < 0 ? this.itemCount - 1 : previous);
    }

    /**
     * Only queues the change; runStateStep applies it after the current handler returns, so the
     * handler finishes its own work first, as state 10 still saves savedIndex.
     */
    private void requestState(int stateId) {
        this.changePending = true;
        this.nextState = stateId;
    }

    private void commitWidgets() {
        // Clearing first stops taps from reaching the previous page's widgets; each non-null slot
        // is then registered under its slot number, which the isInRect checks in update rely on.
        QbloxCanvas.getInstance().clearRects();

        for(int i = 0; i < 26; ++i) {
            if (this.widgets[this.currentPage][i] != null) {
                QbloxCanvas.getInstance().setRect(i, this.widgets[this.currentPage][i].getBounds());
            }
        }

    }

    private void selectWidget(int selectedIdx) {
        // Restores the normal font on items from slot 8 while they exist, then focuses the chosen
        // one; selectedIdx + 8 must hold a widget on the current page.
        for(int i = 8; i < 17 && this.widgets[this.currentPage][i] != null; ++i) {
            this.widgets[this.currentPage][i].setFont(this.normalFont);
        }

        this.selectedIndex = selectedIdx;
        this.widgets[this.currentPage][this.selectedIndex + 8].setFont(this.focusFont);
    }

    private void buildOptionsPanel() {
        this.setSoftKeys(2, -1, 8);
        this.panelA = new ScrollText();
        String label1 = QbloxCanvas.getText(18);
        String label2 = QbloxCanvas.getText(20);
        // Panel text is text 20 followed directly by text 18.
        String header = String.valueOf(String.valueOf((new StringBuffer()).append(label2).append(label1)));
        this.panelA.setText(header);
        this.panelA.setHeader(QbloxCanvas.getText(5));

        for(int img = 0; img < GameConstants.rowKinds.length; ++img) {
            this.panelA.addImage(GameConstants.rowKinds[img]);
        }

        // The panel's labels go into slots 4 and 5, so commitWidgets registers them and touches
        // there scroll the panel.
        this.widgets[2][4] = this.panelA.leftLabel;
        this.widgets[2][5] = this.panelA.rightLabel;
    }

    private void addMenuItem(int id) {
        // The text comes through stringIds, while the id itself is kept on the widget for
        // getCurrentAction.
        String label = QbloxCanvas.getText(stringIds[id]);

        // Fills the first free list slot on page 6, so items keep the order of the calls.
        for(int i = 8; i <= 17; ++i) {
            if (this.widgets[6][i] == null) {
                this.widgets[6][i] = SceneItem.createText(label, this.normalFont, this.screenWidth / 2, 0, 17);
                this.widgets[6][i].id = id;
                break;
            }
        }

    }

    // Centers the menu items of a page vertically, 8 pixels apart.
    private void layoutWidgets(int page) {
        int activeCount = 0;

        for(int i = 8; i <= 17; ++i) {
            if (this.widgets[page][i] == null) {
                break;
            }
            ++activeCount;
        }

        int lineH = this.normalFont.lineHeight;
        // Height is n lines plus n - 1 gaps of 8; minus binds tighter than <<, so activeCount - 1
        // << 3 is (n - 1) * 8. Example: 5 items, lineHeight 12, height 320: (320 - (32 + 60)) / 2
        // = 114, giving items at 114, 134, 154, 174 and 194.
        int targetY = (this.screenHeight - ((activeCount - 1 << 3) + activeCount * lineH)) / 2;

        for(int i = 8; i <= 17 && this.widgets[page][i] != null; ++i) {
            this.widgets[page][i].setY(targetY);
            targetY += lineH + 8;
        }
    }

    private void setActivePage(int page) {
        this.currentPage = page;
        this.itemCount = 0;

        // A gap ends the count, so items after an empty slot are not reachable by selection.
        for(int current = 8; current <= 17 && this.widgets[page][current] != null; ++current) {
            ++this.itemCount;
        }

    }

    /**
     * Builds every page once: page 6 main list, pages 2, 7 and 8 scroll panels, page 9 prompt,
     * page 16 settings list and page 17 soft key. The log and stats texts are read only here, so
     * states 23 and 24 show what they held at construction.
     */
    public GameMenuScreen() {
        this.screenWidth = QbloxCanvas.getInstance().getWidth();
        this.screenHeight = QbloxCanvas.getInstance().getHeight();
        this.normalFont = ResourceLoader.instance.getFont(58);
        this.focusFont = ResourceLoader.instance.getFont(59);
        this.setSoftKeys(6, 11, 6);
        // Call order sets list order: ids 6, 7, 2, 4 and 5 fill slots 8 to 12.
        this.addMenuItem(6);
        this.addMenuItem(7);
        this.addMenuItem(2);
        this.addMenuItem(4);
        this.addMenuItem(5);
        // Layout must follow the adds because its height depends on the item count.
        this.layoutWidgets(6);
        this.buildOptionsPanel();
        this.setSoftKeys(7, 29, 8);
        this.panelC = new ScrollText();
        this.panelC.setData(GameConstants.frameSizes, GameConstants.frameSizeCount);
        this.panelC.setHeader(QbloxCanvas.getText(3));
        this.panelC.setText(QbloxCanvas.getInstance().buildLog());
        this.widgets[7][4] = this.panelC.leftLabel;
        this.widgets[7][5] = this.panelC.rightLabel;
        this.setSoftKeys(8, -1, 8);
        this.panelB = new ScrollText();
        this.panelB.setHeader(QbloxCanvas.getText(30));
        this.panelB.setText(QbloxCanvas.getInstance().getStatsText());
        this.widgets[8][4] = this.panelB.leftLabel;
        this.widgets[8][5] = this.panelB.rightLabel;
        this.setSoftKeys(9, 9, 10);
        String[] lines = new String[]{""};
        // Placeholder until state 11 or 14 fills it on entry.
        this.widgets[9][18] = SceneItem.createLines(lines, this.normalFont, this.screenWidth / 2, this.screenHeight / 2, 17);
        this.setSoftKeys(16, 11, 8);
        this.addWidget(9, getStatusText());
        this.addWidget(10, String.valueOf(String.valueOf((new StringBuffer()).append(SoundManager.instance.volume).append("%"))));
        this.layoutWidgets(16);
        this.setSoftKeys(17, 11, -1);
        // State -1 has no case for step 0, so nothing happens until onBack or setHighlight moves
        // the state.
        this.state = -1;
        this.runStateStep(0, 0);
    }

    /**
     * The idle state opens the main list, the settings list returns to it, and other states ignore
     * it.
     */
    public void onBack() {
        this.runStateStep(3, 1);
    }

    /**
     * Per frame: direction keys and their repeats, keys 1056 and 4160, confirm and soft keys,
     * taps, held touches, direction sequences, then step 2 with dt. Several steps can run in one
     * frame, and each may change the state the next one reaches.
     */
    public void update(int dt) {
        this.timer -= dt;
        QbloxCanvas canvas = QbloxCanvas.getInstance();
        // A fresh press acts at once and sets the 750 delay, so the held check below cannot fire
        // in the same frame. Example with dt 50: the first repeat comes 15 frames after the press,
        // then every 3 frames.
        if (canvas.isKeyPressed(264)) {
            this.runStateStep(5, 1);
            this.timer = 750;
        } else if (canvas.isKeyPressed(16400)) {
            this.runStateStep(6, 1);
            this.timer = 750;
        }

        if (canvas.isHeld(264)) {
            if (this.timer <= 0) {
                this.runStateStep(5, 1);
                this.timer = 150;
            }
        } else if (canvas.isHeld(16400) && this.timer <= 0) {
            this.runStateStep(6, 1);
            this.timer = 150;
        }

        if (canvas.isKeyPressed(1056)) {
            this.runStateStep(7, 1);
        } else if (canvas.isKeyPressed(4160)) {
            this.runStateStep(8, 1);
        }

        if (canvas.isKeyPressed(1)) {
            this.runStateStep(10, 1);
        } else if (canvas.isKeyPressed(2)) {
            this.runStateStep(9, 1);
        }

        if (canvas.isKeyPressed(2052)) {
            this.runStateStep(10, 1);
        }

        int index;
        int i;
        // Checks run in a fixed order where rectangles overlap: soft keys, scroll labels, slots 6
        // and 7, then list items.
        if (QbloxCanvas.getInstance().wasJustPressed()) {
            if (QbloxCanvas.getInstance().isInRect(2)) {
                this.runStateStep(10, 1);
            } else if (QbloxCanvas.getInstance().isInRect(3)) {
                this.runStateStep(9, 1);
            } else if (QbloxCanvas.getInstance().isInRect(4)) {
                this.runStateStep(5, 1);
                this.timer = 750;
            } else if (QbloxCanvas.getInstance().isInRect(5)) {
                this.runStateStep(6, 1);
                this.timer = 750;
            } else if (QbloxCanvas.getInstance().isInRect(6)) {
                this.runStateStep(7, 1);
            } else if (QbloxCanvas.getInstance().isInRect(7)) {
                this.runStateStep(8, 1);
            } else {
                // index counts from slot 8, so step 12 receives the tapped item's list position.
                index = 0;

                for(i = 8; i <= 17; ++i) {
                    if (QbloxCanvas.getInstance().isInRect(i)) {
                        this.runStateStep(12, index);
                        break;
                    }

                    ++index;
                }
            }
        }

        // Holding a touch on a scroll label repeats like a held key, using the 750 delay that the
        // tap on slot 4 or 5 set.
        if (QbloxCanvas.getInstance().isTouching()) {
            if (QbloxCanvas.getInstance().isInRect(4)) {
                if (this.timer <= 0) {
                    this.runStateStep(5, 1);
                    this.timer = 150;
                }
            } else if (QbloxCanvas.getInstance().isInRect(5) && this.timer <= 0) {
                this.runStateStep(6, 1);
                this.timer = 150;
            }
        }

        // i is reused as a direction code of 8, 16, 32 or 64, and 0 for none; a swipe in the same
        // frame overrides a key.
        i = 0;
        if (QbloxCanvas.getInstance().isKeyPressed(264)) {
            i = 8;
        } else if (QbloxCanvas.getInstance().isKeyPressed(16400)) {
            i = 16;
        } else if (QbloxCanvas.getInstance().isKeyPressed(1056)) {
            i = 32;
        } else if (QbloxCanvas.getInstance().isKeyPressed(4160)) {
            i = 64;
        }

        if (QbloxCanvas.getInstance().isSwiped()) {
            if (QbloxCanvas.getInstance().getSwipeDirection() == 0) {
                i = 8;
            } else if (QbloxCanvas.getInstance().getSwipeDirection() == 1) {
                i = 16;
            } else if (QbloxCanvas.getInstance().getSwipeDirection() == 2) {
                i = 32;
            } else if (QbloxCanvas.getInstance().getSwipeDirection() == 3) {
                i = 64;
            }
        }

        // Track direction sequences; completing one triggers its action.
        if (i != 0) {
            // The clamp keeps the array index valid. A wrong code resets the count to 0 and is not
            // itself counted as a first match. With a three-code pattern, the third matching code
            // makes the count 3, runs the action and resets the count.
            index = Util.clamp(this.repeatCountA, 0, GameConstants.patternA.length - 1);
            if (i == GameConstants.patternA[index]) {
                ++this.repeatCountA;
            } else {
                this.repeatCountA = 0;
            }

            if (this.repeatCountA == GameConstants.patternA.length) {
                QbloxCanvas.getInstance().addMove();
                this.repeatCountA = 0;
            }

            // Same matching against patternB, independent of the other two counters.
            index = Util.clamp(this.repeatCountB, 0, GameConstants.patternB.length - 1);
            if (i == GameConstants.patternB[index]) {
                ++this.repeatCountB;
            } else {
                this.repeatCountB = 0;
            }

            if (this.repeatCountB == GameConstants.patternB.length) {
                QbloxCanvas.getInstance().resetCount();
                this.repeatCountB = 0;
            }

            // Same matching against patternC.
            index = Util.clamp(this.repeatCountC, 0, GameConstants.patternC.length - 1);
            if (i == GameConstants.patternC[index]) {
                ++this.repeatCountC;
            } else {
                this.repeatCountC = 0;
            }

            if (this.repeatCountC == GameConstants.patternC.length) {
                QbloxCanvas.getInstance().showLoading();
                this.repeatCountC = 0;
            }
        }

        // Tick with the elapsed time; no shown state handles step 2.
        this.runStateStep(2, dt);
    }

    public void render(Graphics g) {
        // Scroll states draw their page first, then the panel over it.
        switch(this.state) {
            case 22:
                this.drawWidgets(g, 2);
                this.panelA.paint(g);
                break;
            case 23:
                this.drawWidgets(g, 7);
                this.panelC.paint(g);
                break;
            case 24:
                this.drawWidgets(g, 8);
                this.panelB.paint(g);
                break;
            case 25:
                // No break: after highlightX is drawn at the screen centre, the default case also
                // draws page 17, the current page in this state.
                QbloxCanvas.getInstance().drawText(g, this.highlightX, this.screenWidth / 2, this.screenHeight / 2, 3);
            default:
                this.drawWidgets(g, this.currentPage);
        }

    }

    /**
     * Stores the value, then sends step 15; only the idle state reacts, by entering state 25, and
     * the stored value is replaced even when the step is ignored.
     */
    public void setHighlight(int offset) {
        this.highlightX = offset;
        this.runStateStep(15, 1);
    }
}
