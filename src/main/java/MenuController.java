/*
 * Runs the game's front-end menus as a state machine over a fixed grid of scene items.
 * buildAllPages fills pages[page][slot], and each numbered state in handleCommand shows one page
 * and reacts to events. update turns key presses, holds, touches and swipes into event codes, then
 * always sends a tick event with the elapsed time; paint draws the page that belongs to
 * currentState. Handlers never switch state directly: they call queueState, and navigate then
 * sends exit (event 1) to the old state and enter (event 0) to the new one, repeating while
 * handlers keep queueing. Touch hit tests rely on refreshPageItems registering each slot's bounds
 * under its slot number, so building, input and drawing all share one slot layout: 0 background, 1
 * header, 2 and 3 bottom corner texts, 4 to 7 arrows, 8 to 17 list items, 18 message text, 21 and
 * up extras.
 */
import com.me4android.me4android.Me4Android;

import java.io.InputStreamReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuController {
	/**
	 * Indexed as [page][slot]: 21 pages of 26 slots each, matching ST_COUNT, so refreshPageItems
	 * can register every slot of the active page. Empty slots are null, and painting, layout and
	 * selection skip them.
	 */
	private SceneItem[][] pages;

	/**
	 * Parallel arrays filled by loadDescriptions, one index per more-games entry, with room for
	 * ten entries.
	 */
	private String[] texts;
	private String[] images;
	private String[] urls;
	private int entryCount;
	private int entryIndex;
	/**
	 * Index of the entry whose lines contain "Operator", or -1 if none; paint in state 13 places
	 * that entry's image differently.
	 */
	private int operatorEntryIndex;

	/**
	 * activePage is the page used for selection and hit tests; focusIndex counts from slot 8;
	 * itemCount is the run of items from slot 8, counted by enterPage.
	 */
	private int activePage;
	private int focusIndex;
	private int itemCount;
	/**
	 * Focus restored when state 0 is entered again, so returning from a submenu keeps the chosen
	 * main menu item.
	 */
	private int savedFocus;

	/**
	 * Five code characters, each 'A' to 'Z' or '_' for unset; page 5 slot 21+i shows character i,
	 * and codeCursor is the index being edited.
	 */
	private char[] codeChars;
	private int codeCursor;

	/**
	 * Receives all events; it is -1 before setFlags picks a start state. nextState and
	 * needsRefresh hold a change queued by queueState until navigate applies it.
	 */
	private int currentState;
	private int nextState;
	private boolean needsRefresh;

	private ScrollText appPanel;

	private ScrollText infoPanel;

	/**
	 * Splash sequence position (index into GameConstants.seedKinds) and the time left for the
	 * current step, counted down from 1500 by tick arguments.
	 */
	private int timerStep;
	private int stepDelay;

	private ScrollText scorePanel;

	private ScrollText statsPanel;

	/**
	 * How many leading elements of patternA, patternB and patternC the latest direction codes have
	 * matched.
	 */
	private int matchCountA;
	private int matchCountB;
	private int matchCountC;

	private BitmapFont smallFont;
	private BitmapFont highlightFont;

	private int screenWidth;
	private int screenHeight;
	private int selectedLevel;
	private int pendingTextHandle;
	private int textHandle;
	/**
	 * scrollY and both speeds are fixed-point values; scrollWindowY is the integer screen y of the
	 * scrolling text's centre in state 23.
	 */
	private int scrollWindowY;
	private int scrollY;
	private int scrollSpeed;
	private int savedScrollSpeed;
	private static final int ST_COUNT = 26;
	private boolean scrollDone;

	/**
	 * Maps a list item's id to the text id passed to QbloxCanvas.getText. addStringWidget stores
	 * the array index as the id, so handleCommand switches on the index and not on the text id.
	 */
	private static final int[] stringIds = new int[16];

	/**
	 * Countdown before a held direction key or a held arrow repeats: 750 after the first press,
	 * then 150 between repeats.
	 */
	private int idleTimer;

	/**
	 * Set by setFlags; after a code is confirmed in state 12 it sends the menu to state 23 instead
	 * of state 1.
	 */
	private boolean showOptions;

	/**
	 * Geometry and colour of the loading bar that paint draws in state 17.
	 */
	private int barY;
	private int barHeight;
	private int barColor;
	private Image appImage;

	static {
		stringIds[0] = 0;
		stringIds[1] = 2;
		stringIds[2] = 5;
		stringIds[3] = 4;
		stringIds[4] = 3;
		stringIds[5] = 7;
		stringIds[6] = 1;
		stringIds[7] = 38;
		stringIds[8] = 15;
		stringIds[9] = 33;
		stringIds[10] = -1;
		stringIds[11] = 16;
		stringIds[12] = 17;
		stringIds[13] = 41;
		stringIds[14] = 45;
		stringIds[15] = 47;
	}

	/**
	 * Only fonts and screen size are read here; pages stay empty until buildAllPages runs from
	 * loadCodeFromSave once loading ends. State -1 does not handle event 0, so the initial
	 * navigate changes nothing, and setFlags later chooses the first real state.
	 */
	public MenuController() {
		pages = new SceneItem[21][26];
		codeChars = new char[5];

		needsRefresh = false;
		barHeight = 5;
		barY = 512;
		barColor = 0xff0000;

		screenWidth = QbloxCanvas.getInstance().getWidth();
		screenHeight = QbloxCanvas.getInstance().getHeight();
		smallFont = ResourceLoader.instance.getFont(58);
		highlightFont = ResourceLoader.instance.getFont(59);
		currentState = -1;
		navigate(0, 0);
	}

	/**
	 * Picks the sound mode label: text 35 when sound is off, otherwise 33 when music is on,
	 * otherwise 34.
	 */
	private static String selectTitle() {
		return (QbloxCanvas.getInstance().isSoundOff() ? QbloxCanvas
				.getText(35)
				: QbloxCanvas.getInstance().isMusicOn() ? QbloxCanvas
						.getText(33)
						: QbloxCanvas.getText(34));
	}

	private static String lookupString(final int id) {
		return QbloxCanvas.getText(id);
	}

	/**
	 * Puts string j from group _pg in slot 2 at the bottom-left (BOTTOM|LEFT, 5px in) and string k
	 * in slot 3 at the bottom-right (BOTTOM|RIGHT). Either index can be -1 to leave that corner
	 * empty. update treats a touch on slot 2 as select and on slot 3 as back, so these texts also
	 * work as soft buttons.
	 */
	private void createCornerWidgets(final int i, final int _pg, final int j,
			final int k) {
		if (j != -1) {
			String s = QbloxCanvas.getString(_pg, j);
			pages[i][2] = SceneItem.createText(s, smallFont, 5, screenHeight - 5,
					0x24);
		}
		if (k != -1) {
			String s1 = QbloxCanvas.getString(_pg, k);
			pages[i][3] = SceneItem.createText(s1, smallFont, screenWidth - 5,
					screenHeight - 5, 0x28);
		}
	}

	/**
	 * Puts a TOP|HCENTER list item in the first free slot from 8 to 17 and tags it with id, which
	 * handleCommand switches on when the item is chosen. Its y stays 0 until layoutPage runs; when
	 * all ten slots are full the item is dropped.
	 */
	private void addWidget(final int pageIdx, final int id, final String text) {
		for (int slot = 8; slot <= 17; slot++) {
			if (pages[pageIdx][slot] != null)
				continue;
			pages[pageIdx][slot] = SceneItem.createText(text, smallFont, screenWidth / 2,
					0, 0x11);
			pages[pageIdx][slot].id = id;
			break;
		}

	}

	/**
	 * Works like addWidget, but the text comes from stringIds[textIdx] and the stored id is
	 * textIdx itself; for example, textIdx 13 shows text 41 and is handled as id 13.
	 */
	private void addStringWidget(final int page, final int textIdx) {
		String s = QbloxCanvas.getText(stringIds[textIdx]);
		for (int slot = 8; slot <= 17; slot++) {
			if (pages[page][slot] != null)
				continue;
			pages[page][slot] = SceneItem.createText(s, smallFont, screenWidth / 2, 0,
					0x11);
			pages[page][slot].id = textIdx;
			break;
		}

	}

	/**
	 * Builds the pages shown after loading; pages 11 to 14 are built instead when their states are
	 * entered. Page numbers differ from state numbers: state 2 shows page 4, state 12 page 5,
	 * state 13 page 10, as chosen by enterPage in handleCommand.
	 */
	private void buildAllPages() {
		initPage(0);
		createCornerWidgets(0, 160, 11, 39);
		addStringWidget(0, 0);
		addStringWidget(0, 1);
		addStringWidget(0, 2);
		addStringWidget(0, 3);
		addStringWidget(0, 4);
		addStringWidget(0, 5);
		// The more-games item is added only when enabled, so the main menu has six or seven items.
		if (Game.instance.moreGamesEnabled)
			addStringWidget(0, 13);
		layoutPage(0, 40);
		initPage(1);
		createCornerWidgets(1, 160, 11, 8);
		String s = QbloxCanvas.getText(15);
		AnimationData ad = ResourceLoader.instance.getSprite(37);
		int midY = screenHeight / 2;
		// The level label is centred just left of mid-screen, and the number goes 5px past its
		// right edge, anchored VCENTER|LEFT. For example, bounds x 100 and width 130 put the
		// number at x 235.
		pages[1][21] = SceneItem.createText(s, smallFont, screenWidth / 2 - 5, midY, 3);
		int textBounds[] = pages[1][21].getBounds();
		int rightEdge = (textBounds[0] + textBounds[2]) + 5;
		pages[1][22] = SceneItem.createText("0", smallFont, rightEdge, midY, 6);
		// Frames 2 and 3 of sprite 37 sit 30px above and below the number in slots 4 and 5, so
		// touching them sends the same events as the first pair of direction keys.
		pages[1][4] = SceneItem.createSprite(ad, 2, screenWidth / 2, midY - 30);
		pages[1][5] = SceneItem.createSprite(ad, 3, screenWidth / 2, midY + 30);
		initPage(4);
		createCornerWidgets(4, 160, 11, 8);
		// Options items, in order: sound label (id 9), volume percentage (id 10), then ids 11, 12
		// and 14. State 2 refreshes slots 8 and 9 by position, so this order must stay.
		addWidget(4, 9, selectTitle());
		addWidget(4, 10, new StringBuffer().append(SoundManager.instance.volume)
				.append("%").toString());
		addStringWidget(4, 11);
		addStringWidget(4, 12);
		addStringWidget(4, 14);
		layoutPage(4, 40);
		buildSelectPage();
		buildCodePage();
		buildInfoPage();
		initPage(3);
		createCornerWidgets(3, 160, -1, 8);
		appPanel = new ScrollText();
		appPanel.setHeader(QbloxCanvas.getText(4));
		appPanel.setText(QbloxCanvas.getText(40));
		// The panel's labels go in slots 4 and 5, so touching them sends events 5 and 6, which
		// scroll the panel.
		pages[3][4] = appPanel.leftLabel;
		pages[3][5] = appPanel.rightLabel;
		final BitmapFont fVer = ResourceLoader.instance.getFont(60);
		int fontOffset = fVer.getZeroHeight();
		// The version text is anchored BOTTOM|RIGHT 10px inside the panel's right scroll and
		// bottom border, with y shifted by the font's line height and zero-glyph metrics.
		int versionX = appPanel.rightScroll.getRight() - 10;
		int versionY = appPanel.bottomBorder.getBottom() - 10;
		SceneItem versionText = SceneItem.createText("1.0.0", fVer, versionX,
				fVer.lineHeight - fontOffset + versionY + fVer.getZeroBearingY(), 40);
		pages[3][21] = versionText;
		initPage(7);
		createCornerWidgets(7, 160, 29, 8);
		statsPanel = new ScrollText();
		statsPanel.setData(GameConstants.frameSizes, GameConstants.frameSizeCount);
		statsPanel.setHeader(QbloxCanvas.getText(3));
		statsPanel.setText(QbloxCanvas.getInstance().buildLog());
		pages[7][4] = statsPanel.leftLabel;
		pages[7][5] = statsPanel.rightLabel;
		initPage(8);
		createCornerWidgets(8, 160, -1, 8);
		scorePanel = new ScrollText();
		scorePanel.setHeader(QbloxCanvas.getText(30));
		scorePanel.setText(QbloxCanvas.getInstance().getStatsText());
		pages[8][4] = scorePanel.leftLabel;
		pages[8][5] = scorePanel.rightLabel;
		initPage(9);
		createCornerWidgets(9, 160, 9, 10);
		// Page 9 is the shared confirmation page; states 3, 4 and 5 replace its slot 18 lines on
		// entry.
		pages[9][18] = SceneItem.createLines(new String[] { "" }, smallFont,
				screenWidth / 2, screenHeight / 2, 0x11);
		// Pages 17 and 18 get no header. Page 18 uses background 53 and only a left corner text,
		// which state 23 hides until its scroll ends.
		createCornerWidgets(17, 160, 11, -1);
		createImageWidget(18, 53);
		createCornerWidgets(18, 160, 11, -1);
		if (Game.instance.moreGamesEnabled) {
			String popupMsg[] = { "" };
			AnimationData moreSprite = ResourceLoader.instance.getSprite(37);
			createCornerWidgets(10, 160, 44, 8);
			// Slots 6 and 7 map to events 7 and 8, which step through the entries;
			// loadDescriptions hides them when fewer than two entries load.
			pages[10][6] = SceneItem.createSprite(moreSprite, 0, 25, screenHeight / 2);
			pages[10][7] = SceneItem.createSprite(moreSprite, 1, screenWidth - 25, screenHeight / 2);
			pages[10][18] = SceneItem.createLines(popupMsg, smallFont, screenWidth / 2, 25, 0x11);
			// Must run after slots 6, 7 and 18 of page 10 exist, because loading hides the arrows
			// and showAppImage writes the entry text into slot 18.
			loadDescriptions();
			// -1 means no text block is registered yet; state 21 removes the previous block before
			// adding its own.
			pendingTextHandle = -1;
			String s4[] = { "" };
			createCornerWidgets(19, 160, -1, 8);
			pages[19][18] = SceneItem.createLines(s4, smallFont, screenWidth / 2, 25, 0x11);
			int q2 = screenWidth - 20;
			String finishedMsg[] = Util
					.wrapText(QbloxCanvas.getText(42), q2, smallFont);
			createCornerWidgets(20, 160, 9, 10);
			pages[20][18] = SceneItem.createLines(finishedMsg, smallFont, screenWidth / 2, screenHeight / 2, 3);
		}
	}

	/**
	 * Rebuilds every page so that all texts are fetched again. codeChars and codeCursor are
	 * fields, so they survive the clear, and the code page is then restored from them.
	 */
	private void rebuildPages() {
		for (int i = 0; i < pages.length; i++) {
			for (int j = 0; j < pages[i].length; j++) {
				pages[i][j] = null;
			}
		}
		buildAllPages();
		// The rebuilt code slots and arrows show the code and cursor kept from before.
		refreshCodeWidgets();
		// The arrows follow the cursor in 15px steps; for example, cursor 2 puts them 30px right
		// of the first code slot.
		int x = pages[5][21].x + (codeCursor * 15);
		pages[5][4].setX(x);
		pages[5][5].setX(x);
	}

	/**
	 * Builds the selection list on page 14, with one item per index table entry titled in
	 * rankOrder, shifted 40px down, and a tile above it. It runs on each entry to state 18, and
	 * addWidget appends only into free slots.
	 */
	private void buildStatsPage() {
		final int[] indices = QbloxCanvas.getIndexTable();
		for (int j = 0; j < indices.length; j++) {
			addWidget(14, j, QbloxCanvas.getTitle(GameConstants.rankOrder[j]));
		}
		layoutPage(14, 40);
		createCornerWidgets(14, 161, 0, -1);
		// bounds[1] is the top of the first item, so the BOTTOM|HCENTER tile ends 20px above the
		// list. It starts with the current language's tile, and later the focus index picks it.
		final int[] i1 = pages[14][8].getBounds();
		int zEnd = i1[1] - 20;
		pages[14][21] = SceneItem.createTile(
				GameConstants.tileIds[QbloxCanvas.getInstance().getLanguage()],
				screenWidth / 2, zEnd, 0x21);
	}

	/**
	 * Shows the tile for the current splash step at screen centre; the header stays hidden until
	 * the last step.
	 */
	private void buildPage11() {
		pages[11][0] = SceneItem.createTile(GameConstants.seedKinds[timerStep],
				screenWidth / 2, screenHeight / 2, 3);
		createHeader(11);
		pages[11][1].visible = false;
	}

	/**
	 * Same list as page 14 but shifted 45px down, for state 19. Items are added and laid out
	 * before initPage, which only fills slots 0 and 1.
	 */
	private void buildSelectPage() {
		final int[] indices = QbloxCanvas.getIndexTable();
		for (int j = 0; j < indices.length; j++) {
			addWidget(15, j, QbloxCanvas.getTitle(GameConstants.rankOrder[j]));
		}
		layoutPage(15, 45);
		createCornerWidgets(15, 160, 11, 8);
		initPage(15);
		pages[15][1].visible = false;
		final int[] i1 = pages[15][8].getBounds();
		int zEnd = i1[1] - 20;
		pages[15][21] = SceneItem.createTile(
				GameConstants.tileIds[QbloxCanvas.getInstance().getLanguage()],
				screenWidth / 2, zEnd, 0x21);
	}

	/**
	 * The sound prompt text is centred at y 426, and its corner texts act as the select and back
	 * choices of state 16.
	 */
	private void buildPage12() {
		SceneItem mainPrompt = SceneItem.createText(QbloxCanvas.getText(14),
				smallFont, screenWidth / 2, 426, 3);
		pages[12][18] = mainPrompt;
		createCornerWidgets(12, 160, 9, 10);
		createImageWidget(12, 52);
		createHeader(12);
	}

	private void buildPage13() {
		SceneItem mainPrompt = SceneItem.createText(QbloxCanvas.getText(13),
				smallFont, screenWidth / 2, 426, 3);
		createImageWidget(13, 52);
		createHeader(13);
		pages[13][18] = mainPrompt;
	}

	/**
	 * Loads the entry's image from /gmg/ and wraps its text to screenWidth - 10 into page 10 slot
	 * 18. Any exception is swallowed and keeps the previous image and text; paint draws the image
	 * in state 13.
	 */
	private void showAppImage(int entryIdx) {
		String s = new StringBuffer().append("/gmg/").append(images[entryIndex])
				.toString();
		try {
			appImage = Image.createImage(s);
			String s2[] = Util.wrapText(texts[entryIdx], screenWidth - 10,
					pages[10][18].itemFont);
			pages[10][18].setLines(s2);
		} catch (Exception ex) {
		}
	}

	/**
	 * Header tile 21 is anchored TOP|HCENTER, 10px from the top.
	 */
	private void createHeader(int i) {
		pages[i][1] = SceneItem.createTile(21, screenWidth / 2, 10, 0x11);
	}

	/**
	 * The info panel text is text 20 followed directly by text 18, and one image is added per
	 * GameConstants.rowKinds entry.
	 */
	private void buildInfoPage() {
		initPage(2);
		createCornerWidgets(2, 160, -1, 8);
		infoPanel = new ScrollText();
		String t1 = QbloxCanvas.getText(18);
		String t2 = QbloxCanvas.getText(20);
		String header1 = new StringBuffer().append(t2).append(t1).toString();
		infoPanel.setText(header1);
		infoPanel.setHeader(QbloxCanvas.getText(5));
		for (int i = 0; i < GameConstants.rowKinds.length; i++) {
			infoPanel.addImage(GameConstants.rowKinds[i]);
		}
		pages[2][4] = infoPanel.leftLabel;
		pages[2][5] = infoPanel.rightLabel;
	}

	private void buildCodePage() {
		initPage(5);
		createCornerWidgets(5, 160, 11, 12);
		AnimationData codeArrows = ResourceLoader.instance.getSprite(37);
		String s3[] = Util.wrapText(QbloxCanvas.getText(37), screenWidth - 20,
				highlightFont);
		// Centres the five 15px code slots; for example, screen width 480 gives startX 202, and
		// the slots sit at x 202, 217, 232, 247 and 262.
		int startX = (screenWidth - 75) / 2;
		int midY = screenHeight / 2;
		for (int i = 0; i < codeChars.length; i++) {
			SceneItem ch = SceneItem.createText("_", smallFont, (i * 15) + startX, midY, 3);

			pages[5][21 + i] = ch;
		}

		pages[5][4] = SceneItem.createSprite(codeArrows, 2, startX, midY - 30);
		pages[5][5] = SceneItem.createSprite(codeArrows, 3, startX, midY + 30);
		// The left arrow sits 30px before the first slot, and the right arrow at startX + 90,
		// which is 30px past the last slot's x of startX + 60.
		pages[5][6] = SceneItem.createSprite(codeArrows, 0, startX - 30, midY);
		pages[5][7] = SceneItem.createSprite(codeArrows, 1, startX + 60 + 30, midY);
		// This hint appears only when an empty code is confirmed; any letter change hides it
		// again.
		pages[5][18] = SceneItem.createLines(s3, highlightFont, screenWidth / 2, 426, 0x11);
		pages[5][18].visible = false;
	}

	/**
	 * Reads /gmg/GMG_App_description_<language code>.txt as UTF-8 and resets the entry state
	 * first. Any exception, such as a missing file, an eleventh entry or a line without '=', ends
	 * the load silently, and entries read so far stay.
	 */
	private void loadDescriptions() {
		operatorEntryIndex = -1;
		entryCount = 0;
		appImage = null;
		urls = new String[10];
		texts = new String[10];
		images = new String[10];
		String lang = QbloxCanvas.getLanguageCode();
		try {
			String filename = new StringBuffer().append("/gmg/").append("GMG_App_description_").append(lang).append(
					".txt").toString();
			InputStreamReader reader = new InputStreamReader(
					Me4Android.getResourceAsStream(getClass(), filename), "UTF-8");
			String line;
			// each entry is a non-empty line followed by two more key=value lines
			while ((line = Util.readLine(reader)) != null) {
				// Blank lines between entries are skipped; entryCount moves to the next index only
				// after all three lines are parsed.
				if (line.length() > 0) {
					parseEntry(line);
					for (int i = 1; i < 3; i++) {
						String line2 = Util.readLine(reader);
						parseEntry(line2);
					}

					entryCount++;
				}
			}
			reader.close();
			// With fewer than two entries there is nothing to cycle, so the arrows are hidden.
			// This needs page 10 slots 6 and 7 to exist already.
			if (entryCount < 2) {
				pages[10][6].visible = false;
				pages[10][7].visible = false;
			}
			entryIndex = 0;
			showAppImage(entryIndex);
		} catch (Exception ex) {
		}
	}

	/**
	 * Splits at the first '=' and stores the value at index entryCount, so all three lines of an
	 * entry land at the same index; for example, "AppUrl=x" sets urls[entryCount] to "x". Unknown
	 * keys are ignored.
	 */
	private void parseEntry(String entry) {
		int i = entry.indexOf('=');
		String keyA = entry.substring(0, i);
		String valueA = entry.substring(i + 1);
		if (keyA.equals("AppImage") || keyA.equals("OperatorImage")) {
			images[entryCount] = valueA;
		} else if (keyA.equals("AppText") || keyA.equals("OperatorText")) {
			texts[entryCount] = valueA;
		} else if (keyA.equals("AppUrl") || keyA.equals("OperatorUrl")) {
			urls[entryCount] = valueA;
		}
		// The test covers the whole line, value included, so any line containing "Operator" marks
		// the current entry.
		if (entry.indexOf("Operator") >= 0) {
			operatorEntryIndex = entryCount;
		}
	}

	private void refreshHighScores() {
		statsPanel.setText(QbloxCanvas.getInstance().buildLog());
	}

	private void refreshScore() {
		scorePanel.setText(QbloxCanvas.getInstance().getStatsText());
	}

	/**
	 * Gives a page background tile 52 anchored BOTTOM|HCENTER at the screen bottom, plus the
	 * header.
	 */
	private void initPage(final int pageIdx) {
		createImageWidget(pageIdx, 52);
		createHeader(pageIdx);
	}

	private void createImageWidget(final int i, final int j) {
		pages[i][0] = SceneItem.createTile(j, screenWidth / 2, screenHeight, 0x21);
	}

	/**
	 * Restores the small font on the listed items, stopping at the first empty slot, then
	 * highlights item index, which is slot 8 + index. index must be a filled slot.
	 */
	private void selectItem(final int index) {
		for (int slot = 8; slot < 17; slot++) {
			if (pages[activePage][slot] == null)
				break;
			pages[activePage][slot].setFont(smallFont);
		}

		focusIndex = index;
		pages[activePage][8 + focusIndex].setFont(highlightFont);
	}

	/**
	 * Makes page i the target of selection, painting and hit tests, and counts its items. It
	 * leaves focusIndex unchanged, so pages with lists follow it with selectItem.
	 */
	private void enterPage(final int i) {
		activePage = i;
		itemCount = 0;
		for (int slot = 8; slot <= 17 && pages[i][slot] != null; slot++) {
			itemCount++;
		}

	}

	/**
	 * Wraps to the first item; for example, with 3 items, focus 2 moves to 0.
	 */
	private void selectNext() {
		int i = focusIndex + 1;
		selectItem(i <= itemCount - 1 ? i : 0);
	}

	/**
	 * Wraps to the last item; for example, with 3 items, focus 0 moves to 2.
	 */
	private void selectPrevious() {
		int i = focusIndex - 1;
		selectItem(i >= 0 ? i : itemCount - 1);
	}

	/**
	 * Wraps around the loaded entries in both directions.
	 */
	private void nextImage() {
		entryIndex++;
		if (entryIndex > entryCount - 1)
			entryIndex = 0;
		showAppImage(entryIndex);
	}

	private void previousImage() {
		entryIndex--;
		if (entryIndex < 0)
			entryIndex = entryCount - 1;
		showAppImage(entryIndex);
	}

	private void showLevelNumber(int lvl) {
		pages[1][22].setText(new StringBuffer().append(lvl).append("").toString());
	}

	/**
	 * Clears all five characters to '_', moves the cursor and both arrows back to the first slot,
	 * and redraws the slots.
	 */
	private void resetCode() {
		for (int i = 0; i < codeChars.length; i++) {
			codeChars[i] = '_';
		}

		codeCursor = 0;
		int x = pages[5][21].x + (codeCursor * 15);
		pages[5][4].setX(x);
		pages[5][5].setX(x);
		refreshCodeWidgets();
	}

	/**
	 * Shows codeChars for as many slots as the saved player name is long, and "_" for the rest.
	 * For example, a name of "BOB" shows characters 0 to 2, and slots 24 and 25 show "_".
	 */
	private void refreshCodeWidgets() {
		for (int i = 0; i < QbloxCanvas.getInstance().getPlayerName().length(); i++) {
			pages[5][21 + i].setText(new StringBuffer().append(codeChars[i]).append("")
					.toString());
		}

		for (int i = QbloxCanvas.getInstance().getPlayerName().length(); i < codeChars.length; i++) {
			pages[5][21 + i].setText("_");
		}

	}

	/**
	 * Only records the change; navigate applies it after the current handler returns. Code after
	 * queueState still runs in the old state, and the last call before navigate resumes wins.
	 */
	private void queueState(final int state) {
		needsRefresh = true;
		nextState = state;
	}

	/**
	 * Re-registers the touch rectangles: every non-null slot s of the active page gets rect s with
	 * its current bounds, which update tests by slot number. It must run after enterPage and after
	 * items move.
	 */
	private void refreshPageItems() {
		QbloxCanvas.getInstance().clearRects();
		for (int s = 0; s < ST_COUNT; s++) {
			if (pages[activePage][s] != null)
				QbloxCanvas.getInstance().setRect(s, pages[activePage][s].getBounds());
		}

	}

	/**
	 * The loop counts the filled slots plus the first empty one. For example, with 6 items,
	 * lineHeight 20, screen height 640 and margin 40: count is 7, totalH is 7*20 + 6*8 = 188, and
	 * the first y is (640-188)/2 + 40 = 266.
	 */
	private void layoutPage(final int pageIdx, final int topMargin) {
		int count = 0;
		for (int slot = 8; slot <= 17; slot++) {
			count++;
			if (pages[pageIdx][slot] == null)
				break;
		}

		// centre the items vertically with 8px spacing, shifted by topMargin
		int itemH = smallFont.lineHeight;
		int totalH = (count * itemH) + ((count - 1) * 8);
		int y = ((screenHeight - totalH) / 2) + topMargin;
		for (int slot = 8; slot <= 17; slot++) {
			if (pages[pageIdx][slot] == null)
				break;
			pages[pageIdx][slot].setY(y);
			y += itemH + 8;
		}

	}

	/**
	 * Sends evt to the current state, then applies queued changes by sending exit to the old state
	 * and enter to the new one. Enter handlers may queue again, for example state 17 reaching
	 * state 0, so this loops until none is pending.
	 */
	private void navigate(final int evt, final int r) {
		handleCommand(currentState, evt, r);
		int cycles = 0;
		while (needsRefresh) {
			handleCommand(currentState, 1, r);
			currentState = nextState;
			needsRefresh = false;
			handleCommand(currentState, 0, r);
			if (cycles <= 20) {
				cycles++;
			}
		}
	}

	/**
	 * Sets state 18 without sending exit to the previous state, then sends enter so page 14 is
	 * built and shown.
	 */
	public final void showIntro() {
		currentState = 18;
		navigate(0, 1);
	}

	/**
	 * Sends event 14. States 18 and 20 answer by starting the splash sequence in state 15; state
	 * 19 rebuilds the pages and returns to options.
	 */
	public final void showMainMenu() {
		navigate(14, 1);
	}

	/**
	 * State 20 ignores the enter event and waits for event 14 from showMainMenu to start the
	 * splash sequence.
	 */
	public final void showCredits() {
		currentState = 20;
		navigate(0, 1);
	}

	/**
	 * Builds all pages and fills codeChars from the saved player name, padding with '_'; for
	 * example, "AB" gives A, B, _, _, _. State 17 calls it once loading finishes.
	 */
	public final void loadCodeFromSave() {
		buildAllPages();
		for (int i = 0; i < QbloxCanvas.getInstance().getPlayerName().length(); i++) {
			codeChars[i] = QbloxCanvas.getInstance().getPlayerName().charAt(i);
		}

		for (int i = QbloxCanvas.getInstance().getPlayerName().length(); i < codeChars.length; i++) {
			codeChars[i] = '_';
		}

		refreshCodeWidgets();
	}

	/**
	 * com is the state, event the input code, and arg its parameter. Codes: 0 enter, 1 exit, 2
	 * tick with elapsed time in arg, 5 and 6 from the first direction pair or slots 4 and 5, 7 and
	 * 8 from the second pair or slots 6 and 7, 9 back, 10 select, 12 a touched list item with its
	 * index in arg, 14 from showMainMenu, 16 to 19 from setFlags. States ignore codes they do not
	 * list.
	 */
	private void handleCommand(final int com, final int event, final int arg) {
		switch (com) {
		default:
			break;

		// Start choices from setFlags: 16 main menu, 17 level select, 18 code entry, 19 scrolling
		// text. The menu also returns here when a level or hint starts, and stays inert until one
		// of these events arrives.
		case -1:
			if (event == 16) {
				queueState(0);
			} else if (event == 17) {
				queueState(1);
			} else if (event == 18) {
				queueState(12);
			} else if (event == 19) {
				queueState(23);
			}
			break;

		case 0:
			if (event == 0) {
				enterPage(0);
				selectItem(savedFocus);
				refreshPageItems();
				QbloxCanvas.getInstance().setMusic(145);
			} else if (event == 5) {
				selectPrevious();
			} else if (event == 6) {
				selectNext();
			} else if (event == 10) {
				savedFocus = focusIndex;
				// Items are dispatched by the id stored by addStringWidget: 0 level select, 1
				// hint, 2 info, 3 about page, 4 stats, 5 options, 13 more games.
				switch (pages[activePage][focusIndex + 8].getId()) {
				case 0:
					queueState(1);
					break;

				case 1:
					// Returning after a hint focuses the first item again.
					savedFocus = 0;
					QbloxCanvas.getInstance().startHint();
					queueState(-1);
					break;

				case 2:
					queueState(8);
					break;

				case 5:
					queueState(2);
					break;

				case 3:
					queueState(9);
					break;

				case 4:
					queueState(6);
					break;

				case 13:
					queueState(13);
					break;
				}
			} else if (event == 9) {
				queueState(3);
			} else if (event == 12) {
				// Touching the focused item again acts as select; the nested navigate applies any
				// state change itself.
				if (focusIndex == arg) {
					navigate(10, 1);
				} else {
					selectItem(arg);
				}
			}
			break;

		case 1:
			if (event == 0) {
				QbloxCanvas.getInstance().setMusic(145);
				enterPage(1);
				refreshPageItems();
				// A failed save is ignored so the level screen still opens.
				try {
					QbloxCanvas.getInstance().saveState();
				} catch (Exception ex) {
				}
				// The highest selectable level is one past the count, capped at 60.
				selectedLevel = QbloxCanvas.getInstance().getCount() + 1;
				if (selectedLevel > 60) {
					selectedLevel = 60;
				}
				showLevelNumber(selectedLevel);
			} else if (event == 5) {
				// Event 5 counts up and wraps to 1 after the highest level, and event 6 wraps the
				// other way. For example, count 4 gives a highest level of 5: from 5, event 5
				// gives 1; from 1, event 6 gives 5.
				if (selectedLevel == 60
						|| selectedLevel == QbloxCanvas.getInstance().getCount() + 1) {
					selectedLevel = 1;
				} else {
					selectedLevel++;
				}
				showLevelNumber(selectedLevel);
			} else if (event == 6) {
				if (selectedLevel == 1) {
					selectedLevel = QbloxCanvas.getInstance().getCount() + 1;
					if (selectedLevel > 60) {
						selectedLevel = 60;
					}
				} else {
					selectedLevel--;
				}
				showLevelNumber(selectedLevel);
			} else if (event == 10) {
				// queueState only records the change, so startLevel runs before state -1 receives
				// enter.
				queueState(-1);
				QbloxCanvas.getInstance().startLevel(selectedLevel);
			} else if (event == 9) {
				queueState(0);
			}
			break;

		case 2:
			if (event == 0) {
				enterPage(4);
				selectItem(0);
				refreshPageItems();
				pages[4][8].setText(selectTitle());
				pages[4][9].setText(new StringBuffer().append(
						SoundManager.getInstance().getVolume()).append("%")
						.toString());
			} else if (event == 5) {
				selectPrevious();
			} else if (event == 6) {
				selectNext();
			} else if (event == 10) {
				// Ids follow the item order set in buildAllPages: 9 sound mode, 10 volume, 11
				// erase-all confirm, 12 log-reset confirm, 14 selection list.
				switch (pages[activePage][focusIndex + 8].getId()) {
				case 9:
					QbloxCanvas.getInstance().cycleSoundMode();
					pages[4][8].setText(selectTitle());
					break;

				case 10:
					// The volume label is not set here; the tick event below rewrites slot 9 every
					// frame while this state is active.
					QbloxCanvas.cycleVolume();
					break;

				case 11:
					queueState(5);
					break;

				case 12:
					queueState(4);
					break;

				case 15:
					pages[4][10].setText(QbloxCanvas.getText(47));
					break;

				case 14:
					queueState(19);
					break;
				}
			} else if (event == 9) {
				queueState(0);
			} else if (event == 2) {
				pages[4][9].setText(new StringBuffer().append(
						SoundManager.getInstance().getVolume()).append("%")
						.toString());
			} else if (event == 12) {
				if (focusIndex == arg) {
					navigate(10, 1);
				} else {
					selectItem(arg);
				}
			}
			break;

		case 3:
			if (event == 0) {
				// States 3, 4 and 5 share page 9 and differ only in the message text and what
				// select does.
				enterPage(9);
				int q = screenWidth - 20;
				String firstPopupMsg[] = Util.wrapText(lookupString(24), q,
						smallFont);
				pages[9][18].setLines(firstPopupMsg);
				refreshPageItems();
			} else if (event == 10) {
				// No state change is queued here; control is left to skipLevel.
				QbloxCanvas.getInstance().skipLevel();
			} else if (event == 9) {
				queueState(0);
			}
			break;

		case 4:
			if (event == 0) {
				enterPage(9);
				int w = screenWidth - 20;
				String secondPopupMsg[] = Util.wrapText(lookupString(25), w,
						smallFont);
				pages[9][18].setLines(secondPopupMsg);
				refreshPageItems();
			} else if (event == 10) {
				QbloxCanvas.getInstance().resetLog();
				refreshHighScores();
				queueState(2);
			} else if (event == 9) {
				queueState(2);
			}
			break;

		case 5:
			if (event == 0) {
				enterPage(9);
				int w = screenWidth - 20;
				String thirdPopupMsg[] = Util.wrapText(lookupString(26), w,
						smallFont);
				pages[9][18].setLines(thirdPopupMsg);
				refreshPageItems();
			} else if (event == 10) {
				QbloxCanvas.getInstance().resetAllData();
				// Clearing the saved data also clears the code slots and both text panels, so no
				// stale name or log stays on screen.
				resetCode();
				refreshHighScores();
				refreshScore();
				queueState(2);
			} else if (event == 9) {
				queueState(2);
			}
			break;

		case 6:
			if (event == 0) {
				enterPage(7);
				refreshPageItems();
			} else if (event == 5) {
				statsPanel.scrollUp();
			} else if (event == 6) {
				statsPanel.scrollDown();
			} else if (event == 10) {
				// States 6 and 7 toggle between the two panels with select; back from the score
				// panel returns to the stats panel.
				queueState(7);
			} else if (event == 9) {
				queueState(0);
			}
			break;

		case 7:
			if (event == 0) {
				enterPage(8);
				refreshPageItems();
			} else if (event == 5) {
				scorePanel.scrollUp();
			} else if (event == 6) {
				scorePanel.scrollDown();
			} else if (event == 10) {
				queueState(6);
			} else if (event == 9) {
				queueState(6);
			}
			break;

		case 8:
			if (event == 0) {
				enterPage(2);
				refreshPageItems();
			} else if (event == 6) {
				infoPanel.scrollDown();
			} else if (event == 10) {
				queueState(0);
			} else if (event == 5) {
				infoPanel.scrollUp();
			} else if (event == 9) {
				queueState(0);
			}
			break;

		case 9:
			if (event == 0) {
				enterPage(3);
				refreshPageItems();
			} else if (event == 6) {
				appPanel.scrollDown();
			} else if (event == 10) {
				queueState(0);
			} else if (event == 5) {
				appPanel.scrollUp();
			} else if (event == 9) {
				queueState(0);
			}
			break;

		case 13:
			if (event == 0) {
				enterPage(10);
				refreshPageItems();
				showAppImage(entryIndex);
			} else if (event == 7) {
				previousImage();
			} else if (event == 8) {
				nextImage();
			} else if (event == 9) {
				queueState(0);
			} else if (event == 10) {
				// There are three outcomes: dynamic with closing goes to confirmation state 22,
				// dynamic without closing opens the URL at once, and otherwise state 21 shows the
				// URL as text.
				if (Game.getInstance().isMoreGamesDynamic()) {
					if (Game.getInstance().isCloseAppAfterBrowser()) {
						queueState(22);
					} else {
						QbloxCanvas.openUrl(urls[entryIndex]);
					}
				} else {
					queueState(21);
				}
			}
			break;

		case 18:
			if (event == 0) {
				buildStatsPage();
				enterPage(14);
				selectItem(0);
				refreshPageItems();
			} else if (event == 14) {
				queueState(15);
			} else if (event == 10) {
				// Starts a screen for the focused index without queueing a state change.
				QbloxCanvas.getInstance().startScreen(focusIndex);
			} else if (event == 5) {
				selectPrevious();
				// The tile follows the focus, so list index and tile index must line up.
				pages[14][21].setTile(GameConstants.tileIds[focusIndex]);
			} else if (event == 6) {
				selectNext();
				pages[14][21].setTile(GameConstants.tileIds[focusIndex]);
			} else if (event == 12) {
				if (focusIndex == arg) {
					navigate(10, 1);
				} else {
					selectItem(arg);
				}
				pages[14][21].setTile(GameConstants.tileIds[focusIndex]);
			}
			break;

		case 19:
			if (event == 0) {
				enterPage(15);
				refreshPageItems();
				selectItem(QbloxCanvas.getInstance().getLanguage());
				pages[15][21].setTile(GameConstants.tileIds[focusIndex]);
			} else if (event == 14) {
				// Pages are rebuilt before returning to options, so the texts are fetched again
				// for the current selection.
				rebuildPages();
				queueState(2);
			} else if (event == 10) {
				QbloxCanvas.getInstance().startScreen(focusIndex);
			} else if (event == 5) {
				selectPrevious();
				pages[15][21].setTile(GameConstants.tileIds[focusIndex]);
			} else if (event == 6) {
				selectNext();
				pages[15][21].setTile(GameConstants.tileIds[focusIndex]);
			} else if (event == 12) {
				if (focusIndex == arg) {
					navigate(10, 1);
				} else {
					selectItem(arg);
				}
				pages[15][21].setTile(GameConstants.tileIds[focusIndex]);
			} else if (event == 9) {
				queueState(2);
			}
			break;

		case 20:
			if (event == 14) {
				queueState(15);
			}
			break;

		case 15:
			if (event == 0) {
				stepDelay = 1500;
				enterPage(11);
				timerStep = 0;
				buildPage11();
			} else if (event == 1) {
				// On leaving the splash, its tiles are released for the current language.
				ResourceLoader.getInstance().releaseIds(GameConstants.seedKinds,
						QbloxCanvas.getInstance().getLanguage());
			} else if (event == 10) {
				// Zeroing the delay makes the next tick advance one step, so select skips a step
				// rather than the whole sequence.
				stepDelay = 0;
			} else if (event == 2) {
				// For example, ticks of 40 take 38 ticks to use up 1500 and advance one step.
				stepDelay -= arg;
				if (stepDelay <= 0) {
					timerStep++;
					if (timerStep < GameConstants.stageStartCount) {
						stepDelay = 1500;
						pages[activePage][0]
								.setTile(GameConstants.seedKinds[timerStep]);

						// On the last step the tile moves to the bottom centre with its anchor
						// reset, and the header appears.
						if (timerStep == GameConstants.stageStartCount - 1) {
							pages[activePage][1].setVisible(true);
							pages[activePage][0].setPosition(screenWidth / 2,
									screenHeight);
							pages[activePage][0].resetAnchor();
						}
					} else {
						queueState(16);
					}
				}
			}
			break;

		case 16:
			if (event == 0) {
				enterPage(12);
				buildPage12();
				refreshPageItems();
			} else if (event == 10) {
				QbloxCanvas.getInstance().setSoundEnabled(true);
				queueState(17);
			} else if (event == 9) {
				QbloxCanvas.getInstance().setSoundEnabled(false);
				queueState(17);
			}
			break;

		case 17:
			if (event == 0) {
				enterPage(13);
				buildPage13();
				// Speed 1 is set while loading, and exit sets speed 2.
				QbloxCanvas.getInstance().setSpeed(1);
				ResourceLoader.getInstance().startLoad(GameConstants.menuResources,
						QbloxCanvas.getInstance().getLanguage());
			} else if (event == 1) {
				QbloxCanvas.getInstance().setSpeed(2);
			} else if (event == 2) {
				// Each tick loads one resource until the loader reports finished; then pages are
				// built, the menu goes to state 0, and no further load is requested.
				if (ResourceLoader.getInstance().isFinished()) {
					loadCodeFromSave();
					queueState(0);
					return;
				}
				ResourceLoader.getInstance().loadNext();
			}
			break;

		case 12:
			if (event == 0) {
				QbloxCanvas.getInstance().setMusic(145);
				enterPage(5);
				pages[5][18].setVisible(false);
				refreshPageItems();
			} else if (event == 5) {
				pages[5][18].setVisible(false);
				// Event 5 cycles '_', 'A' to 'Z', '_'; event 6 cycles the same way in reverse.
				if (codeChars[codeCursor] == '_') {
					codeChars[codeCursor] = 'A';
				} else {
					codeChars[codeCursor]++;
					if (codeChars[codeCursor] > 'Z') {
						codeChars[codeCursor] = '_';
					}
				}
				// A set character to the right forbids a blank here, so the code never has a gap:
				// 'Z' + 1 becomes '_' and then 'A'.
				if (codeCursor + 1 < codeChars.length) {
					if (codeChars[codeCursor + 1] != '_'
							&& codeChars[codeCursor] == '_') {
						codeChars[codeCursor] = 'A';
					}
				}
				pages[5][21 + codeCursor].setText(new StringBuffer().append(
						codeChars[codeCursor]).append("").toString());
			} else if (event == 6) {
				pages[5][18].setVisible(false);
				if (codeChars[codeCursor] == '_') {
					codeChars[codeCursor] = 'Z';
				} else {
					codeChars[codeCursor]--;
					if (codeChars[codeCursor] < 'A') {
						codeChars[codeCursor] = '_';
					}
				}
				if (codeCursor + 1 < codeChars.length) {
					if (codeChars[codeCursor + 1] != '_'
							&& codeChars[codeCursor] == '_') {
						codeChars[codeCursor] = 'Z';
					}
				}
				pages[5][21 + codeCursor].setText(new StringBuffer().append(
						codeChars[codeCursor]).append("").toString());
			} else if (event == 9) {
				resetCode();
				refreshPageItems();
			} else if (event == 7) {
				// The cursor clamps at the first slot, and both arrows move with it in 15px steps.
				codeCursor--;
				if (codeCursor < 0) {
					codeCursor = 0;
				}
				int x = pages[5][21].getX() + (codeCursor * 15);
				pages[5][4].setX(x);
				pages[5][5].setX(x);
				refreshPageItems();
			} else if (event == 8) {
				// The cursor moves right only past a set character, so it never goes beyond the
				// first blank. It stops at the last slot.
				if (codeChars[codeCursor] != '_') {
					codeCursor++;
					if (codeCursor > codeChars.length - 1) {
						codeCursor = codeChars.length - 1;
					}
				}
				int x = pages[5][21].getX() + (codeCursor * 15);
				pages[5][4].setX(x);
				pages[5][5].setX(x);
				refreshPageItems();
			} else if (event == 10) {
				String code = "";
				for (int i = 0; i < codeChars.length; i++) {
					code = new StringBuffer().append(code).append(codeChars[i])
							.toString();
				}
				// The code ends at the first blank; for example, B, O, B, _, _ gives "BOB".
				if (code.indexOf('_') != -1) {
					code = code.substring(0, code.indexOf('_'));
				}
				// An empty code shows the hint and stays in this state.
				if (code.equals("")) {
					pages[5][18].setVisible(true);
					return;
				}
				QbloxCanvas.getInstance().addLog(code);
				refreshHighScores();

				if (showOptions) {
					queueState(23);
				} else {
					queueState(1);
				}
			}

			break;

		case 21:
			if (event == 0) {
				// The previous block, or -1 on first use, is removed before the URL text is
				// registered. paint draws it at x 5, vertically centred.
				QbloxCanvas.getInstance().removeText(pendingTextHandle);
				enterPage(19);
				refreshPageItems();
				String s = new StringBuffer().append(QbloxCanvas.getText(46))
						.append(":\n\n").append(urls[entryIndex]).toString();
				pendingTextHandle = QbloxCanvas.getInstance().addText(s,
						smallFont, screenWidth - 10, "\n");
			} else if (event == 9) {
				queueState(13);
			}
			break;

		case 22:
			if (event == 0) {
				enterPage(20);
				refreshPageItems();
			} else if (event == 10) {
				QbloxCanvas.openUrl(urls[entryIndex]);
				// The URL is opened first, then skipLevel runs, with no state change queued.
				QbloxCanvas.getInstance().skipLevel();
			} else if (event == 9) {
				queueState(13);
			}
			break;

		case 23:
			if (event == 0) {
				enterPage(18);
				refreshPageItems();
				String s = QbloxCanvas.getText(21);
				BitmapFont font = smallFont;
				int wrapWidth = screenWidth - 20;
				textHandle = QbloxCanvas.getInstance().addText(s, font,
						wrapWidth, "\n");
				QbloxCanvas.getInstance().playSound(151);
				// scroll position and speed are fixed-point values
				scrollSpeed = -Util.toFixed(font.getLineHeight());
				savedScrollSpeed = scrollSpeed * 10;
				// The text is drawn centred, so placing its centre at screenHeight plus half its
				// height starts it just below the screen.
				scrollY = Util.toFixed(screenHeight
						+ QbloxCanvas.getInstance().getTextHeight(textHandle) / 2);
				scrollWindowY = Util.fixedToInt((long) scrollY);
				scrollDone = false;
				pages[18][2].setVisible(false);
			} else if (event == 10) {
				if (scrollDone) {
					queueState(0);
				} else {
					scrollSpeed = savedScrollSpeed;
				}
			} else if (event == 2) {
				if (!scrollDone) {
					int dt = (int) Util.divideFixed(Util.toFixed(arg),
							1000000000L);
					scrollY += Util.multiplyFixed(dt, scrollSpeed);
					scrollWindowY = Util.fixedToInt(scrollY);
					// Scrolling stops once the text's centre reaches mid-screen; the left corner
					// text then appears, and the next select returns to the main menu.
					if (scrollWindowY <= screenHeight / 2) {
						scrollDone = true;
						pages[18][2].setVisible(true);
					}
				}
			}
			break;
		}
	}

	/**
	 * Called with the elapsed time evt. It turns input into events in a fixed order, then always
	 * ends with tick event 2, which drives the timers in states 2, 15, 17 and 23.
	 */
	public final void update(final int evt) {
		idleTimer -= evt;
		QbloxCanvas inst = QbloxCanvas.getInstance();
		// A first press acts at once and waits 750 before repeating; the hold checks below repeat
		// every 150 after that.
		if (inst.isKeyPressed(264)) {
			navigate(5, 1);
			idleTimer = 750;
		} else if (inst.isKeyPressed(16400)) {
			navigate(6, 1);
			idleTimer = 750;
		}
		if (inst.isHeld(264)) {
			if (idleTimer <= 0) {
				navigate(5, 1);
				idleTimer = 150;
			}

		} else if (inst.isHeld(16400)) {
			if (idleTimer <= 0) {
				navigate(6, 1);
				idleTimer = 150;
			}
		}
		if (inst.isKeyPressed(1056)) {
			navigate(7, 1);
		} else if (inst.isKeyPressed(4160)) {
			navigate(8, 1);
		}
		if (inst.isKeyPressed(1)) {
			navigate(10, 1);
		} else if (inst.isKeyPressed(2)) {
			navigate(9, 1);
		}
		if (inst.isKeyPressed(2052)) {
			navigate(10, 1);
		}
		// A new touch is tested by slot number against the rects from refreshPageItems: 2 select,
		// 3 back, 4 and 5 like the first direction pair, 6 and 7 like the second. Otherwise the
		// first list slot hit sends event 12 with its item index, slot minus 8.
		if (QbloxCanvas.getInstance().wasJustPressed()) {
			if (QbloxCanvas.getInstance().isInRect(2)) {
				navigate(10, 1);
			} else if (QbloxCanvas.getInstance().isInRect(3)) {
				navigate(9, 1);
			} else if (QbloxCanvas.getInstance().isInRect(4)) {
				navigate(5, 1);
				idleTimer = 750;
			} else if (QbloxCanvas.getInstance().isInRect(5)) {
				navigate(6, 1);
				idleTimer = 750;
			} else if (QbloxCanvas.getInstance().isInRect(6)) {
				navigate(7, 1);
			} else if (QbloxCanvas.getInstance().isInRect(7)) {
				navigate(8, 1);
			} else {
				int i = 0;
				for (int s = 8; s <= 17; s++) {
					if (QbloxCanvas.getInstance().isInRect(s)) {
						navigate(12, i);
						break;
					}
					i++;
				}

			}
		}
		if (QbloxCanvas.getInstance().isTouching()) {
			if (QbloxCanvas.getInstance().isInRect(4)) {
				if (idleTimer <= 0) {
					navigate(5, 1);
					idleTimer = 150;
				}
			} else if (QbloxCanvas.getInstance().isInRect(5)) {
				if (idleTimer <= 0) {
					navigate(6, 1);
					idleTimer = 150;
				}
			}
		}
		// Direction codes 8, 16, 32 and 64 come from a press of one of the four direction keys; a
		// swipe in directions 0 to 3 overrides the key.
		int key = 0;
		if (QbloxCanvas.getInstance().isKeyPressed(264)) {
			key = 8;
		} else if (QbloxCanvas.getInstance().isKeyPressed(16400)) {
			key = 16;
		} else if (QbloxCanvas.getInstance().isKeyPressed(1056)) {
			key = 32;
		} else if (QbloxCanvas.getInstance().isKeyPressed(4160)) {
			key = 64;
		}
		if (QbloxCanvas.getInstance().isSwiped()) {
			if (QbloxCanvas.getInstance().getSwipeDirection() == 0) {
				key = 8;
			} else if (QbloxCanvas.getInstance().getSwipeDirection() == 1) {
				key = 16;
			} else if (QbloxCanvas.getInstance().getSwipeDirection() == 2) {
				key = 32;
			} else if (QbloxCanvas.getInstance().getSwipeDirection() == 3) {
				key = 64;
			}
		}
		// track progress through the hidden direction sequences
		if (key != 0) {
			// The clamp keeps the lookup inside the pattern. A matching code advances the count,
			// and any other code resets it to 0 without counting as a new start. A full match, for
			// example 4 of 4, triggers the action and resets the count.
			int seqIndex = Util.clamp(matchCountA, 0,
					GameConstants.patternA.length - 1);
			if (key == GameConstants.patternA[seqIndex]) {
				matchCountA++;
			} else {
				matchCountA = 0;
			}
			if (matchCountA == GameConstants.patternA.length) {
				QbloxCanvas.getInstance().addMove();
				matchCountA = 0;
			}
			seqIndex = Util.clamp(matchCountB, 0,
					GameConstants.patternB.length - 1);
			if (key == GameConstants.patternB[seqIndex]) {
				matchCountB++;
			} else {
				matchCountB = 0;
			}
			if (matchCountB == GameConstants.patternB.length) {
				QbloxCanvas.getInstance().resetCount();
				matchCountB = 0;
			}
			seqIndex = Util.clamp(matchCountC, 0,
					GameConstants.patternC.length - 1);
			if (key == GameConstants.patternC[seqIndex]) {
				matchCountC++;
			} else {
				matchCountC = 0;
			}
			if (matchCountC == GameConstants.patternC.length) {
				QbloxCanvas.getInstance().showLoading();
				matchCountC = 0;
			}
		}
		// The tick is sent even when no input arrived, so timed states keep running.
		navigate(2, evt);
	}

	/**
	 * Slots are painted in index order, so higher slots draw over lower ones.
	 */
	private void paintPage(final Graphics g, final int pageIdx) {
		for (int slot = 0; slot < pages[pageIdx].length; slot++) {
			if (pages[pageIdx][slot] != null)
				pages[pageIdx][slot].paint(g);
		}

	}

	public final void paint(final Graphics g) {
		switch (currentState) {
		case 15:
			// setColor(-1) uses the low 24 bits, so states 15 and 18 clear the screen to white;
			// the states below clear it to black with 0.
			g.setColor(-1);
			g.fillRect(0, 0, screenWidth, screenHeight);
			paintPage(g, 11);
			break;

		case 17: {
			paintPage(g, 13);
			int pct = ResourceLoader.instance.getProgress();
			g.setColor(barColor);
			g.setClip(0, 0, screenWidth, screenHeight);
			// The bar width scales with progress; for example, 50 percent on a 480px screen fills
			// 240px.
			int w = (pct * screenWidth) / 100;
			g.fillRect(0, barY, w, barHeight);
			break;
		}

		case 21:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			paintPage(g, 19);
			QbloxCanvas.getInstance().drawText(g, pendingTextHandle, 5,
					screenHeight / 2, 6);
			break;

		case 13:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			paintPage(g, 10);
			// The operator image is anchored BOTTOM|RIGHT (0x28), 5px above the right corner text.
			// Other images are centred with HCENTER|VCENTER (3). Nothing is drawn while no image loaded.
			if (appImage == null) {
				break;
			}
			if (entryIndex == operatorEntryIndex) {
				int x = screenWidth - 5;
				int y = pages[activePage][3].getBounds()[1] - 5;
				g.drawImage(appImage, x, y, 0x28);
			} else {
				g.drawImage(appImage, screenWidth / 2, screenHeight / 2, 3);
			}
			break;

		case 22:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			paintPage(g, 20);
			break;

		case 18:
			g.setColor(-1);
			g.fillRect(0, 0, screenWidth, screenHeight);
			paintPage(g, 14);
			break;

		case 23:
			paintPage(g, activePage);
			QbloxCanvas.getInstance().drawText(g, textHandle, screenWidth / 2, scrollWindowY, 3);
			break;

		case 9:
			// The about page draws only its background, header, right corner text, panel and
			// version text, and the panel paints itself.
			pages[3][0].paint(g);
			pages[3][1].paint(g);
			pages[3][3].paint(g);
			appPanel.paint(g);
			pages[3][21].paint(g);
			break;

		case 7:
			paintPage(g, 8);
			scorePanel.paint(g);
			break;

		case 8:
			paintPage(g, 2);
			infoPanel.paint(g);
			break;

		case 6:
			paintPage(g, 7);
			statsPanel.paint(g);
			break;

		default:
			paintPage(g, activePage);
			break;
		}
	}

	/**
	 * Stores showLoadingPage for later use in state 12, then sends one start event to state -1,
	 * checking the flags in order: urlMode leads to the main menu, scoreMode to code entry,
	 * showLoadingPage to the scrolling text, and none of them to level select.
	 */
	public final void setFlags(final boolean urlMode, final boolean scoreMode,
			final boolean showLoadingPage) {
		showOptions = showLoadingPage;
		if (urlMode) {
			navigate(16, 1);
		} else if (scoreMode) {
			navigate(18, 1);
		} else if (showLoadingPage) {
			navigate(19, 1);
		} else {
			navigate(17, 1);
		}
	}

}
