/*
 * Runs the throwing round through the framework's callbacks: key and pointer presses reach
 * throwBall, logicUpdate moves either the power or the ball on each step, and doDraw paints from
 * the same fields. Before the throw the power swings up and down. throwBall turns the power into
 * equal X and Y speeds and restarts roundTime. From then on logicUpdate lets the ball fly under
 * the level's gravity until it rests or 15 seconds pass, then files its distance in that level's
 * table and switches to mode 2. The start-up and menu hooks hold the title until a key is pressed
 * and keep the music in step with the sound setting.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * The MIDlet the host starts: the title screen, the menu music and the play round,
 * in which a ball is thrown with a power that rises and falls until the player throws.
 * The distance it comes to rest at is the score, one high-score table per level.
 */
public class Main extends GameMIDlet
{
	/**
	 * Set by the first key on the title screen; updateStartUp reports the title as running until
	 * then.
	 */
	private boolean titleEnded;
	/**
	 * Last seen value of setting 3, so updateMenu acts only when the player toggles sound.
	 */
	private int soundSetting;
	private PhysicsBody ball;
	private boolean thrown;
	/**
	 * Milliseconds since the round began, or since the throw, because throwBall resets it.
	 */
	private int roundTime;
	private int power;

	public void keyWasPressed(int keyCode, int gameAction)
	{
		// On the title any key ends it; after that only key 5 or FIRE throws.
		if (m_currentStartUpScreen == SPLASH_OR_TITLE_SCREEN)
			titleEnded = true;
		else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE)
			throwBall();
	}

	public boolean updateStartUp(int elapsedTime)
	{
		return !titleEnded;
	}

	public void drawStartUp(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0, 0, sm_screenWidth, sm_screenHeight);
		g.setColor(0xFFFFFF);
		g.drawString(ResourceLoader.getString(0), sm_screenWidth / 2, sm_screenHeight / 3, Graphics.HCENTER | Graphics.TOP);
		g.drawString(ResourceLoader.getString(1), sm_screenWidth / 2, sm_screenHeight * 2 / 3, Graphics.HCENTER | Graphics.TOP);
	}

	public void onStartUpEnd()
	{
		// Caches the setting first, so the next updateMenu does not treat it as a change and
		// restart the music.
		soundSetting = MenuStore.getSetting(3);
		m_sound.playMusic(68, -1);
	}

	// setting 3: 0 sound on, 1 off
	public void updateMenu()
	{
		if (MenuStore.getSetting(3) != soundSetting)
		{
			soundSetting = MenuStore.getSetting(3);
			// When sound is off, the playMusic call that follows plays nothing, and the running
			// music stops.
			m_sound.setEnabled(soundSetting == 0);
			m_sound.playMusic(68, -1);
		}
	}

	// one table per level (setting 5), each row its title string
	public int[][] getHighscoreTables()
	{
		// Row order matches setting 5: index 0 is the easy table and 1 the hard table, as
		// submitScore in logicUpdate picks by that setting.
		return new int[][] { { 160 }, { 161 } };
	}

	public String getFormattedScore(int table, int column, int score)
	{
		return String.valueOf(score);
	}

	public void modeActivated()
	{
		// Kind 27 bounces off y 0 at half its speed, which lets the ball come to rest.
		ball = new PhysicsBody(27);
		ball.setPosition(0, 0);
		thrown = false;
		roundTime = 0;
	}

	public void logicUpdate(int timeStep, int timePassed)
	{
		roundTime += timeStep;
		if (!thrown)
		{
			// 0 .. 100 .. 0 every four seconds
			power = roundTime / 20 % 200;
			// One cycle is 4000 ms; at roundTime 2600, 2600 / 20 % 200 = 130, which folds to 200 -
			// 130 = 70.
			if (power > 100)
				power = 200 - power;
			return;
		}
		// Negative, so the ball falls back; the hard level pulls harder and shortens the throw.
		ball.accelY = MenuStore.getSetting(5) == 0 ? -2000 : -3000;
		ball.advance(timeStep, 0);
		// The ball has landed once it sits at y 0 with an upward speed too small to lift it again;
		// the 15 s cap ends a round that never settles.
		if ((ball.y == 0 && ball.velocityY < 100000) || roundTime > 15000)
		{
			// The score is the horizontal distance in the current level's table.
			highScoreMode.submitScore(MenuStore.getSetting(5), new int[] { ball.getX() });
			MenuStore.setMode(2);
		}
	}

	private void throwBall()
	{
		if (!thrown)
		{
			// At full power 100 both speeds are 2,000,000, under the caps PhysicsBody keeps.
			ball.velocityX = power * 20000;
			ball.velocityY = power * 20000;
			// The 15 s limit in logicUpdate counts from the throw, not from the start of the
			// round.
			roundTime = 0;
			thrown = true;
		}
	}

	public void doDraw(Graphics g, boolean forceRepaint)
	{
		int ground = sm_screenHeight - 40;
		// Scrolls the view to keep the ball at mid-screen once it passes half the width: with a
		// width of 176 and the ball at 300, the offset is 212.
		int offset = Math.max(0, ball.getX() - sm_screenWidth / 2);
		g.setClip(0, 0, sm_screenWidth, sm_screenHeight);
		g.setColor(0x3366CC);
		g.fillRect(0, 0, sm_screenWidth, ground);
		g.setColor(0x339933);
		g.fillRect(0, ground, sm_screenWidth, sm_screenHeight - ground);
		g.setColor(0xFFFFFF);
		// a mark every 50 pixels of distance
		for (int x = 10 - offset % 50; x < sm_screenWidth; x += 50)
			g.drawLine(x, ground, x, ground + 5);
		// World x 0 is drawn at screen x 5 and y is flipped upward from the ground line; at offset
		// 212 a ball at 300 is drawn at 93.
		g.fillArc(5 + ball.getX() - offset, ground - 10 - ball.getY(), 10, 10, 0, 360);
		// String 2 takes the power and the distance, shown as "Power 7  Distance 42".
		g.drawString(ResourceLoader.getFormattedString(2, new String[] { "" + power, "" + ball.getX() }), 5, 5, Graphics.LEFT | Graphics.TOP);
	}

	public void pointerWasPressed(int x, int y)
	{
		// A tap anywhere throws, as FIRE does.
		throwBall();
	}

	public void onStartUpBegin()
	{
	}

	public void startGame()
	{
	}

	public void initGame()
	{
		// Resource 68 with loop count -1 repeats until it is stopped.
		m_sound.playMusic(68, -1);
	}

	public void pauseGame()
	{
	}

	public void releaseResources()
	{
	}

	public void modeUpdate()
	{
	}

	public void doCommandAction(Command command)
	{
	}

	public void keyWasRepeated(int keyCode, int gameAction)
	{
	}

	public void keyWasReleased(int keyCode, int gameAction)
	{
	}

	public void pointerWasReleased(int x, int y)
	{
	}

	public void pointerWasDragged(int direction, int x, int y)
	{
	}
}
