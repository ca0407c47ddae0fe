import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * A J2ME {@link GameCanvas} subclass that acts as the top-level display surface and
 * implements {@link GameDisplay}. It handles soft-key command routing, key press
 * dispatching to the {@link GameMIDlet}, and pause/resume lifecycle management via
 * {@link #hideNotify()} and {@link #showNotify()}. Also renders the soft command labels
 * at the bottom of the screen.
 *
 * @see GameDisplay
 * @see GameMIDlet
 */
public final class GameCanvasScreen extends GameCanvas implements GameDisplay, CommandListener {

	//######## * PUBLIC FIELDS * ########//
	
	/**
	 * Reference to {@link GameMIDlet}.
	 */
	public GameMIDlet midlet = null;
	
	//######## * PRIVATE FIELDS * ########//
	
	/**
	 * When set, the next showNotify() call is skipped.
	 */
	private boolean suppressShowNotify = false;
	/**
	 * When set, hideNotify() does not pause the midlet. 
	 */
	private boolean inactive = false;
	/**
	 * Command to the lower left corner.
	 */
	private Command leftCommand = null;
	/**
	 * Command to the lower right corner.
	 */
	private Command rightCommand = null;
	/**
	 * Image for the left command, or null if pure text.
	 */
	private Image leftCommandImage = null;
	/**
	 * Image for the right command, or null if pure text.
	 */
	private Image rightCommandImage = null;
	/**
	 * Font used to render text commands at the bottom of the screen.
	 */
	private Font font;
	/**
	 * y of the last pointer event, to tell the direction of a drag.
	 */
	private int lastPointerY;

	//######## * PUBLIC METHODS * ########//

	/**
	 * Initializes a new {@link GameCanvasScreen} with full-screen mode and a small bold monospace font.
	 */
	public GameCanvasScreen() {
		// Passing false keeps key events flowing to keyPressed(), keyRepeated() and keyReleased(),
		// and all input is dispatched from those callbacks.
		super(false);
		// The whole screen is painted here. drawCommands() paints the soft-key labels, and the
		// soft keys arrive as key codes -6 and -7.
		this.setFullScreenMode(true);
	    font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}

	/**
	 * Attach the given {@link GameMIDlet} instance to this GameCanvasScreen.   
	 *
	 * @param midlet the given GameMIDlet instance
	 */
	public final void attachMidlet(GameMIDlet  midlet) {
		this.midlet = midlet;
	}

	/**
	 * Draws the midlet and the soft command labels; any error is swallowed.
	 */
	public final void paint(Graphics g) {
		// If midlet.draw() throws, drawCommands() is skipped for that frame. Before attachMidlet()
		// nothing is drawn.
		try { midlet.draw(g); drawCommands(g); } catch (Throwable t) { }
	}
	
	//######## * INPUT IS ROUTED THROUGH HERE ONLY * ########//
	
	public final void keyPressed(int keyCode) {
		try {
			// -6: left soft key, -7: right soft key
			if (keyCode == -6) {
				// A soft key with no command on its side is dropped and never reaches
				// midlet.keyPressed().
				if (leftCommand == null) return;
				midlet.commandAction(leftCommand);
			} else if (keyCode == -7) {
				if (rightCommand == null) return;
				midlet.commandAction(rightCommand);
			} else {
				midlet.keyPressed(keyCode);
			}
		} catch (Throwable t) { }
	}

	public final void keyRepeated(int keyCode) {
		try {
			// Soft keys never reach the midlet on repeat or release, as in keyPressed(), where
			// they only fire commands.
			if (keyCode == -6) {
				// no operation
			} else if (keyCode == -7) {
				// no operation
			} else {
			    midlet.keyRepeated(keyCode);
			}
		} catch (Throwable t) { }
	}

	public final void keyReleased(int keyCode) {
		try {
			if (keyCode == -6) {
				// no operation
			} else if (keyCode == -7) {
				// no operation
			} else {
			    midlet.keyReleased(keyCode);
			}
		} catch (Throwable t) { }
	}
	
	public final void pointerPressed(int x, int y) {
		try {
			// A press resets the reference, so the first drag is compared against the press
			// position.
			lastPointerY = y;
			midlet.pointerPressed(x, y);
		} catch (Throwable t) { }
	}

	public final void pointerReleased(int x, int y) {
		try {
			lastPointerY = y;
			midlet.pointerReleased(x, y);
		} catch (Throwable t) { }
	}

	public final void pointerDragged(int x, int y) {
		try {
			// the menu reads the first argument as a direction: 2 next (moved up), 1 previous (moved down)
			int direction = y < lastPointerY ? 2 : y > lastPointerY ? 1 : 0;
			// Each drag is compared against the previous event, not the press. A drag with
			// unchanged y passes direction 0.
			lastPointerY = y;
			midlet.pointerDragged(direction, x, y);
		} catch (Throwable t) { }
	}
	
	/**
	 * Every hide pauses the midlet unless setActive(false) has set the inactive flag.
	 */
	public final void hideNotify() {
		try {
			// skipped while the canvas is set inactive
			if (!inactive) midlet.pauseApp();
		} catch (Throwable t) { }
	}
	
	/**
	 * Every show restarts the game, except the one suppressed by setActive(true). The flag stays
	 * set until a showNotify() consumes it.
	 */
	public final void showNotify() {
		try {
			// a showNotify() caused by setActive(true) does not restart the game
			if (suppressShowNotify) { suppressShowNotify = false; return; }
			midlet.restartGame();
		} catch (Throwable t) { }
	}

	/**
	 * True clears inactive and brings this canvas to the front. False only sets the flag, so later
	 * hides skip pauseApp() until setActive(true). This needs attachMidlet() first, since
	 * Display.getDisplay(midlet) is not guarded here.
	 */
	public final void setActive(boolean active) {
		if (active) {
			inactive = false;
			// the showNotify() that follows setCurrent() of a hidden canvas is ignored
			suppressShowNotify = !isShown();
			// This must come after the isShown() check above, which describes the canvas before it
			// is made current.
			Display.getDisplay(midlet).setCurrent(this);
		} else {
	        inactive = true;
		}
	}
	
	/**
	 * Assigns a soft command to the left or right soft key, depending on its type.
	 * SCREEN, OK, HELP and ITEM commands go to the left key; BACK, CANCEL, STOP
	 * and EXIT commands go to the right key.
	 * 
	 * @param command the given soft command
	 * @param image the image to draw for the command, or null to draw its label
	 */
	public final void addCommandWithIcon(Command command, Image image) {
	    // Each side holds one command, and a new one replaces the previous command and image. A
	    // null command throws NullPointerException.
	    switch (command.getCommandType()) {
	    case Command.SCREEN:
	    case Command.OK:
	    case Command.HELP:
	    case Command.ITEM:
	    	leftCommand = command;
	    	leftCommandImage = image;
	    	// While GameMenu.isSpecialMenu is set, a left command also clears the right side.
	    	if (GameMenu.isSpecialMenu) { rightCommand = null; rightCommandImage = null; }
	    	return;
	    case Command.BACK:
	    case Command.CANCEL:
	    case Command.STOP:
	    case Command.EXIT: 
	    	rightCommand = command;
	    	rightCommandImage = image;
	    	return;
	    }
	}
	
	public final void removeCommand(Command command) {
	    // This clears the whole side that matches the command's type, even if a different command
	    // is stored there.
	    switch (command.getCommandType()) {
	    case Command.SCREEN:
	    case Command.OK:
	    case Command.HELP:
	    case Command.ITEM:
	    	leftCommand = null;
	    	leftCommandImage = null;
	    	return;
	    case Command.BACK:
	    case Command.CANCEL: 
	    case Command.STOP:
	    case Command.EXIT:
	    	rightCommand = null;
	    	rightCommandImage = null;
	    	return;
	    }
	}
	
	private void drawCommands(Graphics g) {
		final int PAD = 2;
		// yPos is the common bottom edge for images and labels, PAD pixels above the screen
		// bottom. The clip below spans font height plus 3 * PAD, e.g. 12 + 6 = 18 pixels, and it
		// stays set on g afterwards.
		int yPos = GameMIDlet.sm_screenHeight - PAD;
		int xPos;
		
		// strip at the bottom: font height plus padding
        g.setClip(0, GameMIDlet.sm_screenHeight - (font.getHeight() + PAD + 2 * PAD), GameMIDlet.sm_screenWidth, font.getHeight() + PAD + 2 * PAD);
        g.setFont(font);
	        
        if (leftCommand != null) {
        	if (leftCommandImage != null) {
        		// draw image by anchor only
        		g.drawImage(leftCommandImage, PAD, yPos, Graphics.LEFT | Graphics.BOTTOM);
        	} else {
        		// black outline, then white label
        		xPos = PAD + 1; 
        		// One pixel above yPos, so the lower outline copy at textY + 1 still ends at yPos.
        		// xPos = PAD + 1 keeps the left copy at PAD.
        		int textY = yPos - 1; 
        		
            	// Four copies shifted one pixel left, up, right and down form the outline. The
            	// white copy drawn last covers their centre.
            	g.setColor(0x00000000);
        		g.drawString(leftCommand.getLabel(), xPos - 1, textY, Graphics.LEFT | Graphics.BOTTOM);
        		g.drawString(leftCommand.getLabel(), xPos, textY - 1, Graphics.LEFT | Graphics.BOTTOM);
        		g.drawString(leftCommand.getLabel(), xPos + 1, textY, Graphics.LEFT | Graphics.BOTTOM);
        		g.drawString(leftCommand.getLabel(), xPos, textY + 1, Graphics.LEFT | Graphics.BOTTOM);
            	g.setColor(0x00ffffff);
        		g.drawString(leftCommand.getLabel(), xPos, textY, Graphics.LEFT | Graphics.BOTTOM);
        	}
        }
        
        if (rightCommand != null) {
        	if (rightCommandImage != null) {
        		// draw image by anchor only
        		g.drawImage(rightCommandImage, GameMIDlet.sm_screenWidth - PAD, yPos, Graphics.RIGHT | Graphics.BOTTOM);
        	} else {
        		// black outline, then white label
        		xPos = GameMIDlet.sm_screenWidth - PAD; 
        		int textY = yPos - 1; 
        		
            	g.setColor(0x00000000);
        		g.drawString(rightCommand.getLabel(), xPos - 1, textY, Graphics.RIGHT | Graphics.BOTTOM);
        		g.drawString(rightCommand.getLabel(), xPos, textY - 1, Graphics.RIGHT | Graphics.BOTTOM);
        		g.drawString(rightCommand.getLabel(), xPos + 1, textY, Graphics.RIGHT | Graphics.BOTTOM);
        		g.drawString(rightCommand.getLabel(), xPos, textY + 1, Graphics.RIGHT | Graphics.BOTTOM);
            	g.setColor(0x00ffffff);
        		g.drawString(rightCommand.getLabel(), xPos, textY, Graphics.RIGHT | Graphics.BOTTOM);
        	}
        }
	}

	/**
	 * Platform commands go to the midlet like the soft keys, but without the try/catch guard the
	 * key callbacks use.
	 */
	public final void commandAction(Command c, Displayable d) { midlet.commandAction(c); }
	
	public final int getHeight() { return super.getHeight(); }

}
