/*
 * Stand-in for the operator billing SDK's screens (com.mbizglobal.ui), which can't be had.
 * Each page is one plain LCDUI screen naming it; its Back command hands back to the game.
 */
package com.mbizglobal.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import com.mbizglobal.MoMIDlet;

public class MScreen implements CommandListener {

	private final MoMIDlet midlet;

	public MScreen(MoMIDlet midlet) {
		this.midlet = midlet;
	}

	public void showFirstScreen() {
		midlet.resumeToMIDlet();
	}

	public void start() {
		showPage("Purchase", "Billing is not available: the game stays unpaid.");
	}

	public void show(int page) {
		showPage(page == 2 ? "Purchase help" : page == 7 ? "Unlock code" : "Billing page " + page,
				"Billing is not available.");
	}

	public void eventAction(int eventId, String data) {
		showPage("Billing event " + eventId, data);
	}

	public void commandAction(Command command) {
		midlet.resumeToMIDlet();
	}

	public void commandAction(Command command, Displayable displayable) {
		midlet.resumeToMIDlet();
	}

	private void showPage(String title, String text) {
		Form form = new Form(title);
		form.append(text == null ? "" : text);
		form.addCommand(new Command("Back", Command.BACK, 1));
		form.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(form);
	}
}
