/*
 * Holds the menu's shared static state: current screen id, mode, selected row, saved selection per
 * screen, 16 setting values and 12 item states. It also wraps a RecordStore. openRecord loads
 * record 1 of a store into a read stream, and createRecordWriter buffers writes in memory, which
 * closeStreams then stores as record 1.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class MenuStore {
	private static int screenId = 0;
	/**
	 * Starts at 5, a value loadScreen never maps to, so the first screen always queues a mode
	 * refresh.
	 */
	private static int mode = 5;
	public static int selected = 0;
	/**
	 * Sized to the screen count and indexed by screen id minus one.
	 */
	public static int pageIndices[];
	public static boolean dirty;
	private static String recordStoreName = null;
	private static ByteArrayOutputStream recordBuffer = null;
	private static DataOutputStream recordWriter = null;
	private static DataInputStream recordReader = null;
	/**
	 * Setting 2 holds the selected language.
	 */
	private static int settingValues[] = new int[16];
	private static int settingStates[] = new int[12];
	private static String labels[] = new String[1];

	public static void setSetting(int index, int value) {
		settingValues[index] = value;
	}

	public static int getSetting(int index) {
		return settingValues[index];
	}

	public static void setState(int index, int state) {
		settingStates[index] = state;
	}

	public static int getState(int index) {
		return settingStates[index];
	}

	public static void setLabel(int index, String label) {
		labels[index] = label;
	}

	public static String getLabel(int index) {
		return labels[index];
	}

	public static void setScreenId(int newScreenId) {
		screenId = newScreenId;
	}

	public static int getScreenId() {
		return screenId;
	}

	public static void setMode(int newMode) {
		mode = newMode;
	}

	public static int getMode() {
		return mode;
	}

	public static DataInputStream openRecord(String storeName) {
		// Returns null if the store is missing or cannot give record 1.
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, false);
			recordReader = new DataInputStream(new ByteArrayInputStream(store
					.getRecord(1)));
			store.closeRecordStore();
		} catch (Exception openEx) {
			recordReader = null;
		}
		return recordReader;
	}

	public static DataOutputStream createRecordWriter(String storeName) {
		try {
			recordStoreName = storeName;
			recordBuffer = new ByteArrayOutputStream();
			recordWriter = new DataOutputStream(recordBuffer);
		} catch (Exception createEx) {
		}
		return recordWriter;
	}

	/**
	 * Must be called to persist writes: the buffered bytes are saved before the streams close, and
	 * any error is ignored.
	 */
	public static void closeStreams() {
		try {
			if (recordBuffer != null)
				flushRecord();
			if (recordWriter != null) {
				recordWriter.close();
				recordWriter = null;
			}
			if (recordReader != null) {
				recordReader.close();
				recordReader = null;
			}
		} catch (Exception closeEx) {
		}
	}

	private static void flushRecord() {
		try {
			byte data[] = recordBuffer.toByteArray();
			recordBuffer.close();
			recordBuffer = null;
			RecordStore store;
			// The first addRecord in a new store creates record 1, which later saves overwrite.
			if ((store = RecordStore.openRecordStore(recordStoreName, true))
					.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception flushEx) {
		}
	}
}
