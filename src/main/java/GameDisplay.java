/*
 * Screen abstraction that the MIDlet uses to attach itself, manage soft-key commands, translate
 * key codes and read the width.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public interface GameDisplay
{
    void attachMidlet(GameMIDlet midlet);

    void setActive(boolean active);

    void addCommandWithIcon(Command command, Image icon);

    void removeCommand(Command command);

    int getGameAction(int keyCode);

    int getWidth();
}
