/*
 * Defines the callbacks that a game screen implements: a mode-level update, an activation hook,
 * timed logic ticks, drawing with a repaint flag, and key, command and pointer input events.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public interface GameMode {
    
    void modeUpdate();
    
    void modeActivated();
    
    void logicUpdate(int realTimePassed, int timePassed);
    
    void doDraw(Graphics g, boolean forceRepaint);
    
    void keyWasPressed(int keyCode, int gameAction);
    
    void keyWasRepeated(int keyCode, int gameAction);
    
    void keyWasReleased(int keyCode, int gameAction);
    
    void doCommandAction(Command cmd);
    
    void pointerWasPressed(int x, int y);
    
    void pointerWasReleased(int x, int y);
    
    void pointerWasDragged(int direction, int x, int y);
    
}
