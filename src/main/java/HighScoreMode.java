import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * A {@link GameMode} that manages persistent high-score tables across multiple score categories.
 * It can insert new scores, display rankings, show a table-selection menu, and prompt the
 * player to enter their name via a text popup.
 * <p>
 * High-score data is stored under the record name "HoF". Each table holds 5 ranked entries
 * with player name and score arrays. The mode can operate in three display states:
 * selecting a score table, prompting for a player name, and viewing scores.
 *
 * @see GameMIDlet
 * @see GameDisplay
 * @see TextPopup
 */
public final class HighScoreMode implements GameMode {
	
	//######## * PRIVATE FIELDS * ########//
	
	/**
	 * Player names per table and row.
	 */
	private String [][] names = null;
	/**
	 * Score values per table, row and column.
	 */
	private int [][][] scores = null;

	/**
	 * Last entered player name, offered again in the name entry.
	 */
	private String playerName;
	/**
	 * Temporary storage for the pending score.
	 */
    private int [] tempScore;
    /**	Index of the active table. */
    private int tableIndex;
	/**
	 * Ranking in the score table, 1 - 5, or 6 if not ranked.
	 */
	private int rank;
	
	/**
	 * The owning midlet.
	 */
	private GameMIDlet midlet;
	/**
	 * Parent menu mode that unhandled input is forwarded to.
	 */
	private GameMenu parentMode;

	/**
	 * Screen the menu goes back to, passed to GameMenu.setReturnTarget().
	 */
	private int backScreen = 4;
	/**
	 * Mode to set up on the next logic update, or 0.
	 */
	private int nextMode;
	/**
	 * Current mode.
	 */
	private int currentMode;
	/**
	 * Mode to switch to on a back or cancel command.
	 */
	private int backMode;
	/**
	 * A selection or confirmation waits to be handled.
	 */
	private boolean actionPending;
	/**
	 * Custom softkeys. 
	 */
	private Command [] commands;
	
	/** Navigation target handled in modeUpdate(), or 0. */
	private int pendingTransition = 0;

	//######## * PRIVATE STATIC FIELDS AND CONSTANTS * ########//
	private static GameDisplay commandSink;

	/**
	 * Whether the rank header is shown in the next score text.
	 */
	private static boolean showScores;
	/**
	 * High score table definitions taken from the midlet.
	 */
	private static int [][] tables;
	
	private static Command backCommand;
	private static Command okCommand;

	//######## * PUBLIC METHODS * ########//

	public final void init(GameMIDlet midlet, GameMenu parentMode, GameDisplay commandSink) {
		// This field is static, so the sink from the last init() call serves every instance.
		// updateCommands() needs it set.
		HighScoreMode.commandSink = commandSink; 
		this.midlet = midlet;
		this.parentMode = parentMode;

		Display.getDisplay(midlet);
		// tables[i][0] is the title string id, and tables[i][1..] are the column label ids.
		tables = midlet.getHighscoreTables();
		// one row more than shown, used while inserting
		names = new String [tables.length][6];
		// Significant scores for each qualified column, where column 0 is always present.
		int columns = tables[0].length - 1; if (columns == 0) columns = 1;
		// tables[0] alone sets the column count for every table. For example, {title, a, b} gives
		// 2 columns, and {title} still gives 1.
		tempScore = new int [columns];
		// [High score list][fixed rows][dynamic columns]
		scores = new int [tables.length][6][columns];

		try {
			// "open HighScores"
			DataInputStream file;
			// This is only an existence check. The stream is closed, and loadTables() opens the
			// record again.
			if ((file = MenuStore.openRecord("HoF")) != null) {
				file.close();
				MenuStore.closeStreams();
				loadTables();
			} else {
				MenuStore.closeStreams();
				// New tables start with blank names and zero scores and are saved at once, so the
				// next init() loads them.
				playerName = " ";
				for (int list = 0 ; list < scores.length ; ++list)
					for (int dataset = 0 ; dataset < scores[list].length ; ++dataset) {
						names [list][dataset] = " ";
						for (int col = 0 ; col < scores[list][dataset].length ; ++col)
							scores[list][dataset][col] = 0;
					}
				saveTables();
			}
		} catch (Exception info) {
		}
	}

	//######## * PRIVATE METHODS * ########//

	/**
	 * Writes the last player name and the first 5 rows of every table to "HoF".
	 */
	private void saveTables() {
		try {
			// "create HighScores"
			DataOutputStream file = MenuStore.createRecordWriter("HoF");
			file.writeUTF(playerName);
			for (int list = 0 ; list < tables.length ; ++list) 
			for (int dataset = 0 ; dataset < 5 ; ++dataset) {
				file.writeUTF(names[list][dataset]);
				for (int col = 0 ; col < scores[list][dataset].length ; ++col)
					file.writeInt(scores[list][dataset][col]);
			}
			file.close();
			MenuStore.closeStreams();
		} catch (Exception info) {
		}
	}

	/**
	 * Queue a table for possible update.
	 * 
	 * @param table [0..n] identifies the table to browse
	 * @param score values to insert
	 * @return ranking in the table, 1-5, or 6 if not ranked
	 */
	public final int submitScore(int table, int [] score) {
		// The rank header is shown in the next score text even if the score does not rank.
		showScores = true;
		rank = 6;
		// score must not be longer than tempScore, or the copy throws. A shorter score leaves
		// earlier values in the remaining columns.
		for (int i = 0 ; i < score.length ; ++i) 
			tempScore[i] = score[i];
		tableIndex = table;
		// Check if the score is ranked.
		if (tempScore[0] > scores[table][4][0]) {
			// Only column 0 decides ranking, and it must strictly beat the fifth row, so a tie
			// does not rank. The entry goes in with a blank name.
			insertScore(tempScore, " ");
		}
		// show the table on the next logic update
		nextMode = 4;
		return rank;
	}

	/**
	 * Configures the soft command buttons for the current mode and creates a suitable text popup.
	 * Mode 5 shows the table-selection menu, mode 6 shows the name-entry screen,
	 * mode 2 displays the selected table by itself, and mode 4 displays the
	 * post-submission score table.
	 */
	private void updateCommands() {
		// Commands from the previous screen are removed first, so each screen shows only its own.
		if (commands != null) {
			for (int i = 0 ; i < commands.length ; ++i) commandSink.removeCommand(commands[i]);
			commands = null;
		}
		
		if (nextMode == 5) {
			// select a score table from all available ones
			if (tables.length != 1) {
				int i, count;
				count = tables.length;
				TextPopup.showList(count, null,ResourceLoader.getString(163), 0, 0, 0, -1, -1, null);
				for (i = 0 ; i < count ; ++i) {
					TextPopup.setItem(i, null, ResourceLoader.getString(tables[i][0]), 0);
				}
				// Back from the list leaves the high score screens.
				backMode = -2;
				okCommand = new Command(ResourceLoader.getString(7), Command.OK, 1);
				backCommand = new Command(ResourceLoader.getString(9), Command.BACK, 1);
				commands = new Command[] { okCommand, backCommand };
				parentMode.show(0, count, commands);
			} else {
				// there is just one table
				tableIndex = 0;
				nextMode = 2;
				// With one table the list is skipped, and this call recurses once with mode 2.
				updateCommands();
			}
		} else if (nextMode == 6) {
			// enter a name 
			TextPopup.showBubble(
					null,
					ResourceLoader.getString(165),
					0, 
					0,
					0, 
					-1,
					-1,
					null); 
			// The name field is prefilled with the last entered name.
			MenuStore.setLabel(0, playerName);
			okCommand = new Command(ResourceLoader.getString(8),Command.OK, 1);
			commands = new Command[] { okCommand };
			parentMode.show(3, 0, commands);
		} else if (nextMode == 2) {
			// show the selected table
			backMode = -2;
			TextPopup.showBubble(
					null,
					ResourceLoader.getString(tables[tableIndex][0]),
					0, 
					0,
					0, 
					-1,
					-1,
					""); 
			// buildScoreText() clears showScores, so the rank header appears only once per submit.
			TextPopup.setText(buildScoreText());
			backCommand = new Command(ResourceLoader.getString(9),Command.BACK, 1);
			commands = new Command[] { backCommand };
			parentMode.show(1, 1, commands);
		} else if (nextMode == 4) {
			// show the table after a score was submitted
			backMode = -2;
			TextPopup.showBubble(
					null,
					ResourceLoader.getString(tables[tableIndex][0]),
					0, 
					0,
					0, 
					-1,
					-1,
					""); 
			TextPopup.setText(buildScoreText());
			backCommand = new Command(ResourceLoader.getString(9),Command.BACK, 1);
			commands = new Command[] { backCommand };
			parentMode.show(1, 1, commands);
		}

		// With several tables, back from a table returns to the table selection.
		if (nextMode == 2) {
			if (tables.length != 1) backMode = 5;
			else backMode = -2;
		}
		// Modes -2 and -1 build no screen. They queue navigation 2 or 1 for modeUpdate().
		if (nextMode == -2) {
			pendingTransition = 2;
		}
		if (nextMode == -1) {
			pendingTransition = 1;
		}
		// The input handlers act on currentMode. A mode of -2 or -1 matches none of the modes they
		// test.
		currentMode = nextMode;
	}

	/**
	 * Processes the current GUI selection based on the active mode. Mode 5 stores the
	 * selected table and transitions to display it. Mode 6 reads the player name and
	 * inserts the score. Other modes do nothing.
	 */
	private void handleAction() {
		// The index comes from the menu or from pointerWasPressed(). List items were added in
		// table order, so it is also the table index.
		int selected = MenuStore.selected;
		switch (currentMode) {
		case 6:
			nextMode = 4;
			// The entered name is kept for the next entry and saved by insertScore().
			playerName = MenuStore.getLabel(0);
			insertScore(tempScore, playerName);
			break;
		case 5:
			tableIndex = selected;
			// this will select the mode that has the respective commands added
			nextMode = 2;
			return;
		}
	}

	/**
	 * Reads the last player name and the first 5 rows of every table from "HoF".
	 */
	private void loadTables() {
		try {
			// Fields must be read in exactly the order saveTables() writes them. Row 5 is not
			// read.
			DataInputStream file = MenuStore.openRecord("HoF");
			playerName = file.readUTF();
			for (int list = 0 ; list < tables.length ; ++list) 
				for (int dataset = 0 ; dataset < 5 ; ++dataset) {
					names [list][dataset] = file.readUTF();
					for (int col = 0 ; col < scores[list][dataset].length ; ++col)
						scores[list][dataset][col] = file.readInt();
				}
			file.close();
			MenuStore.closeStreams();
		} catch (Exception info) {
		}
	}

	//######## * AUXILIARIES * ########//

	/**
	 * Builds the multi-line text representing the current score table, including header,
	 * column labels, and ranked entries.
	 *
	 * @return the formatted score text string
	 */
	private String buildScoreText() {
		StringBuffer result = new StringBuffer();
		// rank is at most 5 only after a ranked submit. Without showScores no header line is
		// added.
		if (rank <= 5 && showScores) { // a score has been added
			// "\\n" appends a backslash and an n, not a newline character.
			result.append(ResourceLoader.getFormattedString(158,new String[]{""+rank})+"\\n");
		} else {
			// The unranked header states the number of places, 5.
			if (showScores) result.append(ResourceLoader.getFormattedString(159,new String[]{""+5})+"\\n");
		}
		// column headers
		if (tables[tableIndex].length > 2) {
			// Column headers appear only with two or more score columns, as in {title, a, b}. A
			// single column gets none.
			result.append("  ");
			for (int col = 1 ; col < tables[tableIndex].length ; ++col) {
				result.append(ResourceLoader.getString(tables[tableIndex][col])+"  ");
			}
			result.append("\\n");
		}
		for (int i = 0 ; i < 5 ; ++i) {
			// setting 4 selects the mirrored row layout
			if (MenuStore.getSetting(4) == 1) {
				// With setting 4 equal to 1, columns run last to first before ".n". With 0, "n."
				// comes first and the columns follow in order. Any other value shows only the rank
				// number.
				for (int col = scores[tableIndex][i].length - 1 ; col >= 0 ; --col) {
					result.append(midlet.getFormattedScore(tableIndex, col, scores[tableIndex][i][col])+"  ");
				}
			}
			// 1, 2, 3, 4, 5
			if (MenuStore.getSetting(4) == 1) {
				result.append("."+(i + 1));
			} else {
				result.append((i + 1)+".");
			}
			if (MenuStore.getSetting(4) == 0) {
				for (int col = 0 ; col < scores[tableIndex][i].length ; ++col) {
					result.append("  "+midlet.getFormattedScore(tableIndex, col, scores[tableIndex][i][col]));
				}
			}
			// No break follows the fifth row.
			if (i < 4) result.append("\\n");
		}
		showScores = false;
		return result.toString();
	}

	/**
	 * Inserts a copy of the score with the given name into the active table,
	 * shifting lower rows down, and saves the tables.
	 */
	private void insertScore(int [] score, String name) {
		int i;
		int [] entry = new int [score.length];
		// entry is a copy, so later changes to tempScore do not alter the table.
		for (i = 0 ; i < score.length ; ++i) entry [i] = score[i];
		boolean inserted = false;
		// The loop walks up from row 4, and each beaten row moves down one and lowers rank.
		// Example: column 0 holds 50, 40, 30, 20, 10, and a new 35 moves 10, 20 and 30 down, stops
		// at 40 and lands in row 2 as third. 10 ends in row 5, which is not saved.
		for (i = 5 - 1 ; i >= 0 ; --i) {
			if (score[0] > scores[tableIndex][i][0] && inserted == false) {
				// Rows are moved by reference, and the array previously held in row 5 is dropped.
				scores[tableIndex][i + 1] = scores[tableIndex][i];
				names[tableIndex][i + 1] = names[tableIndex][i];
				--rank;
				if (i == 0) {
					scores[tableIndex][i] = entry;
					names[tableIndex][i] = name;
					inserted = true;
				}
			}
			// A tie places the new entry below the existing one.
			if (score[0] <= scores[tableIndex][i][0] && inserted == false) {
				scores[tableIndex][i + 1] = entry;
				names[tableIndex][i + 1] = name;
				inserted = true;
			}
		} // For
		
		saveTables();
	}

	//######## * INTERFACE IMPLEMENTATIONS * ########//
	
	public final void modeUpdate() {
		if (pendingTransition != 0) {
			// One queued navigation runs per update and is then cleared. The parent menu is told
			// to return to screen backScreen.
			GameMenu.setReturnTarget(2, backScreen);
			parentMode.navigate(pendingTransition);
			pendingTransition = 0;
		}
	}
	
	/**
	 * Opens the table selection when setting 13 is set, and clears that setting.
	 */
	public final void modeActivated() {
		// Setting 13 is a one-shot request, cleared so a later activation does not open the list
		// again.
		if (MenuStore.getSetting(13) == 1) {
			// don't show the rank header
			showScores = false;
			// show popup list to select a table
			nextMode = 5;
			MenuStore.setSetting(13, 0);
		}
	}
	public final void logicUpdate(int timeStep, int timePassed) {
		// A queued mode is set up before a pending action, so a mode chosen by the action takes
		// effect on the next update.
		if (nextMode != 0) {
			updateCommands();
			nextMode = 0;
		}
		// While an action is pending, the parent menu skips its tick.
		if (actionPending) {
			handleAction();
			actionPending = false;
		} else {
			// this ticks for the parent menu mode
			parentMode.logicUpdate(timeStep, timePassed);
		}
	}
    public final void doDraw(Graphics g, boolean surfaceChanged) {
    	TextPopup.paint(g);
    }
	public final void keyWasPressed(int keyCode, int gameAction) {
		// In name entry the key goes to the parent for text input, and in mode 5 it confirms. In
		// other modes it is dropped.
		if (keyCode == '5' || gameAction == Canvas.FIRE) {
			if (currentMode == 6) {
				parentMode.keyWasPressed(keyCode, gameAction);
				return;
			}
			// confirm the table selection
			else if (currentMode==5) {
				actionPending = true;				
			}
		} else {
			parentMode.keyWasPressed(keyCode, gameAction);
		}
	}
	public final void keyWasRepeated(int keyCode, int gameAction) {
	}
	public final void keyWasReleased(int keyCode, int gameAction) {
	}
	public final void doCommandAction(Command command) {
		switch (command.getCommandType()) {
		case Command.BACK:
		case Command.CANCEL:
			// In name entry, back goes to the parent. Otherwise backMode -2 leaves the screens,
			// and 5 reopens the table list.
			if (currentMode == 6) {
				parentMode.doCommandAction(command);
				return;
			}
			nextMode = backMode;
			return;
		case Command.OK:
			// OK always queues an action, and handleAction() ignores modes other than 5 and 6.
			actionPending = true;
			return;
		}
	}
	public final void pointerWasPressed(int x, int y) {
		int hit;
		// A hit on a list item selects it only in the table list. Any other press goes to the
		// parent.
		if ((hit = TextPopup.hitTest(x, y)) >= 0 && currentMode == 5) {
			MenuStore.selected = hit;
			actionPending = true;
			return;
		}
		parentMode.pointerWasPressed(x, y);
	}
	public final void pointerWasReleased(int x, int y) {
	}
	public final void pointerWasDragged(int direction, int x, int y) {
		parentMode.pointerWasDragged(direction, x, y);
	}

}
