/*
 * Runs a data-driven menu. Screen layouts come from the packed resource "m", which is held in
 * menuData, and each screen is decoded on demand through the shared menuReader stream. loadScreen
 * reads a screen's header and queues a rebuild. The next logicUpdate then calls buildScreen to
 * read the rest of the same record, so nothing else may read menuReader between the two calls.
 * Key, pointer and command handlers only set pending flags, which logicUpdate consumes in a fixed
 * order on the game tick. Selection, settings and item states live in MenuStore, drawing goes to
 * TextPopup, and chosen rows pass their action codes to handleAction.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu implements GameMode {
	/**
	 * Nine packed colour ints, read from the menu resource right after the screen offset table.
	 */
	private static int[] colors;
	/**
	 * One row of eight ints per visible item: 0 item or setting index, 1 target screen, 2 action
	 * code, 3 option count, 4 first label in itemLabels, 5 value count, 6 first value in
	 * itemValues, 7 state, which is passed to TextPopup as the item style.
	 */
	private static int[][] itemRows;
	private static String[] itemLabels;
	private static int[] itemValues;
	private static int itemCount;
	private static byte[] menuData;
	/**
	 * Back and a finished text panel lead to fallbackScreen; a language choice leads to
	 * returnScreen.
	 */
	private static int returnScreen;
	private static int fallbackScreen;
	private static int menuType;
	private static DataInputStream menuReader;
	/**
	 * Set by loadScreen for menu types; logicUpdate then calls buildScreen, which continues
	 * reading the record that loadScreen left open.
	 */
	private static boolean needsRebuild;
	private static boolean selectPending;
	private static boolean backPending;
	private static int moveDirection;
	private static int scrollDirection;
	private static GameDisplay owner;
	private static Command[] commands;
	/**
	 * Asks modeUpdate to refresh TextPopup and pass pendingMode to MenuStore.
	 */
	private static boolean refreshPending;
	private static int pendingMode;
	private StringBuffer textBuffer;
	private String purchaseLabel = "Purchase This Game";
	private String unlockLabel = "Enter Unlocking Code";
	private String helpLabel = "Purchase Help";
	/**
	 * Up to 24 texts from menu.txt, used in groups of three purchase, help and unlock labels.
	 */
	private String[] menuTexts = new String[24];
	public static boolean isSpecialMenu = false;
	/**
	 * Set by the purchase actions in handleAction and read by MidiPlayer, which starts no sound
	 * while it is true.
	 */
	public static boolean billingActive = false;

	public GameMenu(GameDisplay self) {
		loadTextFile("/menu.txt");
		// Language 5 matches neither branch of applyLanguage, so the built-in labels stay.
		applyLanguage(5);
		try {
			owner = self;
			menuReader = new DataInputStream(getClass().getResourceAsStream(
					"m"));
			// The resource is copied into memory so that each screen can later be decoded by
			// reopening a stream over this buffer.
			menuData = new byte[703];
			menuReader.read(menuData);
			menuReader.close();
			menuReader = new DataInputStream(new ByteArrayInputStream(menuData));
			colors = new int[9];
			int count;
			// The first byte is the screen count, and its two-byte offset entries are skipped to
			// reach the colours; for example, 40 screens skip 80 bytes.
			readValue(-(count = readValue(2)) * 2);
			for (int i = 0; i < 9; i++)
				colors[i] = readValue(4);

			menuReader.close();
			menuReader = null;
			// One saved selection per screen, indexed by screen id minus one.
			MenuStore.pageIndices = new int[count];
			loadScreen(4);
			return;
		} catch (Exception exSet) {
			return;
		}
	}

	public static int[] getColors() {
		return colors;
	}

	/**
	 * Switches to a caller-given menu without reading menuData, resets the selection and registers
	 * the supplied commands if there are any.
	 */
	public final void show(int menuType, int itemCount, Command[] commands) {
		this.menuType = menuType;
		this.itemCount = itemCount;
		MenuStore.selected = 0;
		this.commands = commands;
		if (commands != null)
			registerCommands();
	}

	/**
	 * Opens a fresh stream over menuData and reads the screen header, leaving the stream
	 * positioned at the body for buildScreen.
	 */
	public final void loadScreen(int screenIndex) {
		menuReader = new DataInputStream(new ByteArrayInputStream(menuData));
		// Skips the count byte and the entries before this screen, then jumps by this screen's
		// short entry, which counts from the byte after it; for example, screen 4 skips 1 + 3 * 2
		// = 7 bytes before reading its entry.
		readValue(-(2 * screenIndex - 1));
		readValue(-readValue(3));
		menuType = readValue(2);
		// Type 7 redirects: after one ignored byte, the current value of a setting picks which
		// following target byte to load, so a value of 2 skips two targets and loads the third.
		if (menuType == 7) {
			readValue(2);
			readValue(-MenuStore.getSetting(readValue(2)));
			loadScreen(readValue(2));
		} else {
			returnScreen = readValue(2);
			fallbackScreen = readValue(2);
			// Screen 20 has its return and fallback targets fixed in code.
			if (screenIndex == 20) {
				returnScreen = 0;
				fallbackScreen = 4;
			}
			// Types 4, 5 and 6 only change the MenuStore mode; every other type is built as a menu
			// on the next logic tick.
			switch (menuType) {
			default:
				pendingMode = 0;
				needsRebuild = true;
				break;
			case 4:
				pendingMode = 1;
				break;
			case 5:
				pendingMode = 2;
				break;
			case 6:
				pendingMode = 3;
				break;
			}
			// The mode change is deferred to modeUpdate.
			if (MenuStore.getMode() != pendingMode)
				refreshPending = true;
			MenuStore.setScreenId(screenIndex);
		}
		// The previous screen's commands are taken off the display; buildScreen creates the new
		// ones.
		if (commands != null) {
			for (int i = 0; i < commands.length; i++)
				if (commands[i] != null)
					owner.removeCommand(commands[i]);

		}
		commands = null;
	}

	/**
	 * Reads the body of the open record: the style, the title text id, then data that depends on
	 * the menu type.
	 */
	private void buildScreen() {
		int style = readValue(2);
		int textId = readValue(3);
		itemRows = new int[1][8];
		// Type 2 shows only a text panel inset 14 pixels from each screen edge, and it returns
		// before any commands are read or registered.
		if (menuType == 2) {
			TextPopup.showPanel(14, 14, GameMIDlet.sm_screenWidth - 28,
					GameMIDlet.sm_screenHeight - 28, 255, style, new int[] {
							-1, -1, -1 });
			TextPopup.setText(ResourceLoader.getString(textId));
			return;
		} else {
			Image image = ResourceLoader.getImage(readValue(4));
			String s = ResourceLoader.getString(textId);
			// A nonzero flag byte drops the list title.
			if (readValue(1) != 0)
				s = null;
			int commandCount;
			// Each command is a text id followed by a command type byte.
			commands = new Command[commandCount = readValue(2)];
			for (int i = 0; i < commandCount; i++)
				commands[i] = new Command(
						ResourceLoader.getString(readValue(3)), readValue(2), 1);

			if (menuType == 0) {
				itemCount = 0;
				// Screen 33 lists the language names instead of data rows and preselects the
				// language held in setting 2.
				if (MenuStore.getScreenId() == 33) {
					String labels[];
					TextPopup.showList(
							(labels = ResourceLoader.getLanguageNames()).length,
							image, ResourceLoader.getString(textId), style, 0,
							0, -1, -1, null);
					for (int i = 0; i < labels.length; i++) {
						TextPopup.setItem(i, null, labels[i], 0);
						itemCount++;
					}

					MenuStore.selected = MenuStore.getSetting(2);
					TextPopup.scroll(0);

				} else {
					Image lastImage = null;
					String lastText = null;
					int lastMode = 0;
					int rowCount;
					// Three rows beyond the data count are reserved for the purchase entries that
					// screen 4 adds.
					TextPopup.showList(rowCount = readValue(2) + 3, image, s,
							style, 0, 0, -1, -1, null);
					if (MenuStore.getScreenId() == 4)
						isSpecialMenu = true;
					else
						isSpecialMenu = false;
					itemRows = new int[rowCount][8];
					itemLabels = new String[readValue(2)];
					itemValues = new int[readValue(2)];
					int labelIndex = 0;
					int valueIndex = 0;
					for (int i = 0; i < rowCount - 3; i++) {
						int itemId = readValue(2);
						int itemMode;
						// A nonzero mode byte takes the item's state from MenuStore instead. State
						// 1 hides the item, and because rows are indexed by itemCount, hidden
						// items leave no gap.
						if ((itemMode = readValue(2)) != 0)
							itemMode = MenuStore.getState(itemId);
						itemRows[itemCount][7] = itemMode;
						if (itemMode != 1) {
							itemRows[itemCount][0] = itemId;
							String itemText = ResourceLoader
									.getString(readValue(3));
							Image itemImage = ResourceLoader
									.getImage(readValue(4));
							itemRows[itemCount][1] = readValue(2);
							itemRows[itemCount][2] = readValue(2);
							int subCount;
							itemRows[itemCount][3] = subCount = readValue(2);
							itemRows[itemCount][4] = labelIndex;
							// An item with options names a setting in column 0 and gets one label
							// per option, in the form "text [option]". The label for the setting's
							// current value is the one shown; for example, options On and Off with
							// value 1 show the second.
							if (subCount > 0) {
								itemRows[itemCount][0] = readValue(2);
								int labelBase = labelIndex
										+ MenuStore
												.getSetting(itemRows[itemCount][0]);
								for (int n = 0; n < subCount; n++) {
									itemLabels[labelIndex] = (new StringBuffer())
											.append(itemText)
											.append(" [")
											.append(
													ResourceLoader
															.getString(readValue(3)))
											.append("]").toString();
									labelIndex++;
								}

								itemText = itemLabels[labelBase];
							}
							// Next come the value count and the values, which are later applied as
							// setting index and value pairs.
							itemRows[itemCount][5] = subCount = readValue(2);
							itemRows[itemCount][6] = valueIndex;
							if (subCount > 0) {
								for (int k = 0; k < subCount; k++) {
									itemValues[valueIndex] = readValue(2);
									valueIndex++;
								}

							}
							lastImage = itemImage;
							lastText = itemText;
							lastMode = itemMode;
							TextPopup.setItem(itemCount, itemImage, itemText,
									itemMode);
							itemCount++;
						} else {
							// skip the data of a hidden item
							readValue(-8);
							int valueCount;
							// The 8 skipped bytes are the text, image, target and action fields.
							// Then come two bytes per option label plus one setting byte if there
							// are any options, so 3 options skip 7 bytes, and finally the value
							// bytes.
							readValue(-((valueCount = readValue(2)) * 2 + Math
									.min(1, valueCount)));
							readValue(-readValue(2));
						}
					}

					try {
						// On screen 4, unless the game mode is 1, the purchase entries with codes
						// 200, 300 and 400 take the last data item's place, and that item moves
						// below them with action 2.
						if (MenuStore.getScreenId() == 4) {
							int gameMode = GameMIDlet.getGameMidlet()
									.getGameMode();
							if (gameMode != 1) {
								itemCount += 3;
								isSpecialMenu = true;
								TextPopup.setItem(itemCount - 4, null,
										purchaseLabel, 0);
								itemRows[itemCount - 4][7] = 0;
								itemRows[itemCount - 4][2] = 200;
								TextPopup.setItem(itemCount - 3, null,
										unlockLabel, 0);
								itemRows[itemCount - 3][7] = 0;
								itemRows[itemCount - 3][2] = 300;
								TextPopup.setItem(itemCount - 2, null,
										helpLabel, 0);
								itemRows[itemCount - 2][7] = 0;
								itemRows[itemCount - 2][2] = 400;
								TextPopup.setItem(itemCount - 1, lastImage,
										lastText, lastMode);
								itemRows[itemCount - 1][7] = lastMode;
								itemRows[itemCount - 1][2] = 2;
							}
						}
					} catch (Exception exception2) {
						{
							System.out.println((new StringBuffer())
									.append("exception :")
									.append(exception2).toString());
						}
					}
				}
			} else {
				String headerText = null;
				int indexOf;
				// Only type 1 reads a header text, and its "[ver]" token is replaced by
				// strVertion; for example, "v[ver]" becomes "v" followed by strVertion.
				if (menuType == 1
						&& (indexOf = (headerText = ResourceLoader
								.getString(readValue(3))).indexOf("[ver]")) > 0) {
					int afterVer = indexOf + "[ver]".length();
					String strVertion = GameMIDlet.getGameMidlet().strVertion;
					String prefix = "";
					if (indexOf >= 0)
						prefix = headerText.substring(0, indexOf);
					String suffix = "";
					if (afterVer >= 0)
						suffix = headerText.substring(afterVer, headerText
								.length());
					headerText = (new StringBuffer()).append(prefix).append(
							strVertion).append(suffix).toString();
				}
				// Non-list screens have one row, which returns to returnScreen and carries its
				// action code and values.
				itemRows[0][7] = 0;
				itemRows[0][1] = returnScreen;
				itemRows[0][2] = readValue(2);
				int valueSize;
				itemRows[0][5] = valueSize = readValue(2);
				itemValues = new int[valueSize * 2];
				for (int i = 0; i < valueSize; i++)
					itemValues[i] = readValue(2);

				TextPopup.showBubble(image, s, style, 0, 0, -1, -1, null);
				TextPopup.setText(headerText);
			}
		}
		try {
			menuReader.close();
		} catch (Exception exception) {
		}
		menuReader = null;
		// Restores the row last selected on this screen.
		MenuStore.selected = MenuStore.pageIndices[MenuStore.getScreenId() - 1];
		registerCommands();
		TextPopup.scroll(0);
	}

	private void registerCommands() {
		for (int i = 0; i < commands.length; i++) {
			owner.removeCommand(commands[i]);
			// On type 3 screens, while textBuffer holds text, Back commands are removed but not
			// added back.
			if (menuType != 3 || textBuffer == null || textBuffer.length() == 0
					|| commands[i].getCommandType() != Command.BACK)
				owner.addCommandWithIcon(commands[i], null);
		}

	}

	/**
	 * Codes 200, 300, 400 and 500 start purchase flows; any other code is a set of bits whose
	 * steps run from the highest bit down.
	 */
	private void handleAction(int action) {
		// Marks purchasing as active and pauses the app before showing the chosen screen; code 500
		// only pauses.
		if (action == 200 || action == 400 || action == 300 || action == 500) {
			billingActive = true;
			GameMIDlet.getGameMidlet().isBillingScreen = true;
			GameMIDlet.getGameMidlet().pauseApp();
			switch (action) {
			case 200:
				GameMIDlet.getGameMidlet().screen.start();
				break;
			case 300:
				GameMIDlet.getGameMidlet().screen
						.show(7);
				break;
			case 400:
				GameMIDlet.getGameMidlet().screen
						.show(2);
				return;
			}
			return;
		}
		// each set bit of the action selects one step
		for (int bit = 7; bit >= 0; bit--) {
			int mask = 1;
			for (int k = 0; k < bit; k++)
				mask <<= 1;

			// Testing bits from high to low and subtracting each bit found makes action >= mask a
			// bit test. For example, action 5 runs bit 2 (the setting change) before bit 0 (the
			// screen load).
			if (action >= mask) {
				int row = itemRows[MenuStore.selected][1];
				// Bits 3, 4, 6 and 7 have no step.
				switch (bit) {
				default:
					break;
				case 0:
					// Bit 0 opens the row's target screen with its saved selection cleared.
					MenuStore.pageIndices[row - 1] = 0;
					loadScreen(row);
					break;
				case 1:
					// Bit 1 reloads texts for the language in setting 2 and asks for mode 4.
					ResourceLoader.loadLanguage(MenuStore.getSetting(2));
					pendingMode = 4;
					refreshPending = true;
					break;
				case 2:
				{
					// Bit 2 steps the row's setting by scrollDirection and wraps around. With 3
					// options, 2 + 1 gives 0, and 0 - 1 gives -1, which is reset to 2.
					int value = (MenuStore.getSetting(itemRows[MenuStore.selected][0])
							+ scrollDirection)
							% itemRows[MenuStore.selected][3];
					System.out.println((new StringBuffer()).append(
							"switchSetting: ").append(value).toString());
					if (value < 0)
						value = itemRows[MenuStore.selected][3] - 1;
					ResourceLoader.loadLanguage(MenuStore.getSetting(2));
					MenuStore.setSetting(
							itemRows[MenuStore.selected][0], value);
					TextPopup
							.setItem(
									MenuStore.selected,
									null,
									itemLabels[itemRows[MenuStore.selected][4]
											+ value], 0);
					TextPopup.scroll(0);
					break;
				}
				case 5:
				{
					// Bit 5 writes the row's values as setting index and value pairs, so values 3,
					// 1 set setting 3 to 1.
					int valueSize = itemRows[MenuStore.selected][5];
					System.out.println((new StringBuffer())
							.append("switchSetting: ").append(valueSize)
							.toString());
					int valueStart = itemRows[MenuStore.selected][6];
					for (int m = 0; m < valueSize; m += 2)
						MenuStore.setSetting(
								itemValues[valueStart + m],
								itemValues[valueStart + m + 1]);

					break;
				}
				}
				action -= mask;
			}
		}

	}

	/**
	 * Resets the MenuStore mode to 0, then opens the return screen for 1 or the fallback screen
	 * for 2.
	 */
	public final void navigate(int which) {
		MenuStore.setMode(0);
		switch (which) {
		case 1:
			loadScreen(returnScreen);
			return;

		case 2:
			loadScreen(fallbackScreen);
			break;

		default:
			break;
		}
	}

	/**
	 * Applies the mode change queued by loadScreen or handleAction once, after TextPopup is
	 * refreshed.
	 */
	public final void modeUpdate() {
		if (refreshPending) {
			TextPopup.refresh();
			MenuStore.setMode(pendingMode);
			refreshPending = false;
		}
	}

	public final void modeActivated() {
	}

	public final void logicUpdate(int timeStep, int timePassed) {
		// A rebuild clears input gathered while the previous screen was shown.
		if (needsRebuild) {
			buildScreen();
			needsRebuild = false;
			moveDirection = 0;
			scrollDirection = 0;
			selectPending = false;
		}
		if (moveDirection != 0) {
			// In lists, movement stops at the first and last rows, and each new selection is saved
			// for the screen.
			if (menuType == 0) {
				if (MenuStore.selected + moveDirection >= 0
						&& MenuStore.selected + moveDirection < itemCount) {
					MenuStore.selected += moveDirection;
					TextPopup.scroll(moveDirection);
					MenuStore.pageIndices[MenuStore.getScreenId() - 1] = MenuStore.selected;
				}
			} else if (menuType == 2 && moveDirection == 1
					&& TextPopup.isAtEnd()) {
				TextPopup.refresh();
				loadScreen(fallbackScreen);
			} else {
				TextPopup.scroll(moveDirection);
			}
			moveDirection = 0;
		}
		if (scrollDirection != 0) {
			// Left and right act only on rows in state 0 whose action code is 4, the setting step.
			if (menuType == 0 && MenuStore.selected < itemRows.length
					&& itemRows[MenuStore.selected][2] == 4
					&& itemRows[MenuStore.selected][7] == 0) {
				handleAction(4);
			}
			scrollDirection = 0;
		}
		if (selectPending) {
			selectPending = false;
			if (menuType == 2) {
				TextPopup.refresh();
				loadScreen(fallbackScreen);
			} else if (MenuStore.getScreenId() == 33) {
				MenuStore.setSetting(2, MenuStore.selected);
				ResourceLoader.loadLanguage(MenuStore.getSetting(2));
				GameMIDlet.getGameMidlet().saveLanguageSettings();
				TextPopup.refresh();
				loadScreen(returnScreen);
			} else if (itemRows[MenuStore.selected][7] == 0)
				if (itemRows[MenuStore.selected][2] == 4) {
					scrollDirection = 1;
					handleAction(itemRows[MenuStore.selected][2]);
					scrollDirection = 0;
				} else {
					handleAction(itemRows[MenuStore.selected][2]);
				}

		}
		if (backPending) {
			loadScreen(fallbackScreen);
			backPending = false;
		}
	}

	public final void doDraw(Graphics out, boolean redrawBg) {
		TextPopup.paint(out);
	}

	/**
	 * Records intent only. Keypad 2, 8 and 5 move up, move down and select, and the other digit,
	 * star and pound keys are consumed so they are not also read as game actions.
	 */
	public final void keyWasPressed(int keyCode, int gameAction) {
		if (keyCode == Canvas.KEY_NUM2) {
			moveDirection = -1;
			return;
		}
		if (keyCode == Canvas.KEY_NUM8) {
			moveDirection = 1;
			return;
		}
		if (keyCode == Canvas.KEY_NUM5) {
			selectPending = true;
			return;
		}
		if (keyCode == Integer.MIN_VALUE) {
			scrollDirection = -1;
			return;
		}
		if (keyCode == Integer.MIN_VALUE) {
			scrollDirection = 1;
			return;
		}
		if ((keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) || keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR) {
			return;
		}
		if (gameAction == Canvas.UP) {
			moveDirection = -1;
			return;
		}
		if (gameAction == Canvas.DOWN) {
			moveDirection = 1;
			return;
		}
		if (gameAction == Canvas.FIRE) {
			selectPending = true;
			return;
		}
		if (gameAction == Integer.MIN_VALUE) {
			scrollDirection = -1;
			return;
		}
		if (gameAction == Integer.MIN_VALUE) {
			scrollDirection = 1;
			return;
		} else {
			return;
		}
	}

	public final void keyWasRepeated(int keyCode, int gameAction) {
	}

	public final void keyWasReleased(int keyCode, int gameAction) {
	}

	/**
	 * Back works only on types 0, 1 and 3, OK selects, and Exit runs action 2, the language reload
	 * step.
	 */
	public final void doCommandAction(Command command) {
		switch (command.getCommandType()) {
		default:
			return;
		case Command.BACK:
			if (menuType != 0 && menuType != 1 && menuType != 3)
				break;
			backPending = true;
			return;

		case Command.OK:
			selectPending = true;
			return;

		case Command.EXIT:
			handleAction(2);
			break;

		case Command.CANCEL:
			return;
		}
	}

	/**
	 * hitTest returns -2 for down, -3 for up, -4 for select, -1 for a miss, or else a row index,
	 * which is selected and activated.
	 */
	public final void pointerWasPressed(int x, int y) {
		int hit;
		if ((hit = TextPopup.hitTest(x, y)) == -2) {
			moveDirection = 1;
			return;
		}
		if (hit == -3) {
			moveDirection = -1;
			return;
		}
		if (hit == -4) {
			selectPending = true;
			return;
		}
		if (hit != -1) {
			MenuStore.selected = hit;
			selectPending = true;
		}
	}

	public final void pointerWasReleased(int x, int y) {
	}

	/**
	 * Drag direction 1 moves up and 2 moves down, except at the end of a text panel.
	 */
	public final void pointerWasDragged(int direction, int x, int y) {
		switch (direction) {
		default:
			return;
		case 1:
			moveDirection = -1;
			return;

		case 2:
			if (menuType == 2 && TextPopup.isAtEnd())
				break;
			moveDirection = 1;
			break;
		}
	}

	// Reads a value of the given size code; a negative size skips that many bytes.
	private static int readValue(int size) {
		int value;
		value = 0;
		try {
			// Sizes 1 to 4 read a signed byte, an unsigned byte, a signed short and an int; size 0
			// skips nothing, and any stream error returns 0.
			switch (size) {
			case 1:
				value = menuReader.readByte();
				break;

			case 2:
				value = menuReader.readUnsignedByte();
				break;

			case 3:
				value = menuReader.readShort();
				break;

			case 4:
				value = menuReader.readInt();
				break;

			default:
				menuReader.skipBytes(-size);
				break;
			}
		} catch (Exception exGet) {
		}
		return value;
	}

	/**
	 * Which 1 sets the return screen; any other value sets the fallback screen.
	 */
	public static void setReturnTarget(int which, int screen) {
		switch (which) {
		case 1:
			returnScreen = screen;
			return;

		default:
			fallbackScreen = screen;
			break;
		}
	}

	/**
	 * Language 0 uses texts 0 to 2 and language 1 uses texts 15 to 17, in purchase, help, unlock
	 * order; other values leave the labels unchanged.
	 */
	public final void applyLanguage(int language) {
		if (language == 0) {
			purchaseLabel = menuTexts[0];
			helpLabel = menuTexts[1];
			unlockLabel = menuTexts[2];
		} else if (language == 1) {
			purchaseLabel = menuTexts[15];
			helpLabel = menuTexts[16];
			unlockLabel = menuTexts[17];
		}
	}

	/**
	 * Group n takes texts 3n to 3n+2, so group 2 uses texts 6, 7 and 8; the group must be 0 to 7
	 * to stay within 24 texts.
	 */
	public final void setPurchaseLabels(int group) {
		purchaseLabel = menuTexts[group * 3];
		helpLabel = menuTexts[group * 3 + 1];
		unlockLabel = menuTexts[group * 3 + 2];
	}

	/**
	 * Only one read of up to 2048 bytes is used; step records how far loading got and is printed
	 * if loading fails.
	 */
	private void loadTextFile(String fileName) {
		int step = 0;

		try {
			byte[] bytes = new byte[2048];
			InputStream stream = getClass().getResourceAsStream(fileName);
			step++;
			stream.read(bytes);
			String text = decodeUtf8(bytes);
			step++;
			// trim also strips the NUL characters decoded from the unfilled end of the buffer.
			String trimmed = text.trim();
			stream.close();
			String[] parts = new String[24];
			int index = 0;
			int inField = 0;
			step++;
			// texts are enclosed in pairs of '|'
			for (int k = 0; k < trimmed.length(); k++) {
				String ch;
				// An opening bar starts a field and a closing bar ends it, so text between fields
				// is ignored: "|A| x |B|" gives "A" and "B", and an empty field stays null.
				if ((ch = trimmed.substring(k, k + 1)).equals("|")) {
					if (inField == 0)
						inField = 1;
					else {
						inField = 0;
						index++;
					}
				} else if (inField == 1) {
					if (parts[index] == null)
						parts[index] = "";
					parts[index] = (new StringBuffer()).append(parts[index])
							.append(ch).toString();
				}
			}

			step++;
			// Reached only if no field past the 24th held text; such a field throws, and the catch
			// leaves menuTexts as it was.
			for (int k = 0; k < menuTexts.length; k++)
				menuTexts[k] = parts[k];
		} catch (Exception ex) {
			System.out.println((new StringBuffer())
					.append("menuLogic: load txt file error:").append(ex)
					.append(".").append(step).toString());
			return;
		}
	}

	/**
	 * Decodes one- to three-byte UTF-8 sequences; the output never outgrows the input, so a char
	 * array of the byte length is enough.
	 */
	private static String decodeUtf8(byte[] bytes) {
		int length;
		char[] chars = new char[length = bytes.length];
		int out = 0;
		for (int in = 0; in < length; in++) {
			int code;
			if ((code = bytes[in] & 0xff) >= 128) {
				// Lead bytes below 0xE0 start a two-byte sequence; for example, C3 A9 gives (0x03
				// << 6) | 0x29 = 0xE9.
				if (code < 224) {
					in++;
					code = (code & 0x1f) << 6 | bytes[in] & 0x3f;
				} else {
					in++;
					int joined = (code & 0xf) << 12 | (bytes[in] & 0x3f) << 6;
					in++;
					// skip the byte order mark
					if ((code = joined | bytes[in] & 0x3f) == 0xfeff)
						continue;
				}
			}
			chars[out++] = (char) code;
		}

		return new String(chars, 0, out);
	}

	/**
	 * Greys out the three purchase rows above the last row of screen 4, and state 2 makes
	 * selection ignore them; exceptions, such as when no rows exist yet, are swallowed.
	 */
	public static void lockPurchaseItems() {
		try {
			TextPopup.setItemStyle(itemCount - 4, 2);
			TextPopup.setItemStyle(itemCount - 3, 2);
			TextPopup.setItemStyle(itemCount - 2, 2);
			itemRows[itemCount - 4][7] = 2;
			itemRows[itemCount - 3][7] = 2;
			itemRows[itemCount - 2][7] = 2;
			return;
		} catch (Exception e) {
		}
	}

	public static void unlockPurchaseItems() {
		try {
			TextPopup.setItemStyle(itemCount - 3, 0);
			TextPopup.setItemStyle(itemCount - 2, 0);
			TextPopup.setItemStyle(itemCount - 1, 0);
			return;
		} catch (Exception e) {
		}
	}

}
