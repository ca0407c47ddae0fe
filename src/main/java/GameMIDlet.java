/*
 * Runs a MIDP game as one background loop that alternates logic updates with synchronous repaints.
 * Keys, pointer events and commands go to whichever GameMode the MenuStore mode number selects.
 * Before that loop exists, startApp shows an MScreen once; only resumeToMIDlet marks the MIDlet
 * started and re-enters startApp, which starts the loop thread. While gameRunning is true no mode
 * is active, and the loop steps through language, sound and splash screens instead, after which
 * menu mode 0 takes over. Painting is accepted only inside doRepaint, and a static worker can
 * animate a loading bar meanwhile.
 */
import com.mbizglobal.MoMIDlet;
import com.mbizglobal.ui.MScreen;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public abstract class GameMIDlet extends MoMIDlet implements Runnable, GameMode
{
		/**
		 * Milliseconds since the last resetFrameTiming, summed from uncapped deltas and passed on
		 * to logicUpdate and updateStartUp.
		 */
		private int elapsedTime = -1;
		private long lastTickTime = -1L;
		private int sampleIndex = -1;
		/**
		 * Ring buffer of the last 8 capped frame times; frameTimeSum tracks their total and
		 * sampleIndex the slot to overwrite next.
		 */
		private int[] frameTimes;
		private int frameTimeSum = -1;
		private GameMode currentMode;
  public GameDisplay display;
  public MidiPlayer m_sound;
  public GameMenu gameMenu;
  public HighScoreMode highScoreMode;
  public LicenseManager m_licenseManager;
		private boolean quitRequested;
		private boolean started;
		private boolean destroying;
		private boolean paused;
		private boolean resourcesReleased;
		private boolean forceRepaint;
		private boolean toolkitSettingsChanged;
  /**
   * True only while doRepaint waits on serviceRepaints; draw ignores paints outside that window.
   */
  public boolean m_okToPaint;
		/**
		 * Set by draw and cleared after logicUpdate, so logic runs at most once per painted frame.
		 */
		private boolean frameDrawn;
		/**
		 * Cleared when no saved settings record exists, which makes startup show the language
		 * query.
		 */
		private boolean languageSelected = true;
		private static Thread loadingBarThread;
		private static int loadingBarProgress;
		private static volatile boolean loadingBarActive;
  /**
   * True from the first game startApp until the splash screen ends; while set, getCurrentMode
   * returns null and the startup screens run instead of a mode.
   */
  private boolean gameRunning;
  /**
   * One of the constants below, or -1 both before startup begins and after it has finished.
   */
  public int m_currentStartUpScreen = -1;
  public static final int NO_START_UP_SCREEN = -1;
  public static final int MULTI_DEVICE_QUERY_SCREEN = 0;
  public static final int MULTI_LANG_QUERY_SCREEN = 1;
  public static final int SOUND_QUERY_SCREEN = 2;
  public static final int SPLASH_OR_TITLE_SCREEN = 3;
  /**
   * Set by commandAction or by a fire key, and consumed by runStartUp on a later loop pass.
   */
  private Command pendingCommand;
  private boolean commandsCreated;
  private Command yesCommand;
  private Command noCommand;
  private int languageCount;
  public String[] languageNames;
  private boolean languageListBuilt;
  private Thread gameThread;
  public static int sm_screenWidth;
  public static int sm_screenHeight;
		private boolean screenAspectSupported;
  public static int SCREEN_LOCK_ASPECT_NORMAL = 1;
  public static int SCREEN_LOCK_ASPECT_WIDE = 2;
		private static GameMIDlet instance;
  public MScreen screen;
  /**
   * False until resumeToMIDlet runs; until then startApp only shows the MScreen and pauseApp does
   * nothing.
   */
  private boolean midletStarted;
  private boolean billingScreenShown;
  /**
   * While true, commandAction hands every command to screen instead of the game.
   */
  public static boolean isBillingScreen = false;
  public String strVertion;
  
  public GameMIDlet()
		{
   instance=this;
   midletStarted = false;
   billingScreenShown = false;
   strVertion = getAppProperty("MIDlet-Version");
   screenAspectSupported = true;
   // Any Throwable ends construction silently, leaving the fields set after that point unset.
   try
			{
				// The buffer must exist before resetFrameTiming fills it with eight 40 ms samples.
				frameTimes = new int[8];
    resetFrameTiming();
    display = ServiceFactory.createDisplay();
    sm_screenWidth = display.getWidth();
    // Width comes from the display, but height comes from the SCREEN_HEIGHT application property;
    // a missing or non-numeric value throws and stops the rest of the setup.
    sm_screenHeight = Integer.parseInt(getAppProperty("SCREEN_HEIGHT"));
				m_sound = ServiceFactory.createSoundPlayer();
    // Sound starts off; the sound query screen turns it on if the player answers yes.
    m_sound.setEnabled(false);
    gameMenu = new GameMenu(display);
				DataInputStream stream;
				// A saved record holds one int, the language index written by writeSettings, which
				// is restored into setting 2.
				if((stream = MenuStore.openRecord("settings")) != null)
					{
						MenuStore.setSetting(2, stream.readInt());
      stream.close();
					}
					else
					{
						languageSelected = false;
					}
      MenuStore.closeStreams();
      ResourceLoader.init();
      // With a single language, runStartUp later skips the language query.
      if((languageCount = ResourceLoader.getLanguageNames().length) == 1)
      {
        MenuStore.setState(2, 1);
      }
      TextPopup.init(GameMenu.getColors());
      MenuStore.setState(4, 1);
      highScoreMode = ServiceFactory.createHighScoreMode();
      highScoreMode.init(this, gameMenu, display);
      MenuStore.setState(7, 1);
      MenuStore.setState(6, 1);
				return;
			}
				catch(Throwable throwable)
			{
				return;
			}
		}
  
  public static GameMIDlet getGameMidlet()
		{
			return instance;
		}
  
  private void closeResourceStreams()
		{
			if(!resourcesReleased)
			{
      ResourceLoader.closeStreams();
				resourcesReleased = true;
			}
		}
  
  /**
   * Before midletStarted is set, this only shows the MScreen, once. After that, the first call
   * starts the game and its loop thread, and later calls go through restartGame.
   */
  public void startApp()
		{
			if(midletStarted)
			{
				try
					{
						if(started)
						{
          restartGame();
          return;
        }
        gameRunning = true;
        startGame();
        display.attachMidlet(this);
        display.setActive(true);
        gameThread = new Thread(this);
        gameThread.start();
        // Set only after the thread starts, so if an earlier step throws, the next startApp tries
        // the full start again.
        started = true;
					}
					catch(Throwable throwable)
					{
					}
				return;
			}
			if(!billingScreenShown)
				{
					isBillingScreen = true;
					billingScreenShown = true;
					screen = new MScreen(this);
					screen.showFirstScreen();
				}
		}
  
  /**
   * Setting paused makes run skip updates and repaints while the thread keeps polling; restartGame
   * clears it.
   */
  public void pauseApp()
		{
			if(!midletStarted)
				return;
			try
			{
      m_sound.resetPlayback();
      paused = true;
      pauseGame();
			}
				catch(Throwable throwable)
				{
				}
		}
  
  /**
   * initGame runs only when no startup screen is in progress.
   */
  public final void restartGame()
		{
			try
			{
      if(m_currentStartUpScreen == NO_START_UP_SCREEN)
      {
        initGame();
      }
      MenuStore.dirty = true;
      // Restarting the tick clock keeps the paused time out of the next delta; after a 10 s pause,
      // elapsedTime would otherwise jump by about 10000.
      lastTickTime = System.currentTimeMillis();
				paused = false;
      if(m_currentStartUpScreen != NO_START_UP_SCREEN)
						{
							TextPopup.scroll(0);
            }
			}
				catch(Throwable throwable)
				{
				}
			}
  
  /**
   * destroying stops run from calling notifyDestroyed, and join waits for the loop's quit path
   * (writing settings, releasing resources) to finish.
   */
  public void destroyApp(boolean unconditional)
		{
				try
				{
					destroying = true;
      quitRequested = true;
      saveLanguageSettings();
      if(gameThread != null)
					{
        gameThread.join();
        gameThread = null;
					}
				}
				catch(Throwable throwable)
				{
				}
		}
  
  /**
   * Each pass updates the active mode, or the startup screens during startup, and then sleeps 1
   * ms; paused passes do nothing else.
   */
  public void run()
		{
				try
				{
					int deltaTime;
					while(!quitRequested)
					{
						if(!paused)
						{
							// Measured before the mode is chosen, so every unpaused pass advances
							// the tick clock.
							deltaTime = measureDeltaTime();
          currentMode = getCurrentMode();
							if(currentMode != null)
							{
             currentMode.modeUpdate();
              // modeUpdate can change the MenuStore mode, so the mode is read again afterwards.
              GameMode next = getCurrentMode();
								if(currentMode != next)
								{
									if(next != null)
									{
                 next.modeActivated();
                  // The new mode starts with fresh timing, so time spent in modeActivated does not
                  // enter the next delta.
                  resetFrameTiming();
								}
								currentMode = next;
								}
								else if(currentMode == gameMenu)
									{
               			// updateMenu runs only on passes where the menu stays active, not on the
               			// pass that enters it.
               			updateMenu();
                      }
              if(!quitRequested && !paused)
							{
								// Logic runs only if draw has painted since the last update;
								// otherwise the pass just requests another repaint.
								if(frameDrawn)
								{
                 currentMode.logicUpdate(deltaTime, elapsedTime);
                  frameDrawn = false;
								}
                doRepaint();
							}
							}
					else if(gameRunning)
					{
              // runStartUp returns false on the pass where the splash ends, so that pass skips the
              // repaint.
              boolean handled = runStartUp(deltaTime, elapsedTime);
							if(!quitRequested && !paused && handled)
						{
                doRepaint();
						}
						}
						}
     relaxThread(gameThread);
					}
					if(quitRequested)
					{
        m_sound.resetPlayback();
        // Quitting during the language query skips writing settings.
        if(m_currentStartUpScreen != MULTI_LANG_QUERY_SCREEN)
						{
							writeSettings();
            }
           releaseResources();
       			closeResourceStreams();
							// notifyDestroyed is called only for quits begun inside the game, such
							// as MenuStore mode 4, not for ones begun by destroyApp.
							if(!destroying)
					{
        notifyDestroyed();
					}
					}
				}
				catch(Throwable throwable)
				{
				}
		}
  
  /**
   * The argument is not used; the calling thread sleeps 1 ms, and any interruption is ignored.
   */
  public void relaxThread(Thread thread)
		{
				try
				{
					Thread.sleep(1L);
				}
					catch(Exception exception)
					{
					}
		}
  
  /**
   * Requires display to be a Canvas. serviceRepaints blocks until the pending paint has run, so
   * m_okToPaint is true only for paints this call requests.
   */
  public void doRepaint()
		{
      m_okToPaint = true;
      Canvas canvas = (Canvas) display;
      canvas.repaint();
      canvas.serviceRepaints();
      m_okToPaint = false;
		}
  
		/**
		 * forceRepaint reaches doDraw for this one paint only.
		 */
		public void doForceRepaint()
		{
			forceRepaint = true;
			doRepaint();
			forceRepaint = false;
		}
  
  public void draw(Graphics graphics)
		{
      if(!m_okToPaint)
			{
				return;
			}
      if(currentMode != null)
			{
        currentMode.doDraw(graphics, forceRepaint);
      }
      else if(gameRunning)
			{
       drawStartUpScreen(graphics);
      }
			// Marked even when nothing was drawn, which still lets the next logicUpdate run.
			frameDrawn = true;
		}
  
  public void keyPressed(int keyCode)
		{
   // getGameAction can throw for key codes the device does not map; gameAction then stays 0 and
   // the raw code is still delivered.
   int gameAction = 0;
			try
			{
     gameAction = display.getGameAction(keyCode);
			}
				catch(Exception exception)
				{
				}
      if(currentMode != null)
			{
       currentMode.keyWasPressed(keyCode, gameAction);
				return;
			}
      if(gameRunning)
			{
      handleStartUpKey(keyCode, gameAction);
    }
		}
  
  /**
   * Repeats and releases reach only an active mode; startup screens ignore them.
   */
  public void keyRepeated(int keyCode)
		{
      if(currentMode != null)
			{
       currentMode.keyWasRepeated(keyCode, display.getGameAction(keyCode));
			}
		}
  
  public void keyReleased(int keyCode)
		{
      if(currentMode != null)
			{
       currentMode.keyWasReleased(keyCode, display.getGameAction(keyCode));
			}
		}
  
  /**
   * The MScreen has priority, then an active mode, then the startup screens.
   */
  public void commandAction(Command command)
		{
      if(isBillingScreen)
			{
				screen.commandAction(command);
				return;
			}
      if(currentMode != null)
			{
       currentMode.doCommandAction(command);
				return;
			}
      if(gameRunning)
			{
        // Stored for runStartUp to act on; on the sound query, for example, the yes command sets
        // setting 3 to 0 and enables sound.
        pendingCommand = command;
        switch(m_currentStartUpScreen)
				{
       case SPLASH_OR_TITLE_SCREEN:
							doCommandAction(command);
          // On the splash or title screen a command is also treated as a fire press, which reaches
          // keyWasPressed.
          handleStartUpKey(Canvas.KEY_NUM5, Canvas.FIRE);
						return;
				}
			}
		}
  
  public void pointerPressed(int x, int y)
		{
      if(currentMode != null)
			{
       currentMode.pointerWasPressed(x, y);
				return;
			}
      if(gameRunning)
			{
			int result;
        // On the two query popups, hitTest results drive navigation: -2 acts as key 8, -3 as key
        // 2, -1 and -4 are ignored, and any other value selects that item and fires. On other
        // startup screens any tap acts as key 5.
        if(m_currentStartUpScreen == MULTI_LANG_QUERY_SCREEN || m_currentStartUpScreen == SOUND_QUERY_SCREEN)
			{
          if((result = TextPopup.hitTest(x, y)) == -2)
					{
          handleStartUpKey(Canvas.KEY_NUM8, display.getGameAction(Canvas.KEY_NUM8));
					}
            else if(result == -3)
				{
          handleStartUpKey(Canvas.KEY_NUM2, display.getGameAction(Canvas.KEY_NUM2));
            }
            else if(result != -4)
					{
         if(result != -1)
						{
							MenuStore.selected = result;
          handleStartUpKey(Canvas.KEY_NUM5, display.getGameAction(Canvas.KEY_NUM5));
						}
					}
            }
				else
				{
        handleStartUpKey(Canvas.KEY_NUM5, display.getGameAction(Canvas.KEY_NUM5));
				}
			}
		}
  
  public void pointerReleased(int x, int y)
		{
      if(currentMode != null)
			{
       currentMode.pointerWasReleased(x, y);
			}
		}
  
  public void pointerDragged(int direction, int x, int y)
		{
      if(currentMode != null)
			{
       currentMode.pointerWasDragged(direction, x, y);
			}
		}
  
  /**
   * The worker repaints about every 30 ms and cycles loadingBarProgress through 0 to 11: from 11
   * the increment gives 12, which resets to 0. It runs until the volatile flag is cleared.
   */
  public static void startLoadingBar()
		{
				setLoadingBarActive(true);
				loadingBarThread = new Thread()
				{
						public final void run()
						{
							while(isLoadingBarActive())
							{
								nextLoadingFrame();
							if(getLoadingBarProgress() > 11)
								{
									setLoadingBarProgress(0);
								}
              getInstance().doRepaint();
								try
								{
									sleep(30L);
								}
									catch(Throwable throwable)
									{
									}
							}
						}
				};
			loadingBarThread.start();
		}
  
  /**
   * Does not wait for the worker; it exits after its current sleep, when it next checks the flag.
   */
  public static void stopLoadingBar()
		{
			loadingBarActive = false;
		loadingBarThread = null;
		}
  
  /**
   * Called by restartGame when no startup screen is in progress.
   */
  public abstract void initGame();
  
  /**
   * Called from pauseApp after the sound is reset.
   */
  public abstract void pauseGame();
  
  /**
   * Called once from the first game startApp, before the loop thread starts.
   */
  public abstract void startGame();
  
  /**
   * Called from run while quitting, after settings are written.
   */
  public abstract void releaseResources();
  
  public abstract void onStartUpBegin();
  
  public abstract void onStartUpEnd();
  
  /**
   * Returning false ends the splash or title screen and hands control to the menu.
   */
  public abstract boolean updateStartUp(int elapsedTime);
  
  public abstract void drawStartUp(Graphics graphics);
  
  /**
   * Called by run on each pass where the menu mode stays active.
   */
  public abstract void updateMenu();
  
  public abstract int[][] getHighscoreTables();
  
  public abstract String getFormattedScore(int table, int column, int score);
  
  /**
   * Receives key presses, and commands as fire presses, while the splash or title screen is shown.
   */
  public abstract void keyWasPressed(int keyCode, int gameAction);
		
  public abstract void doCommandAction(Command command);
		
		private void beginStartUp()
		{
			onStartUpBegin();
		}
		
		private void finishStartUp()
		{
			onStartUpEnd();
		}
		
		/**
		 * On the queries, keys move the selection or set pendingCommand; on the splash screen they
		 * go to keyWasPressed.
		 */
		private void handleStartUpKey(int keyCode, int gameAction)
		{
			
				switch (m_currentStartUpScreen) {
			default:
					return;
			case MULTI_DEVICE_QUERY_SCREEN: 
					return;
			case MULTI_LANG_QUERY_SCREEN: 
					
					// The selection stays within 0 to languageCount - 1; with 3 languages,
					// pressing down at index 2 changes nothing.
					if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
							
							
							  if (MenuStore.selected < languageCount - 1) {
									
									  MenuStore.selected = MenuStore.selected+1;
									
									TextPopup.scroll(1);
									
									// A Command label cannot be changed, so the OK command is
									// replaced with one named for the newly selected language.
									display.removeCommand(yesCommand);
									
									yesCommand = new Command( languageNames[MenuStore.selected], Command.OK, 1);
									
									display.addCommandWithIcon(yesCommand, null);
								}
						} else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
							if (MenuStore.selected > 0) {
									
									MenuStore.selected--;
									
									TextPopup.scroll(-1);
									
									display.removeCommand(yesCommand);
									
									yesCommand = new Command( languageNames[MenuStore.selected], Command.OK, 1);
									
									display.addCommandWithIcon(yesCommand, null);
								}
							} else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
							
							  // Fire confirms through the same path as the OK soft key, because
							  // runStartUp checks pendingCommand against yesCommand.
							  pendingCommand = yesCommand;
						}
					break;
			case SOUND_QUERY_SCREEN: 
						if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
						pendingCommand = yesCommand;
					}
					
					break;
			case SPLASH_OR_TITLE_SCREEN: 
					keyWasPressed(keyCode, gameAction);
				break;
				}
				
		}
		
		/**
		 * Advances the startup screens by one step per loop pass and returns whether the caller
		 * should repaint.
		 */
		private boolean runStartUp(int deltaTime, int elapsedTime)
		{
			boolean flag = true;
  String language_options_prompt = "";
			TextPopup.scroll(0);
			switch (m_currentStartUpScreen) {
			case NO_START_UP_SCREEN: 
					beginStartUp();
					// Recursing lets this first pass already handle the language query.
					m_currentStartUpScreen = MULTI_LANG_QUERY_SCREEN;
					flag = runStartUp(deltaTime, elapsedTime);
				break;
			case MULTI_DEVICE_QUERY_SCREEN: 
				break;
			case MULTI_LANG_QUERY_SCREEN: 
     // Skipped when a saved language exists or only one is available; the sound query then runs on
     // the next pass.
     if (languageSelected || languageCount == 1) {
       m_currentStartUpScreen = SOUND_QUERY_SCREEN;
				}
				else if (!languageListBuilt)
				{
						// Built once: each language is loaded in turn so its string 7 can label
						// the OK command, then language 0 is reloaded. The popup rows use the
						// names from getLanguageNames instead.
						String[] list = ResourceLoader.getLanguageNames();
						languageNames = new String[languageCount];
						for (int i = 0;i < languageCount;i++) {
         ResourceLoader.loadLanguage(i);
         languageNames[i] = ResourceLoader.getString(7);
							System.out.println(new StringBuffer().append("language ").append(i).append(" is ").append(languageNames[i]).toString());
						}
     ResourceLoader.loadLanguage(0);
     TextPopup.showList(list.length, null, language_options_prompt, 1, 0, 0, sm_screenWidth, sm_screenHeight, null);
						for (int i = 0;i < list.length;i++) {
         	TextPopup.setItem(i, null, list[i], 0);
						}
						// Falls back to the first entry when findLocaleIndex returns -1.
						MenuStore.selected = ResourceLoader.findLocaleIndex();
						if (MenuStore.selected == -1) {
							MenuStore.selected = 0;
							}
     yesCommand = new Command(languageNames[MenuStore.selected], Command.OK, 1);
				display.addCommandWithIcon(yesCommand, null);
						TextPopup.scroll(0);
					
     languageListBuilt = true;
				}
				else if (pendingCommand != null)
				{
						// Only the OK command commits: it loads the chosen language, saves its
						// index as setting 2, applies it to the menu and moves on to the sound
						// query. Any other pending command is discarded.
						if (pendingCommand == yesCommand)
						{
     TextPopup.refresh();
          display.removeCommand(yesCommand);
        yesCommand = null;
        ResourceLoader.loadLanguage(MenuStore.selected);
        MenuStore.setSetting(2, MenuStore.selected);
        saveLanguageSettings();
     gameMenu.applyLanguage(MenuStore.selected);
        MenuStore.setSetting(4, 0);
        m_currentStartUpScreen = SOUND_QUERY_SCREEN;
					}
     pendingCommand = null;
				}
				break;
			case SOUND_QUERY_SCREEN: 
     // The first pass creates the yes/no commands and the prompt bubble; later passes wait for a
     // pending command.
     if (commandsCreated)
				{
       if (pendingCommand != null)
						{
       // Yes stores 0 in setting 3 and enables sound; no stores 1 and disables it. Any other
       // command still closes the query and leaves setting 3 unchanged.
       if (pendingCommand == yesCommand)
        {
						  MenuStore.setSetting(3, 0);
         if (m_sound != null)
							{
          m_sound.setEnabled(true);
							}
						}
         else if (pendingCommand == noCommand)
				{
						  MenuStore.setSetting(3, 1);
         if (m_sound != null)
							{
          m_sound.setEnabled(false);
							}
						}
       TextPopup.refresh();
      display.removeCommand(yesCommand);
        display.removeCommand(noCommand);
        yesCommand = null;
        noCommand = null;
        m_currentStartUpScreen = SPLASH_OR_TITLE_SCREEN;
		}
				}
				else
				{
      yesCommand = new Command(ResourceLoader.getString(12), Command.OK, 1);
      noCommand = new Command(ResourceLoader.getString(13), Command.CANCEL, 1);
				display.addCommandWithIcon(yesCommand, null);
    display.addCommandWithIcon(noCommand, null);
       TextPopup.showBubble(null, "", 1, 0, 0, sm_screenWidth, sm_screenHeight, null);
     TextPopup.setText(ResourceLoader.getString(14));
      commandsCreated = true;
				}
				break;
			case SPLASH_OR_TITLE_SCREEN: 
					// When the splash reports it is done, startup ends: clearing gameRunning makes
					// getCurrentMode consult MenuStore, and mode 0 selects the menu.
					if (!updateStartUp(elapsedTime)) {
						finishStartUp();
						m_currentStartUpScreen = NO_START_UP_SCREEN;
						gameRunning = false;
						flag = false;
       MenuStore.setMode(0);
					}
				break;
				}
			return flag;
		}
		
		/**
		 * Nothing is drawn before startup begins or after it ends.
		 */
		private void drawStartUpScreen(Graphics g)
		{
			
				switch (m_currentStartUpScreen) {
			default: 
					return;
			case MULTI_DEVICE_QUERY_SCREEN: 
					return;
			case MULTI_LANG_QUERY_SCREEN: 
					TextPopup.paint(g);
				break;
			case SOUND_QUERY_SCREEN: 
					TextPopup.paint(g);
				break;
			case SPLASH_OR_TITLE_SCREEN: 
					drawStartUp(g);
				break;
				}
				
		}
		
  public boolean getScreenAspectSupported()
		{
   return screenAspectSupported;
		}
  
  /**
   * Seeds all eight samples with 40 ms (sum 320) so the first averages read 40 rather than 0, and
   * restarts elapsedTime and the tick clock.
   */
  public final void resetFrameTiming()
		{
   elapsedTime = 0;
      lastTickTime = System.currentTimeMillis();
      sampleIndex = 0;
				for (int i = 0;i < 8;i++) {
       frameTimes[i] = 40;
				}
      frameTimeSum = 320;
		}
  
  // Returns the average of the last 8 frame times, each capped at 500 ms.
  private int measureDeltaTime()
		{
      long now;
			// elapsedTime gets the raw delta, and only the averaged samples are capped. Example
			// after a reset: a 120 ms frame replaces one 40 ms sample, so the sum becomes 400 and
			// the result 50.
			int delta = (int)((now = System.currentTimeMillis()) - lastTickTime);
    elapsedTime += delta;
      lastTickTime = now;
			

			if (delta > 500) {
				delta = 500;
			}
			
			frameTimeSum -= frameTimes[sampleIndex];
			frameTimeSum += delta;
			frameTimes[sampleIndex] = delta;
			// Masking with 7 wraps the index from 7 back to 0.
			sampleIndex = sampleIndex + 1 & 0x7;
			
			return frameTimeSum >> 3;
		}
  
  /**
   * Returns null for the whole startup phase. Otherwise mode 0 is the menu, 1 this object, 2 the
   * high-score mode and 4 a quit request, while 3, 6 or any other value keeps the current mode.
   */
  private GameMode getCurrentMode()
		{
			if (gameRunning) {
				return null;
			}
			
			switch (MenuStore.getMode()) {
			case 0: 
					return gameMenu;
			case 1: 
					return this;
			case 2: 
					return highScoreMode;
			case 3: 
					return currentMode;
			case 4: 
					quitRequested = true;
					
					return null;
			case 6: 
					return currentMode;
			}
			
			return currentMode;
		}
  
  /**
   * These callbacks have empty bodies here.
   */
  public void H3GpostScore(int score, String label)
		{
		}
  
  public void H3GpostScore(int score, String label, int table, int rank)
		{
		}
  
  public void hungup()
		{
		}
  
  public void notice(String message)
		{
		}
  
		public void received(int value)
		{
		}
	
  public void ringStarted()
		{
		}
  
  public void ringStopped()
		{
		}
  
		public void ring()
		{
		}
	
		public void setToolkitSettingsChanged(boolean flag)
		{
			toolkitSettingsChanged = flag;
		}
		
		public boolean isToolkitSettingsChanged()
		{
			return toolkitSettingsChanged;
		}
		
  /**
   * Any exception from writeSettings is discarded.
   */
  public void saveLanguageSettings()
		{
				try
				{
				writeSettings();
			}
				catch(Exception exception)
				{
				}
		}
		
		/**
		 * Writes setting 2 as the single int that the constructor reads back from the settings
		 * record.
		 */
		private static void writeSettings() throws Exception
		{
				DataOutputStream out;
    (out = MenuStore.createRecordWriter("settings")).writeInt(MenuStore.getSetting(2));
				out.close();
      MenuStore.closeStreams();
		}
  
  public void setCanPauseApplication(boolean value)
		{
		}
  
  public void smsSendEnd(String msg_data)
		{
    screen.show(6);
		}
  
  public void smsReceiveEnd(String phone, String message)
		{
		}
  
  public void eventAction(int eventId, String data)
		{
    screen.eventAction(eventId, data);
		}
  
  public void sendingSMS()
		{
    screen.show(17);
		}
  
  /**
   * The first call ends the MScreen phase by marking the MIDlet started and calling startApp,
   * which starts the game. Later calls lock purchase items when getGameMode() returns 1; otherwise
   * they unlock them and start music 68 unless billingActive is set. They then restart the game
   * and reactivate the display.
   */
  public void resumeToMIDlet()
		{
     isBillingScreen = false;
			if (!midletStarted) {
				midletStarted = true;
				startApp();
            return;
			}
      if (getGameMode() == 1)
					{
       GameMenu.lockPurchaseItems();
            }
				else
        {
       GameMenu.unlockPurchaseItems();
					
					if (!GameMenu.billingActive) {
						m_sound.playMusic(68, -1);
						}
				}
     restartGame();
     GameMenu.billingActive = false;
     display.setActive(true);
		}
  
  /**
   * Returns its argument so the call can be used inside an expression.
   */
  public static boolean setLoadingBarActive(boolean active)
		{
  loadingBarActive = active;
			return active;
		}
  
  public static boolean isLoadingBarActive()
		{
			return loadingBarActive;
		}
  
  public static int nextLoadingFrame()
		{
			return loadingBarProgress++;
		}
  
  public static int getLoadingBarProgress()
		{
			return loadingBarProgress;
		}
  
  public static int setLoadingBarProgress(int value)
		{
			
			loadingBarProgress = value;
			return value;
		}
  
  public static GameMIDlet getInstance() {
    return instance;
		}
}
