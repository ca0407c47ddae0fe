/**
 * Creates the concrete display, sound player and high-score mode that the GameMIDlet constructor
 * wires together.
 */
public final class ServiceFactory
{
    public static GameDisplay createDisplay()
    {
        return new GameCanvasScreen();
	}

    public static MidiPlayer createSoundPlayer()
    {
        return new MidiPlayer();
    }

    public static HighScoreMode createHighScoreMode()
    {
        return new HighScoreMode();
    }
}
