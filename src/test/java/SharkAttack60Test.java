/*
 * Exercises the game's menus, level play, hazards, scoring, pausing, sound, local high scores and
 * online score exchange by driving the running MIDlet inside MicroEmulator's headless runner.
 * Setup leaves every test on the main menu with the game's timer cancelled, so time moves only
 * when a test calls tick. Screen switches reach the display asynchronously, so showing and waitFor
 * poll instead of asserting at once. Online tests send the phone's HTTP through a proxy port set
 * in system properties, answered by a separate server process or by an HttpServer inside the test.
 */
import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the game in MicroEmulator's headless phone, with a record store of its own, and drives it as
// the phone does: key presses on its canvases, the timer's ticks and the forms' own commands.
public class SharkAttack60Test
{
	/**
	 * Raw key codes for the soft keys, which have no game action, so tests pass them to keyPressed
	 * directly instead of through key(). In a level the left opens the pause menu and the right
	 * toggles pause; on the score prompt left is Yes and right is No.
	 */
	static final int LEFT_SOFT_KEY = -6, RIGHT_SOFT_KEY = -7;

	SharkAttack60 game;
	SharkAttack60.MenuCanvas menu;
	SharkAttack60.GameCanvas level;
	/**
	 * Read before waiting for the title screen, so the startup test can check that screen 0, the
	 * logo, came first.
	 */
	int firstScreen;
	/**
	 * Set only by useScoreServer(true); its scores live in that process's memory, so destroying it
	 * after each test gives the next one an empty list.
	 */
	Process scoreServer;

	@Before public void startTheGame() throws Exception
	{
		// The system class loader option makes the emulator run the same game classes this test is
		// compiled against, which is what lets the cast on the next line succeed.
		Headless.main(new String[]{"--appclassloader", "system", "SharkAttack60"});
		game = (SharkAttack60) MIDletBridge.getCurrentMIDlet();
		menu = game.menuCanvas;
		level = game.gameCanvas;
		firstScreen = menu.screen;
		waitFor(() -> menu.screen == 1);   // the logo's bar fills on the game's own timer
		game.timer.cancel();                     // from here on the test gives the ticks
		// Select on the title, screen 1, opens the main menu, screen 2, where every test begins.
		menu.keyPressed(key(FIRE));
	}

	@After public void stopTheScoreServer()
	{
		if(scoreServer != null) scoreServer.destroy();
	}

	@Test public void startShowsTheLogoThenTheTitleThenTheMainMenu()
	{
		assertEquals(0, firstScreen);
		assertEquals(2, menu.screen);
	}

	@Test public void mainMenuWrapsAroundAndSelectOpensTheHighlightedItem()
	{
		// Up from item 0 wraps to the last item, 6; two Downs then go 6 to 0 to 1, and Select on
		// item 1 opens screen 10 + 1 = 11.
		menu.keyPressed(key(UP));
		assertEquals(6, menu.menuIndex);
		menu.keyPressed(key(DOWN));
		menu.keyPressed(key(DOWN));
		menu.keyPressed(key(FIRE));
		assertEquals(11, menu.screen);
	}

	@Test public void instructionsTopScoreAndAboutReturnToTheMenuOnSelect()
	{
		// Item 4 is left out because its screen, 14, continues with the left soft key into a
		// network request.
		for(int item : new int[]{1, 3, 5}){
			menu.menuIndex = item;
			menu.keyPressed(key(FIRE));
			assertEquals(10 + item, menu.screen);
			menu.keyPressed(key(FIRE));
			assertEquals(2, menu.screen);
		}
	}

	@Test public void startGameGoesThroughTheStoryMapAndLevelIntroToTheLevel() throws Exception
	{
		// Select walks the story (10), the map (20) and the level intro (21), then hands the
		// display to the level canvas.
		menu.keyPressed(key(FIRE));
		assertEquals(10, menu.screen);
		menu.keyPressed(key(FIRE));
		assertEquals(20, menu.screen);
		menu.keyPressed(key(FIRE));
		assertEquals(21, menu.screen);
		menu.keyPressed(key(FIRE));
		showing(level);
		assertEquals(1, game.tickTask.step);
	}

	@Test public void theMapOffersOnlyTheLevelsReached()
	{
		game.highScores.levelReached = 2;
		menu.screen = 20;
		// With levelReached 2, Up climbs 0 to 1 to 2 and then stays, and Down stops at 0, so
		// neither end wraps.
		for(int i = 0; i < 3; i++) menu.keyPressed(key(UP));
		assertEquals(2, menu.levelIndex);
		for(int i = 0; i < 3; i++) menu.keyPressed(key(DOWN));
		assertEquals(0, menu.levelIndex);
	}

	@Test public void everyMenuAndGameScreenPaints() throws Exception
	{
		// Each screen is painted onto an off-screen image; a test passes when no paint throws.
		for(int screen : new int[]{0, 1, 2, 3, 10, 11, 13, 14, 15, 24}){
			menu.screen = screen;
			menu.paint(screen());
		}
		for(int i = 0; i < 4; i++){
			menu.levelIndex = i;
			for(int screen = 20; screen <= 21; screen++){
				menu.screen = screen;
				menu.paint(screen());
			}
			play(i);
			level.sharkY = 40;
			tick(1);
			level.paint(screen());
			// The first right soft key pauses for a paint, the second unpauses before the
			// completed and dead states are painted.
			level.keyPressed(RIGHT_SOFT_KEY);
			level.paint(screen());
			level.keyPressed(RIGHT_SOFT_KEY);
			level.levelComplete = true;
			level.paint(screen());
			level.levelComplete = false;
			level.dead = true;
			level.sharkY = 220;
			level.paint(screen());
		}
	}

	@Test public void playingALevelSteersTheSharkAndEatingADiverScoresAndRestoresEnergy() throws Exception
	{
		play(0);
		level.keyPressed(key(UP));
		tick(5);
		level.keyReleased(key(UP));
		// Five ticks with Up held must lift the shark 10 pixels from 129.
		assertEquals(129 - 10, level.sharkY);
		level.energy = 30;
		// A diver 10 to the left and 5 below the shark is eaten on the next tick: 10 points and
		// energy 30 to 35.
		level.enemyX[0] = level.sharkX - 10;
		level.enemyY[0] = level.sharkY + 5;
		tick(1);
		assertEquals(10, level.levelScore);
		assertEquals(35, level.energy);
	}

	@Test public void hungerAndEachLevelsHazardsCostEnergy() throws Exception
	{
		play(0);
		// Every play() restarts energy at 50, as the assertions show; one tick after hungerTicks
		// is set to 139 costs 5.
		level.hungerTicks = 139;
		tick(1);
		assertEquals(45, level.energy);

		play(1);   // Coral Bay: a harpoon from the boat, then a coral
		level.arrowType = 1;
		level.arrowX = level.sharkX;
		level.arrowY = level.sharkY - 4;
		tick(1);
		assertEquals(45, level.energy);
		// The coral sits speed + 1 pixels left of the shark, and the other three are far
		// off-screen so only one can hit; it costs 5, taking 45 to 40.
		level.coralX = new int[]{level.sharkX - level.speed - 1, -400, -400, -400};
		level.coralY = new int[]{level.sharkY, 0, 0, 0};
		tick(1);
		assertEquals(40, level.energy);

		play(2);   // Sharks Cove: the puffer fish
		level.fishX = level.sharkX + 20;
		level.fishY = level.sharkY;
		tick(1);
		assertEquals(45, level.energy);

		play(3);   // North Shore: the dynamite
		level.bombX = level.sharkX + 10;
		level.bombY = level.sharkY;
		tick(1);
		assertEquals(40, level.energy);
	}

	@Test public void reachingTheEndOfTheLevelAddsTheBonusesToTheTotal() throws Exception
	{
		play(0);
		// This progress and phase end the level on the next tick: distance 1020 + time 500 +
		// health 500 + levelScore 0 = 2020.
		level.progressX = 67;
		level.phase = 18;
		tick(1);
		assertTrue(level.levelComplete);
		assertEquals(1020, level.distance);
		assertEquals(500, level.timeBonus);
		assertEquals(500, level.healthBonus);
		assertEquals(2020, level.totalScore);
	}

	@Test public void energyRunningOutEndsInGameOverThenTheScorePrompt() throws Exception
	{
		play(0);
		// At zero energy the next tick kills the shark; the total becomes the level score 30 plus
		// 80 credited for progressX 160.
		level.levelScore = 30;
		level.progressX = 160;
		level.energy = 0;
		tick(1);
		assertTrue(level.dead);
		assertEquals(30 + 80, level.totalScore);
		tick(31);   // the shark sinks out of sight
		level.keyPressed(key(FIRE));
		showing(menu);
		assertEquals(24, menu.screen);
	}

	@Test public void selectOnACompletedLevelSavesTheLevelReachedThenTheLastLeadsToThePrompt() throws Exception
	{
		play(0);
		level.levelComplete = true;
		level.keyPressed(key(FIRE));
		assertEquals(21, menu.screen);
		assertEquals(1, menu.levelIndex);
		// A fresh ScoreStore reads the record store, proving the level reached was saved, not only
		// held in memory.
		assertEquals(1, new ScoreStore().levelReached);
		play(3);
		level.levelComplete = true;
		level.keyPressed(key(FIRE));
		// Completing the fourth and last level leads to the score prompt instead of a next intro.
		assertEquals(24, menu.screen);
	}

	@Test public void pauseTogglesAndThePauseMenuContinuesStartsAnewReturnsToTheMenuAndExits() throws Exception
	{
		play(0);
		level.keyPressed(RIGHT_SOFT_KEY);
		// While paused, three ticks leave the phase unchanged; after unpausing, one tick advances
		// it by exactly 1.
		int phase = level.phase;
		tick(3);
		assertEquals(phase, level.phase);
		level.keyPressed(RIGHT_SOFT_KEY);
		tick(1);
		assertEquals(phase + 1, level.phase);

		pauseMenu();
		assertEquals(3, menu.screen);
		// The pause menu's items, by the key presses below, are Continue, New Game and Main menu,
		// with Exit reached by Up from the first.
		menu.keyPressed(key(FIRE));   // Continue Game
		tick(2);
		showing(level);

		MIDletBridge.getMIDletAccess(game).pauseApp();   // the phone pauses and resumes the MIDlet
		MIDletBridge.getMIDletAccess(game).startApp();
		showing(level);

		pauseMenu();
		menu.keyPressed(key(DOWN));
		menu.keyPressed(key(DOWN));
		menu.keyPressed(key(FIRE));   // Main menu
		tick(1);
		assertEquals(2, menu.screen);
		// Returning to the main menu mid-game renames its first item, and selecting it resumes the
		// same level.
		assertEquals("Continue Game", menu.mainMenuItems[0]);
		menu.keyPressed(key(FIRE));
		tick(2);
		showing(level);

		pauseMenu();
		menu.keyPressed(key(DOWN));
		menu.keyPressed(key(FIRE));   // New Game
		tick(1);
		assertEquals(10, menu.screen);
		// New Game opens the story and clears returnToGame, so the main menu no longer resumes the
		// old level.
		assertFalse(level.returnToGame);

		play(0);
		pauseMenu();
		menu.keyPressed(key(UP));
		menu.keyPressed(key(FIRE));   // Exit
		tick(2);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
	}

	@Test public void soundTogglesItsLabel()
	{
		menu.menuIndex = 2;
		menu.keyPressed(key(FIRE));
		tick(1);
		// Item 2 flips both its label and soundState: 1 with sound off, 0 with it on.
		assertEquals("Sound OFF", menu.mainMenuItems[2]);
		assertEquals(1, menu.soundState);
		menu.keyPressed(key(FIRE));
		tick(1);
		assertEquals("Sound ON", menu.mainMenuItems[2]);
		assertEquals(0, menu.soundState);
	}

	@Test public void aSubmittedScoreReachesTheServerAndTheGlobalScorecardListsIt() throws Exception
	{
		useScoreServer(true);
		level.totalScore = 2020;
		menu.screen = 24;
		menu.keyPressed(LEFT_SOFT_KEY);   // Yes
		enter("Ann & Co", "ann+reef@example.com", "New Zealand");
		showing(game.submitResultForm);
		choose("OK");
		tick(10);
		showing(menu);
		assertEquals(2, menu.screen);

		menu.menuIndex = 4;
		menu.keyPressed(key(FIRE));
		menu.keyPressed(LEFT_SOFT_KEY);   // Continue
		showing(game.scoreboard);
		tick(10);
		// The name comes back with its spaces turned to underscores, while the ampersand survives
		// the query string.
		assertEquals("Top 10 scores\n1. Ann_&_Co - 2020\n", text(game.scoreboard));
		choose("Back");
		showing(menu);
		assertEquals(2, menu.screen);
	}

	@Test public void theGlobalScorecardReadsAnAnswerThatArrivesInPieces() throws Exception
	{
		useScoreServer(false);
		// Listens on the proxy port chosen by useScoreServer(false) and sends a body of the
		// declared length in two writes 300 ms apart, so the scorecard must keep reading until the
		// whole answer arrives.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, "Ann~~2020~~Bob~~900".length());
			OutputStream body = exchange.getResponseBody();
			body.write("Ann~~2020~~".getBytes());
			body.flush();
			try{ Thread.sleep(300); }catch(InterruptedException e){}
			body.write("Bob~~900".getBytes());
			body.close();
		});
		server.start();
		menu.screen = 14;
		menu.keyPressed(LEFT_SOFT_KEY);
		tick(10);
		server.stop(0);
		assertEquals("Top 10 scores\n1. Ann - 2020\n2. Bob - 900\n", text(game.scoreboard));
	}

	@Test public void withNoServerTheSubmissionOffersTryAgainAndTheScorecardShowsConnectionError() throws Exception
	{
		useScoreServer(false);
		level.totalScore = 2020;
		menu.screen = 24;
		menu.keyPressed(LEFT_SOFT_KEY);
		enter("Ann", "", "");
		showing(game.submitResultForm);
		choose("OK");
		tick(10);
		// With nothing listening, submission reports the failure on the result form, and Try Again
		// fails the same way.
		assertEquals("Connection Failed\n", text(game.submitResultForm));
		choose("Try Again");
		tick(10);
		assertEquals("Connection Failed\n", text(game.submitResultForm));
		choose("Cancel");
		showing(menu);

		menu.screen = 14;
		menu.keyPressed(LEFT_SOFT_KEY);
		showing(game.scoreboard);
		tick(10);
		// A failed scorecard request shows an alert over the main menu instead of the scoreboard.
		assertEquals("Connection Error", ((Alert) game.display.getCurrent()).getTitle());
		assertEquals(2, menu.screen);
	}

	@Test public void noKeepsABeatingScoreLocallyAndALowScoreGoesBackToTheMenu() throws Exception
	{
		menu.screen = 24;
		// A score of 0 doesn't enter the local top five, so No returns straight to the menu; 500
		// does, so the entry form follows.
		menu.keyPressed(RIGHT_SOFT_KEY);   // No, with a score of 0
		assertEquals(2, menu.screen);

		level.totalScore = 500;
		menu.screen = 24;
		menu.keyPressed(RIGHT_SOFT_KEY);
		enter("Bob", "", "");
		showing(menu);
	}

	@Test public void anEmptyNameIsRefusedAndAScoreEnteredInTheMiddleKeepsTheTopFiveInOrder() throws Exception
	{
		game.highScores.names = new String[]{"a", "b", "c", "d", "e"};
		game.highScores.scores = new int[]{50, 40, 30, 20, 10};
		level.totalScore = 35;
		menu.screen = 24;
		menu.keyPressed(RIGHT_SOFT_KEY);
		// An empty name leaves the list untouched and keeps the form up, which is why the next
		// enter still finds it.
		enter("", "", "");
		assertEquals(30, game.highScores.scores[2]);
		// 35 lands between 40 and 30, pushing 10 off the end of the five.
		enter("Cy", "", "");
		assertArrayEquals(new String[]{"a", "b", "Cy", "c", "d"}, game.highScores.names);
		assertArrayEquals(new int[]{50, 40, 35, 30, 20}, game.highScores.scores);
	}

	@Test public void theTopFiveTheLevelReachedAndThePlayersDetailsAreSaved() throws Exception
	{
		game.highScores.levelReached = 2;
		level.totalScore = 700;
		menu.screen = 24;
		menu.keyPressed(RIGHT_SOFT_KEY);
		enter("Dee", "dee@reef.example", "NZ");
		game.highScores = new ScoreStore();
		assertEquals("Dee", game.highScores.names[0]);
		assertEquals(700, game.highScores.scores[0]);
		assertEquals(2, game.highScores.levelReached);
		// A new entry form comes prefilled with the details saved with the last score.
		Form entryForm = game.new ScoreEntryForm();
		assertEquals("Dee", ((TextField) entryForm.get(0)).getString());
		assertEquals("dee@reef.example", ((TextField) entryForm.get(1)).getString());
		assertEquals("NZ", ((TextField) entryForm.get(2)).getString());
	}

	@Test public void exitFromTheMainMenuEndsTheMidlet() throws Exception
	{
		menu.menuIndex = 6;
		menu.keyPressed(key(FIRE));
		tick(1);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
	}

	private void play(int levelIndex) throws Exception
	{
		menu.levelIndex = levelIndex;
		// Jumps straight to the chosen level's intro, skipping the story and map.
		menu.screen = 21;   // the level's intro, whose Select starts it
		menu.keyPressed(key(FIRE));
		showing(level);
	}

	private void pauseMenu() throws Exception
	{
		level.keyPressed(LEFT_SOFT_KEY);
		showing(menu);
	}

	private int key(int gameAction)
	{
		// Asks the canvas for this device's key code for the game action, so tests never hardcode
		// key codes.
		return menu.getKeyCode(gameAction);
	}

	private void tick(int times)
	{
		for(int i = 0; i < times; i++){
			game.tickTask.run();
			// Servicing repaints straight after each tick keeps painting in step with the state
			// each tick leaves.
			if(game.display.getCurrent() instanceof Canvas) ((Canvas) game.display.getCurrent()).serviceRepaints();
		}
	}

	private static Graphics screen()
	{
		return Image.createImage(176, 208).getGraphics();
	}

	private void showing(Displayable screen) throws Exception
	{
		waitFor(() -> game.display.getCurrent() == screen);
	}

	private static void waitFor(BooleanSupplier condition) throws Exception
	{
		// Polls every 10 ms and fails with "timed out" after five seconds.
		for(long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(10))
			assertTrue("timed out", System.currentTimeMillis() < end);
	}

	// fills in the score entry form and says OK
	private void enter(String name, String email, String country) throws Exception
	{
		showing(game.submitForm);
		((TextField) game.submitForm.get(0)).setString(name);
		((TextField) game.submitForm.get(1)).setString(email);
		((TextField) game.submitForm.get(2)).setString(country);
		choose("OK");
	}

	private void choose(String label) throws Exception
	{
		Displayable screen = game.display.getCurrent();
		// Displayable's command list isn't public, so it is read by reflection, and the screen
		// itself is called as the command listener.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for(Object command : (Vector<?>) commands.invoke(screen))
			if(((Command) command).getLabel().equals(label)){
				((CommandListener) screen).commandAction((Command) command, screen);
				return;
			}
		fail(label + " is not offered");
	}

	private static String text(Form form)
	{
		String text = "";
		// Expects every item on the form to be a StringItem; any other item would fail the cast.
		for(int i = 0; i < form.size(); i++) text += ((StringItem) form.get(i)).getText();
		return text;
	}

	// points the phone's HTTP at a free port, where the score server stand-in listens when it runs
	private void useScoreServer(boolean running) throws Exception
	{
		int port;
		// Port 0 has the system pick a free port, which is released again before the proxy
		// settings point at it.
		try(ServerSocket socket = new ServerSocket(0)){ port = socket.getLocalPort(); }
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		if(running){
			scoreServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/scoreserver/ScoreServer.java", "" + port).redirectErrorStream(true).start();
			// Blocks until the server prints its startup line, which it does only after it starts
			// listening, so no request arrives too early.
			new BufferedReader(new InputStreamReader(scoreServer.getInputStream())).readLine();
		}
	}
}
