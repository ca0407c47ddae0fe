import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Assert;
import org.microemu.app.Headless;

/**
 * Starts the real game headless in this JVM (one game per test class, surefire forks one
 * JVM per class) and drives it through its canvas with the default device's key codes.
 */
public abstract class GameHarness {

	/**
	 * The default device's codes: negative for arrows and soft keys, the character code for key 1.
	 */
	static final int UP = -1, DOWN = -2, FIRE = -5, RIGHT_SOFT = -7, KEY_1 = 49;

	/**
	 * All nine items, as items() joins them, while the game is unpaid.
	 */
	static final String MENU = "Play|High scores|Options|Help|About|Purchase This Game|Enter Unlocking Code|Purchase Help|Exit";

	/**
	 * Set by start(); one per JVM, so tests in a class share it.
	 */
	static GameMIDlet game;

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Starts the game and waits for the language list of the first start. */
	static void start() {
		Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "Main" });
		// The "Select" soft key marks the language list.
		waitFor("the language list", () -> (game = GameMIDlet.getInstance()) != null && "Select".equals(softKey("leftCommand")));
	}

	/** First start in English with sound on, to the main menu. */
	static void startToMenu() {
		start();
		// Picks the first language (English), then below the first answer (Yes).
		press(FIRE);
		waitFor("the sound query", () -> game.m_currentStartUpScreen == GameMIDlet.SOUND_QUERY_SCREEN && "Yes".equals(softKey("leftCommand")));
		press(FIRE);
		waitFor("the title", () -> game.m_currentStartUpScreen == GameMIDlet.SPLASH_OR_TITLE_SCREEN);
		// Any key ends the title.
		press(KEY_1);
		waitFor("the main menu", () -> MENU.equals(items()));
	}

	static void press(int keyCode) {
		// Keys pressed while the menu rebuilds are dropped, so each press waits for a new frame.
		settle();
		((GameCanvasScreen) game.display).keyPressed(keyCode);
	}

	/** Waits for a new frame of the game loop, so that the frame which made the awaited state has ended. */
	static void settle() {
		// seen[0] is the last elapsedTime and seen[1] the changes counted. The first read counts
		// as one, so more than two means at least one whole frame ran after the call.
		int[] seen = { Integer.MIN_VALUE, 0 };
		waitFor("a new frame", () -> {
			int time = (Integer) field(GameMIDlet.class, game, "elapsedTime");
			if (time != seen[0]) {
				seen[0] = time;
				seen[1]++;
			}
			return seen[1] > 2;
		});
	}

	/** Moves the menu selection to the given item, one key at a time, and selects it. */
	static void choose(int index) {
		settle();
		// One key per move; waiting each time keeps a key out of the frame that handles the one
		// before.
		while (MenuStore.selected != index) {
			int before = MenuStore.selected;
			press(index > before ? DOWN : UP);
			waitFor("the selection to move", () -> MenuStore.selected != before);
		}
		press(FIRE);
	}

	static void waitFor(String what, Condition condition) {
		// Polls every 20 ms for at most 30 s.
		long end = System.currentTimeMillis() + 30000;
		try {
			while (!condition.holds()) {
				if (System.currentTimeMillis() > end)
					Assert.fail("timed out waiting for " + what + "; items: " + items() + "; text: " + text());
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Assert.fail throws an Error, which passes here unwrapped. Only exceptions from the
			// condition get wrapped.
			throw new AssertionError(e);
		}
	}

	static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The menu builds its screen in a frame and drops the keys pressed meanwhile. */
	static boolean building() throws Exception {
		// While rebuilding, the popup fields still hold the old screen, so waits must not match
		// them.
		return game.m_currentStartUpScreen == GameMIDlet.NO_START_UP_SCREEN && (Boolean) field(GameMenu.class, null, "needsRebuild");
	}

	/** The shown list items, each one's lines joined by spaces, items by '|'; "" while building. */
	static String items() throws Exception {
		if (building())
			return "";
		String[][] lines = (String[][]) field(TextPopup.class, null, "itemLines");
		int count = (Integer) field(TextPopup.class, null, "itemCount");
		StringBuilder b = new StringBuilder();
		for (int i = 0; lines != null && i < count; i++)
			b.append(i > 0 ? "|" : "").append(lines[i] == null ? null : String.join(" ", lines[i]));
		return b.toString();
	}

	/** The shown text: lines joined by '/', pages by '|'; "" while building. */
	static String text() throws Exception {
		if (building())
			return "";
		return joined((String[][]) field(TextPopup.class, null, "pages"));
	}

	/** Pages of lines: lines joined by '/', pages by '|'. */
	static String joined(String[][] pages) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; pages != null && i < pages.length; i++)
			b.append(i > 0 ? "|" : "").append(String.join("/", pages[i]));
		return b.toString();
	}

	/** The label of the canvas's "leftCommand" or "rightCommand", or null. */
	static String softKey(String name) throws Exception {
		Command command = (Command) field(GameCanvasScreen.class, game.display, name);
		return command == null ? null : command.getLabel();
	}

	/** The state of a MidiPlayer's player, or 0 when it has none. */
	static int playerState(MidiPlayer sound) throws Exception {
		Player player = (Player) field(MidiPlayer.class, sound, "player");
		// Player.CLOSED is also 0, so a closed player and no player read the same.
		return player == null ? 0 : player.getState();
	}

	static DataInputStream record(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, false);
		// Only the first record is read.
		byte[] data = store.getRecord(1);
		store.closeRecordStore();
		return new DataInputStream(new ByteArrayInputStream(data));
	}
}
