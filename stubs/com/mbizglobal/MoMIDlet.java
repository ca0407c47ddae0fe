/*
 * Stand-in for the operator billing SDK's MIDlet base (com.mbizglobal), which can't be had.
 * It sells nothing: the game stays unpaid unless a test's own call sets it paid.
 */
package com.mbizglobal;

import javax.microedition.midlet.MIDlet;

public abstract class MoMIDlet extends MIDlet {

	private int gameMode = 0;

	/** 1 = paid; anything else = unpaid. */
	public int getGameMode() {
		return gameMode;
	}

	/** For tests only. */
	public void setGameMode(int mode) {
		gameMode = mode;
	}

	/** 7: the game then lists its first two language files. */
	public int getPlatform() {
		return 7;
	}

	/** Called by the billing screens to hand control back to the game. */
	public abstract void resumeToMIDlet();
}
