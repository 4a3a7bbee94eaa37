/*
 * Runs a side-scrolling shark game as a MIDlet in which one Timer fires TickTask every 60 ms, and
 * TickTask's step field decides whether a tick repaints the menu, advances the game, or drives one
 * of the two network forms. MenuCanvas is a state machine keyed on its screen number: key presses
 * change the number, and the next repaint either draws that screen or acts on it, which includes
 * starting a level. GameCanvas keeps all play state in fields. Its updateGame moves and collides
 * everything once per tick, and its paint draws from those same fields. Finishing the last level
 * or dying hands control back to the menu's submit prompt, where the score forms write names,
 * scores and player details into the shared highScores object. Every screen shares one Display and
 * one music Player.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class SharkAttack60 extends MIDlet
{
	/**
	 * Created by a field initializer, so it exists before the constructor body runs. Its own
	 * constructor loads only its images and does not touch other fields.
	 */
	MenuCanvas menuCanvas = new MenuCanvas();
	GameCanvas gameCanvas;
	TextRenderer textRenderer = new TextRenderer();
	ScoreStore highScores;
	GlobalScoreForm scoreboard;
	ScoreEntryForm submitForm;
	ScoreSubmitForm submitResultForm;

	/**
	 * A single timer thread runs every TickTask call. Key and command callbacks arrive on the UI
	 * thread, and both threads read and write the same canvas and form fields.
	 */
	Timer timer = new Timer();
	TickTask tickTask = new TickTask();

	// step selects what the timer drives: 0 menu, 1 game, 2 global scores, 3 score submission
	final class TickTask extends TimerTask{
		int step;
		/**
		 * Cases 2 and 3 only call tick, and each form counts its own waitTicks to decide when to
		 * connect. Any step value outside 0 to 3 makes the tick do nothing.
		 */
		public final void run(){
			switch(step) {
				// Menu repaints are the only thing that advances the intro loading bar, because
				// MenuCanvas.paint adds 5 to introFrame on every paint of screen 0.
				case 0: menuCanvas.requestRepaint(); break;
				// updateGame ends with repaint, so during play both movement and drawing run at
				// the timer's rate.
				case 1: gameCanvas.updateGame(); break;
				case 2: scoreboard.tick(); break;
				case 3: submitResultForm.tick(); break;
			}
		}
	}

	Display display = Display.getDisplay(this);
	Player music;

	public SharkAttack60()
	{
		// Runs after menuCanvas and textRenderer have been built by the field initializers.
		// Nothing is painted before this call, because the timer only starts in startApp.
		TextRenderer.init();
		// highScores must be assigned before ScoreEntryForm is constructed, because that
		// constructor reads highScores.playerDetails to prefill its fields.
		highScores = new ScoreStore();
		scoreboard = new GlobalScoreForm();
		gameCanvas = new GameCanvas();
		submitForm = new ScoreEntryForm();
		submitResultForm = new ScoreSubmitForm();
	}

	public void startApp()
	{
		if(display.getCurrent() != null) return;   // resumed after pauseApp: the timer and the music are already set up
		// The first tick runs at once and later ticks follow every 60 ms. A TimerTask can be
		// scheduled only once, so a second schedule call would throw IllegalStateException; the
		// guard above prevents that.
		timer.schedule(tickTask,0,60);
		display.setCurrent(this.menuCanvas);
			try{
				// The player is only realized here. It is started later, from paint on screen 1
				// and from updateGame. If creation fails, music stays null, and every later music
				// call sits in a try block that swallows the resulting exception.
				music = Manager.createPlayer(this.getClass().getResourceAsStream("/intro.mid"), "audio/midi");
				music.realize();

			}
			catch(IOException ioe){System.out.println(""+ioe);}
			catch(MediaException me){me.printStackTrace();}

	}

	/**
	 * Nothing is stopped on pause. The timer keeps firing, and startApp skips its setup when the
	 * MIDlet resumes.
	 */
	public void pauseApp(){}
	public void destroyApp(boolean unconditional){}

	/**
	 * The screen numbers are: 0 loading bar, 1 title, 2 main menu, 3 pause menu, 10 to 16 the main
	 * menu items (menuIndex + 10), 20 level map, 21 level intro, 24 submit prompt, and 30 to 33
	 * the pause menu items (menuIndex + 30). Screens 12, 16 and 30 to 33 draw nothing and only
	 * switch state during paint.
	 */
	final class MenuCanvas extends FullCanvas
	{
		/**
		 * Key handlers write this field, the timer-driven repaint reads it, and GameCanvas and the
		 * forms set it directly when they hand control back.
		 */
		int screen;
		/**
		 * The order is significant, because activateSelection turns index i into screen 10 + i.
		 * Item 2's text is rewritten by the sound toggle, and GameCanvas swaps item 0's text
		 * between "Start Game" and "Continue Game".
		 */
		String[] mainMenuItems = new String[]{
			"Start Game","Instructions","Sound ON","Top Score","Global Scorecard","About Reefsoft","Exit"
			};
		/**
		 * Index i becomes screen 30 + i: 30 continues, 31 starts a new game, 32 returns to the
		 * main menu, and 33 exits.
		 */
		String[] pauseMenuItems = new String[]{
			"Continue Game","New Game","Main menu","Exit"
			};

		/**
		 * The main menu and the pause menu share this one cursor. Each path that switches between
		 * the two menus resets it to 0 first.
		 */
		int menuIndex;
		/**
		 * 0 means music plays, because updateGame starts the player while it is 0 and stops it
		 * otherwise. The label "Sound ON" is shown in that state.
		 */
		int soundState;
		/**
		 * The level from 0 to 3, chosen on the map and read by GameCanvas for its images, hazards
		 * and scoring. UP on the map can raise it only up to highScores.levelReached.
		 */
		int levelIndex;

		Image map1Image,map2Image,map3Image,map4Image,mapBgImage,logoImage,introImage,menuBgImage,titleImage,pressImage,mapImage,flagImage;
		/**
		 * Width in pixels of the black loading bar. It grows by 5 per paint from 0 to 100, so
		 * screen 1 follows after 20 paints.
		 */
		int introFrame;

		String[] submitPromptLines = new String[]{
			"Submit your score to","compete with gamers","all round the globe.","(This feature will","depend on carrier ","networks and handset","compatibility.)"
			};

		String[] storyLines = new String[]{
			"Since 1976 there have","1032 unprovoked attacks","on humans by sharks. 86%","of these have taken place","in Shallow Waters. You are","a hungry shark, attracted","to the warm coastal water",
			 "with an unlimited supply","of fish and a high protein","diet of scuba divers.","However, humans can be","cruel, so watch for shark","hunters looking for a trophy",
			 "to hang on the wall."
			};

		String[] instructionLines = new String[]{
			"Control the Shark using","the keypad. Watch out for","shark hunters (though they","make a tasty bite) and","other obstacles. Swimming","fast consumes your energy",
			"while eating fish helps","replenish it. Good luck","and stay alive."
			};

		String[] aboutLines = new String[]{
			"Did you know that Fugu","is a fatal delicacy?","Now experience the same","heart pounding but yet","deliciously prepared","menu of games @",
			"www.reefsoft.example.","What r u waiting for?","Get Hooked!"
			};

		String[] scoreNoticeLines = new String[]{
			"Retrieval of Global","Scorecard will depend","on carrier networks","and handset compatibility"
			};

		/**
		 * Line i is drawn at yStart + i * lineSpacing. For example, the 14 story lines at spacing
		 * 8 from y 64 put the last line at 64 + 13 * 8 = 168.
		 */
		private void drawTextLines(Graphics graphics, String[] lines, int xCentre, int yStart, int lineSpacing){
			for(int i = 0; i < lines.length; i++)
				TextRenderer.drawText(graphics, lines[i], xCentre, yStart+i*lineSpacing, Graphics.TOP|Graphics.LEFT);
		}

		/**
		 * Each item gets a 166-by-15 bar that starts 5 px above its text, with a 20 px pitch. The
		 * selected row uses the lighter fill. With 7 items from y 70, the last bar starts at 65 +
		 * 6 * 20 = 185.
		 */
		private void drawMenuItems(Graphics graphics, String[] items, int selectedIndex, int yStart)
		{
			for(int i = 0; i < items.length; i++)
			{
				if(i == selectedIndex)
					graphics.setColor(92, 133, 177);
				else
					graphics.setColor(33, 74, 118);
				graphics.fillRect(5, -5+yStart+i*20, 166, 15);
				TextRenderer.drawStyledText(graphics, items[i], 88, yStart+i*20, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.menuStyle);
			}
		}

		/**
		 * Draws or acts on the current screen number. Transient screens only change screen or
		 * state here and draw nothing. They rely on the next timer repaint, or on their own
		 * repaint call, to show the screen they switch to.
		 */
		public final void paint(Graphics graphics){
			DirectUtils.getDirectGraphics(graphics);
			switch(screen){
				case 0: //intro
					graphics.setColor(255,255,255);
					graphics.fillRect(0,0,178,208);
					// The test below uses equality with 100, so the step of 5 must divide 100. Any
					// other step would run past 100 and never reach screen 1.
					introFrame += 5;
					graphics.drawImage(logoImage,88,104,Graphics.HCENTER|Graphics.VCENTER);
					graphics.setColor(255,0,0);
					graphics.fillRect(39,194,100,8);
					graphics.setColor(0,0,0);
					graphics.fillRect(39,194,introFrame,8);
					if(introFrame==100){screen=1;introFrame=0;}
					break;
				case 1:
					 // Called on every repaint of the title screen. Any exception is swallowed,
					 // including the one from a null player.
					 try{music.start();}catch (Exception e){}
					graphics.drawImage(introImage,0,0,Graphics.TOP|Graphics.LEFT);
					graphics.drawImage(pressImage, 88, 198, Graphics.TOP|Graphics.HCENTER);
					break;
				case 2: //main menu
					graphics.drawImage(menuBgImage, 0, 0, Graphics.TOP|Graphics.LEFT);
					graphics.drawImage(this.titleImage, 88, 5, Graphics.TOP|Graphics.HCENTER);
					drawMenuItems(graphics, this.mainMenuItems, this.menuIndex, 70);
					break;
				case 3: //pause menu
					graphics.drawImage(menuBgImage, 0, 0, Graphics.TOP|Graphics.LEFT);
					graphics.drawImage(this.titleImage, 88, 5, Graphics.TOP|Graphics.HCENTER);
					drawMenuItems(graphics, this.pauseMenuItems, this.menuIndex, 70);
					break;
				case 10: //story
					// The story screen is also the resume path. The pause menu's "Continue Game"
					// goes through screen 30 to here, and because returnToGame was set when the
					// game paused, play resumes without resetGame.
					if(gameCanvas.returnToGame){
						// Step 1 is set before the display switch so that updateGame drives the
						// game again. Clearing returnToGame makes the next visit to this screen
						// show the story.
						tickTask.step = 1;gameCanvas.returnToGame=false;
						display.setCurrent(gameCanvas);
						return;
					}
					graphics.drawImage(menuBgImage, 0, 0, Graphics.TOP|Graphics.LEFT);
					graphics.drawImage(this.titleImage, 88, 5, Graphics.TOP|Graphics.HCENTER);
					drawTextLines(graphics, this.storyLines, 88, 64, 8);
					graphics.drawImage(pressImage, 88, 190, Graphics.TOP|Graphics.HCENTER);
					break;
				case 11: //instructions
					graphics.drawImage(menuBgImage, 0, 0, Graphics.TOP|Graphics.LEFT);
					graphics.drawImage(this.titleImage, 88, 5, Graphics.TOP|Graphics.HCENTER);
					drawTextLines(graphics, this.instructionLines, 88, 65, 10);
					break;
				case 12: //sound
					// A one-shot toggle. It flips soundState and item 2's text, returns to screen
					// 2, and queues a repaint to draw the menu. Music itself is started or stopped
					// by updateGame.
					if(soundState == 0){
						soundState = 1;
						mainMenuItems[2] = "Sound OFF";
						screen = 2;
						repaint();
					}else{
						soundState = 0;
						mainMenuItems[2] = "Sound ON";
						screen = 2;
						repaint();
					}
					
					break;
				case 13: //highscore
					graphics.drawImage(menuBgImage, 0, 0, Graphics.TOP|Graphics.LEFT);
					graphics.drawImage(this.titleImage, 88, 5, Graphics.TOP|Graphics.HCENTER);
					graphics.setColor(255,255,255);
					graphics.drawRect(10,77,156,120);
					// Row i is drawn at y 78 + 20i, with a separator at 95 + 20i inside the
					// 156-by-120 frame from (10, 77). Row 0 is the header, and rows 1 to 5 read
					// highScores entries 0 to 4.
					String[] labels = new String[]{"Top5","1","2","3","4","5"};
					String[] names = new String[]{"Name",highScores.names[0],highScores.names[1],highScores.names[2],highScores.names[3],highScores.names[4]};
					String[] scores = new String[]{"Score",""+highScores.scores[0],""+highScores.scores[1],""+highScores.scores[2],""+highScores.scores[3],""+highScores.scores[4]};
					// names, labels and scores all have six entries, so the header plus five
					// stored places are drawn. The store's arrays must hold at least five entries,
					// or building the arrays above throws.
					for(int i = 0; i < names.length; i++){
						graphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
						graphics.setColor(255,255,255);
						graphics.drawString(labels[i],35,78+i*20,Graphics.TOP|Graphics.HCENTER);
						graphics.drawString(names[i],70,78+i*20,Graphics.TOP|Graphics.HCENTER);
						graphics.drawString(scores[i],140,78+i*20,Graphics.TOP|Graphics.HCENTER);
						graphics.setColor(255,255,255);
						graphics.drawLine(10,20+75+i*20,166,20+75+i*20);

					}
					
					break;
				// "Continue" is drawn on the left and "Back" on the right. keyPressed maps key
				// code -6 to fetching the scoreboard and -7 to returning to the main menu.
				case 14: //globalscore
					graphics.drawImage(menuBgImage, 0, 0, Graphics.TOP|Graphics.LEFT);
					graphics.drawImage(this.titleImage, 88, 5, Graphics.TOP|Graphics.HCENTER);
					drawTextLines(graphics, this.scoreNoticeLines, 88, 100, 12);
					TextRenderer.drawText(graphics, "Back", 156, 190, Graphics.TOP|Graphics.LEFT);
					TextRenderer.drawText(graphics, "Continue", 32, 190, Graphics.TOP|Graphics.LEFT);
					break;
				case 15: //about
					graphics.drawImage(menuBgImage, 0, 0, Graphics.TOP|Graphics.LEFT);
					graphics.drawImage(titleImage, 88, 5, Graphics.TOP|Graphics.HCENTER);
					drawTextLines(graphics, this.aboutLines, 88, 70, 12);
					break;
				// Reached from menu item 6 or from pause item 33. destroyApp is empty, and
				// notifyDestroyed ends the MIDlet from inside paint.
				case 16: //exit
					destroyApp(false);
					notifyDestroyed();
					break;
				// Each level has its own flag position on the map, and its name is drawn in the
				// header. A levelIndex outside 0 to 3 returns early, leaving only the map images.
				case 20: //map
					graphics.drawImage(mapImage,0,0,Graphics.TOP|Graphics.LEFT);
					graphics.drawImage(this.mapBgImage,88, 4, Graphics.TOP|Graphics.HCENTER);
					String levelName = "";
					switch(levelIndex){
						case 0: //whitesand beach
							graphics.drawImage(flagImage,91,149,Graphics.TOP|Graphics.LEFT);
							levelName = "White Sand Beach";
							break;
						case 1: //coral bay
							graphics.drawImage(flagImage,111,101,Graphics.TOP|Graphics.LEFT);
							levelName = "Coral Bay";
							break;
						case 2: //sharkcove
							graphics.drawImage(flagImage,71,66,Graphics.TOP|Graphics.LEFT);
							levelName = "Sharks Cove";
							break;
						case 3: //north shore
							graphics.drawImage(flagImage,104,25,Graphics.TOP|Graphics.LEFT);
							levelName = "North Shore";
							break;
						default:
							return;
					}
					TextRenderer.drawStyledText(graphics, levelName, 88, 8, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.mapStyle);
					break;
				// The level intro is shown before each level, including after a completed level.
				// FIRE here resets the game state and starts ticking the game.
				case 21: //new level
					graphics.drawImage(menuBgImage, 0, 0, Graphics.TOP|Graphics.LEFT);
					switch(levelIndex) {
						case 0:
							TextRenderer.drawStyledText(graphics, "White Sand Beach", 88, 8, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.menuStyle);
							graphics.drawImage(map1Image, 88, 20, Graphics.TOP|Graphics.HCENTER);
							TextRenderer.drawText(graphics, "The warm waters close to", 88, 90, Graphics.TOP|Graphics.LEFT);
							TextRenderer.drawText(graphics, "shore are an ideal spot", 88, 100, Graphics.TOP|Graphics.LEFT);
							TextRenderer.drawText(graphics, "to pick up a tasty tourist", 88, 110, Graphics.TOP|Graphics.LEFT);
							TextRenderer.drawText(graphics, "or two, but times are", 88, 120, Graphics.TOP|Graphics.LEFT);
							TextRenderer.drawText(graphics, "changing,the humans are now", 88, 130, Graphics.TOP|Graphics.LEFT);
							TextRenderer.drawText(graphics, "smarter and are armed.", 88, 140, Graphics.TOP|Graphics.LEFT);
							break;
						case 1:
							TextRenderer.drawStyledText(graphics, "Coral Bay", 88, 8, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.menuStyle);
							graphics.drawImage(map2Image, 88, 20, Graphics.TOP|Graphics.HCENTER);
							TextRenderer.drawText(graphics, "Coral Bay isn\u2019t as", 88, 90, Graphics.TOP|Graphics.LEFT);
							TextRenderer.drawText(graphics, "idyllic as it sounds.", 88, 100, Graphics.TOP|Graphics.LEFT);
							TextRenderer.drawText(graphics, "Shark hunters, harpoon", 88, 110, Graphics.TOP|Graphics.LEFT);
							TextRenderer.drawText(graphics, "fishermen and sharp corals", 88, 120, Graphics.TOP|Graphics.LEFT);
							TextRenderer.drawText(graphics, "abound. A nightmare for a", 88, 130, Graphics.TOP|Graphics.LEFT);
							TextRenderer.drawText(graphics, "hungry shark looking for", 88, 140, Graphics.TOP|Graphics.LEFT);
							TextRenderer.drawText(graphics, "a peaceful meal.", 88, 150, Graphics.TOP|Graphics.LEFT);
							break;
						case 2:
							TextRenderer.drawStyledText(graphics, "Sharks Cove", 88, 8, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.menuStyle);
							graphics.drawImage(map3Image, 88, 20, Graphics.TOP|Graphics.HCENTER);
							TextRenderer.drawText(graphics, "A wonderful reef located", 88, 90, Graphics.TOP|Graphics.LEFT);
							TextRenderer.drawText(graphics, "close to the North Shore is", 88, 100, Graphics.TOP|Graphics.LEFT);
							TextRenderer.drawText(graphics, "home to a large variety of", 88, 110, Graphics.TOP|Graphics.LEFT);
							TextRenderer.drawText(graphics, "of marine life including the", 88, 120, Graphics.TOP|Graphics.LEFT);
							TextRenderer.drawText(graphics, "occasional poison puffer.", 88, 130, Graphics.TOP|Graphics.LEFT);
							TextRenderer.drawText(graphics, "Watch out for it.", 88, 140, Graphics.TOP|Graphics.LEFT);
							break;
						case 3:
							TextRenderer.drawStyledText(graphics, "North Shore", 88, 8, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.menuStyle);
							graphics.drawImage(map4Image, 88, 20, Graphics.TOP|Graphics.HCENTER);
							TextRenderer.drawText(graphics, "On the northern edge of", 88, 90, Graphics.TOP|Graphics.LEFT);
							TextRenderer.drawText(graphics, "paradise island is a", 88, 100, Graphics.TOP|Graphics.LEFT);
							TextRenderer.drawText(graphics, "treasure trove of fish.", 88, 110, Graphics.TOP|Graphics.LEFT);
							TextRenderer.drawText(graphics, "Unfortunately, fishermen", 88, 120, Graphics.TOP|Graphics.LEFT);
							TextRenderer.drawText(graphics, "have exploited this by", 88, 130, Graphics.TOP|Graphics.LEFT);
							TextRenderer.drawText(graphics, "dynamiting fish and you", 88, 140, Graphics.TOP|Graphics.LEFT);
							TextRenderer.drawText(graphics, "could get in the way...", 88, 150, Graphics.TOP|Graphics.LEFT);
							break;
					}
					graphics.drawImage(pressImage, 88, 190, Graphics.TOP|Graphics.HCENTER);
					break;
				// The submit prompt after a game ends. Key code -6 is the "Yes" path, which opens
				// the entry form for online submission. Key code -7 is the "No" path, which saves
				// locally only when the score makes the top five.
				case 24:
					graphics.drawImage(menuBgImage, 0, 0, Graphics.TOP|Graphics.LEFT);
					graphics.drawImage(titleImage, 88, 5, Graphics.TOP|Graphics.HCENTER);
					drawTextLines(graphics, submitPromptLines, 88, 80, 14);
					graphics.setColor(255,0,0);
					TextRenderer.drawText(graphics, "No", 156, 192, Graphics.TOP|Graphics.LEFT);
					TextRenderer.drawText(graphics, "Yes", 20, 192, Graphics.TOP|Graphics.LEFT);
					break;
				// Continue: screen 10 then resumes the game, because returnToGame is still set.
				case 30: screen = 10; break;
				// New game: clearing returnToGame makes screen 10 show the story. The path then
				// goes through the map, which clears totalScore.
				case 31: gameCanvas.returnToGame=false;screen = 10; break;
				case 32: menuIndex = 0;screen = 2; break;
				case 33: screen = 16; break; //exit
			}
		}

		/**
		 * The whole body is wrapped in a try that swallows everything, including exceptions from
		 * getGameAction. The switch matches game actions. Only the default branch looks at raw key
		 * codes, so those apply only to keys with no UP, DOWN or FIRE action.
		 */
		public final void keyPressed(int keyCode){
			try{
				switch(getGameAction(keyCode)){
					case UP:
					case '2':
						// UP wraps around. At index 0 it moves to 0 + 7 - 1 = 6 ("Exit") on the
						// main menu and to 3 on the pause menu. On the map, UP moves to the next
						// level only if it has been reached.
						if(screen == 2){ menuIndex = menuIndex > 0 ? menuIndex-1 : menuIndex+mainMenuItems.length-1; }
						else if(screen == 3) { menuIndex = menuIndex > 0 ? menuIndex-1 : menuIndex+pauseMenuItems.length-1; }
						else if(screen == 20 && levelIndex < highScores.levelReached) { levelIndex += 1; }
						break;
					case DOWN:
					case '8':
						// DOWN wraps from the last item back to 0. On the map it steps back one
						// level and stops at 0.
						if(screen == 2) { menuIndex = menuIndex < mainMenuItems.length-1 ? menuIndex+1 : 0; }
						else if(screen == 3) { menuIndex = menuIndex < pauseMenuItems.length-1 ? menuIndex+1 : 0; }
						else if(screen == 20 && levelIndex > 0) { levelIndex -= 1; }
						break;
					case FIRE:
					case '5':
						activateSelection();
						break;
					default:
						// Setting waitTicks to 1 starts the scoreboard's countdown. Step 2 makes
						// the timer call its tick, which shows a wait message and connects on the
						// tenth tick.
						if((keyCode == -6) && screen == 14) {
							try{
								scoreboard.waitTicks = 1;
								tickTask.step = 2;
								display.setCurrent(scoreboard);
							}catch(Exception g){}
						}
						else if(keyCode == -7 && screen == 14) { screen = 2; }
						else if(keyCode == -6 && screen == 24) { submitForm.submitOnline = true; display.setCurrent(submitForm); }
						else if(keyCode == -7 && screen == 24) {
							// The "No" path saves locally only if totalScore beats at least one
							// stored score. For example, with scores 900, 700, 500, 300 and 100
							// and a total of 250, the last check fails, so the form opens. With a
							// total of 100, every check holds and the menu returns.
							if(highScores.scores[0] >= gameCanvas.totalScore && highScores.scores[1] >= gameCanvas.totalScore && highScores.scores[2] >= gameCanvas.totalScore && highScores.scores[3] >= gameCanvas.totalScore && highScores.scores[4] >= gameCanvas.totalScore)
								screen = 2;
							else { submitForm.submitOnline = false; display.setCurrent(submitForm); }
						}
						else if(keyCode == -6) activateSelection();
				}
			}catch(Exception ex){}
		}

		/**
		 * FIRE, or key code -6 outside screens 14 and 24, advances the screen flow. Screens not
		 * listed here, such as 14 and 24, ignore it.
		 */
		private void activateSelection(){
			switch(screen){
				case 1: try{music.stop();}catch (Exception e){}screen = 2; break;
				// For example, "Global Scorecard" at index 4 opens screen 14, and "Exit" at index
				// 6 opens screen 16.
				case 2: screen = menuIndex + 10; break;
				case 3: screen = menuIndex + 30; break;
				case 10: menuIndex = 0; screen = 20; break;
				// totalScore is cleared only when leaving the map. Completed levels skip the map
				// and go straight to screen 21, so totalScore keeps adding up across consecutive
				// levels.
				case 20: gameCanvas.totalScore = 0;screen = 21; break;
				// resetGame runs before step switches to 1, so the first updateGame sees fresh
				// state and the background images for the chosen levelIndex.
				case 21: gameCanvas.resetGame();gameCanvas.returnToGame=false; tickTask.step = 1; display.setCurrent(gameCanvas); break;
				case 11: screen=2;break;
				case 15: screen=2;break;
				case 13: screen=2; break;
			}
		}

		/**
		 * All images load in one try block. The first failure skips every later load silently, and
		 * those image fields stay null.
		 */
		MenuCanvas(){
			try{
				logoImage = Image.createImage("/fuguLogo.gif");
				introImage = Image.createImage("/intro.png");
				menuBgImage = Image.createImage("/menubg.png");
				titleImage = Image.createImage("/title.png");
				pressImage = Image.createImage("/pess.png");
				mapImage = Image.createImage("/map.png");
				flagImage = Image.createImage("/flag.png");
				mapBgImage = Image.createImage("/mapBg.png");
				map1Image = Image.createImage("/map1.png");
				map2Image = Image.createImage("/map2.png");
				map3Image = Image.createImage("/map3.png");
				map4Image = Image.createImage("/map4.png");
			}catch(Exception d){}
		}

		/**
		 * Called from the timer thread on step 0. repaint only queues a paint, and paint later
		 * runs on the UI thread.
		 */
		final void requestRepaint(){repaint();}
	}

	/**
	 * Sends one score over HTTP. prepare fills the details and adds OK. OK sets waitTicks to 1 and
	 * shows a wait line, tick counts up, and on the tenth tick submitScore connects. Success
	 * returns to the menu, and failure offers "Try Again".
	 */
	final class ScoreSubmitForm extends Form implements CommandListener {
		private Command okCommand = new Command("OK",Command.SCREEN,1);
		private Command retryCommand = new Command("Try Again",Command.SCREEN,1);
		private Command cancelCommand = new Command("Cancel",Command.CANCEL,1);
		private String playerName;
		private int score;
		/**
		 * Only the first OK or Try Again press after prepare, a failure or a cancel starts a
		 * submission. Later presses raise the count but do nothing.
		 */
		private int attempts;

		/**
		 * 0 means idle. From 1 it counts up once per tick, and the request is sent at exactly 10.
		 */
		public int waitTicks;

		/**
		 * Starting from 1, nine ticks, about 540 ms at 60 ms per tick, bring waitTicks to 10 and
		 * trigger the request. After that the count keeps rising past 10, so the request is not
		 * repeated until a press sets it back to 1.
		 */
		final void tick(){
			if(waitTicks > 0) waitTicks++;
			if(waitTicks == 10) submitScore();
		}

		ScoreSubmitForm(){
			super("Submit Points");
			this.addCommand(cancelCommand);
			this.setCommandListener(this);
		}

		/**
		 * Runs on the timer thread, so no other tick runs while the connection blocks. Every
		 * response code leads to the same success path.
		 */
		private void submitScore(){
			try{
				// Spaces in the name become underscores before encoding. Email and country come
				// from the entry form's last OK.
				String url = "http://www.reefsoft.example/backend/scoresubmission.asp?game=SharkAttack&name="+urlEncode(playerName.replace(' ','_'))+"&score="+score+"&series=N60" + "&email=" + urlEncode(submitForm.email) + "&country=" + urlEncode(submitForm.country);
				HttpConnection c = (HttpConnection)Connector.open(url);
				// Reading the response code is what makes the GET request take place. Its value is
				// not used.
				c.getResponseCode();
				while(this.size() > 0) this.delete(this.size()-1);
				this.removeCommand(okCommand);
				this.removeCommand(retryCommand);
				menuCanvas.screen = 2;
				tickTask.step = 0;
				display.setCurrent(menuCanvas);
			}catch(Exception e){
				// On failure, OK is swapped for "Try Again" and the form is cleared to a single
				// "Connection Failed" line. attempts is reset to 0 so that the next press counts
				// as a first attempt.
				e.printStackTrace();
				this.removeCommand(okCommand);
				this.addCommand(retryCommand);
				while(this.size() >= 1) this.delete(this.size()-1);
				attempts = 0;
				this.append("Connection Failed\n");
				return;
			}
		}

		// a query value as UTF-8 with every byte but letters, digits and -_.~ percent-encoded
		private String urlEncode(String value) throws IOException {
			byte[] bytes = value.getBytes("UTF-8");
			StringBuffer encoded = new StringBuffer();
			for(int i = 0; i < bytes.length; i++){
				// Masking with 0xff turns a signed byte into 0 to 255, so UTF-8 bytes above 127
				// encode correctly rather than as negative numbers.
				int b = bytes[i] & 0xff;
				// indexOf takes the byte as a character code, so a byte of 128 or more never
				// matches. Adding 0x100 forces at least two hex digits: byte 10 gives "10a", which
				// becomes "0a" and then "%0A", and a multi-byte character such as é becomes
				// "%C3%A9".
				if((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.~".indexOf(b) >= 0) encoded.append((char)b);
				else encoded.append('%').append(Integer.toHexString(0x100 + b).substring(1).toUpperCase());
			}
			return encoded.toString();
		}

		/**
		 * Cancel clears all items and both extra commands and resets attempts, so a later prepare
		 * starts from an empty form with only Cancel attached.
		 */
		public final void commandAction(Command c, Displayable d){
			if(c == cancelCommand){
				while(this.size()>0) this.delete(this.size()-1);
				this.removeCommand(okCommand);
				this.removeCommand(retryCommand);
				attempts = 0;
				menuCanvas.screen = 2;
				tickTask.step = 0;
				display.setCurrent(menuCanvas);
				return;
			}
			else if(c == okCommand){
				// attempts is cleared only by prepare, cancel or failure, so repeated OK presses
				// while waiting are ignored.
				attempts++;
				if(attempts == 1){
					waitTicks = 1;
					this.append("Submiting your score please wait...");
				}
			}
			else if(c == retryCommand){
				attempts++;
				if(attempts == 1){
					// Keeps item 0, which after a failure is the "Connection Failed" line, and
					// appends the wait line under it.
					waitTicks = 1;
					while(this.size() > 1) this.delete(this.size()-1);
					this.append("Submiting your score please wait...");
				}
			}
		}

		/**
		 * Must be called before the form is shown. It appends to whatever items are present, so
		 * the form relies on cancel, success or failure having cleared it beforehand.
		 */
		final void prepare(int s, String p){
			score = s;
			waitTicks = 0;
			attempts = 0;
			playerName = p;
			// Reads email and country from the entry form, so that form's OK must have stored them
			// first.
			this.append("Name: "+p+"\nEmail: "+submitForm.email+"\nContrystr: "+submitForm.country+"\nScore: "+score+"\n");
			this.addCommand(okCommand);
		}
	}

	/**
	 * Collects a name, email and country. It inserts the score into the five-place table and
	 * stores the details as one string, then either hands off to online submission or returns to
	 * the menu, depending on submitOnline.
	 */
	final class ScoreEntryForm extends Form implements CommandListener
	{
		private Command okCommand, cancelCommand;
		private TextField nameField, emailField, countryField;

		String email, country;
		String playerName;
		int score;
		boolean submitOnline;

		/**
		 * Working copies for parsing "name::email::country::". Each field that ends in "::" goes
		 * into the next slot.
		 */
		private String savedRecord;
		private String savedParts[] = new String[4];

		ScoreEntryForm(){
			super("Submit your score");
			okCommand = new Command("OK", Command.SCREEN, 1);
			cancelCommand = new Command("Cancel", Command.CANCEL, 1);
			nameField = new TextField("Your name:", "", 15, TextField.ANY);
			emailField = new TextField("Email:", "", 30, TextField.ANY);
			countryField = new TextField("Country:", "", 15, TextField.ANY);

			// Prefills the fields once, when the form is built at startup, from details saved by
			// an earlier OK. For example, "n::e::c::" yields n, e and c in slots 0 to 2.
			if((highScores.playerDetails != null)&&(highScores.playerDetails != ""))
			{
				int counter = 0;
				this.savedRecord = highScores.playerDetails;
				// Each pass takes the text before the next "::" and drops it along with the
				// separator. Text after the last "::" is ignored.
				while((savedRecord.indexOf("::") != -1))
			{
				this.savedParts[counter] = savedRecord.substring(0, savedRecord.indexOf("::"));
				savedRecord = savedRecord.substring(savedRecord.indexOf("::") + 2);
				counter++;
			}
			nameField.setString(savedParts[0]);
			emailField.setString(savedParts[1]);
			this.email = savedParts[1];
			countryField.setString(savedParts[2]);
			this.country = savedParts[2];
			}
			this.addCommand(okCommand);
			this.addCommand(cancelCommand);
			this.append(nameField);
			this.append(emailField);
			this.append(countryField);
			this.setCommandListener(this);
		}

		/**
		 * Finds the first place i whose score is strictly below totalScore, so a tie goes below
		 * the existing entry. If no place qualifies, the table is unchanged.
		 */
		private void insertScore()
		{
			for(int i = 0; i < highScores.scores.length; i++)
			{
				if(highScores.scores[i] < gameCanvas.totalScore)
				{
					// rotate the lower entries down one place, then put the new score at i
					for(int j = i; j < highScores.scores.length-1; j++)
				{
					// For example, with scores 900, 700, 500, 300 and 100 and a total of 600, i is
					// 2. The swaps give 900, 700, 100, 500, 300, and the write below yields 900,
					// 700, 600, 500, 300, dropping the 100.
					int tempScore = highScores.scores[j+1];
					String tempName = highScores.names[j+1];
					highScores.scores[j+1] = highScores.scores[i];
					highScores.names[j+1] = highScores.names[i];
					highScores.scores[i] = tempScore;
					highScores.names[i] = tempName;
				}
				// The new score takes place i, and the rotation above has moved the old entries at
				// i to n-2 down one place.
				highScores.scores[i] = gameCanvas.totalScore;
				highScores.names[i] = this.playerName;
				return;
				}
			}
		}

		/**
		 * OK stores the fields, updates the table and detail string, and calls highScores.save
		 * before branching. The online path inserts the score too, and when it does not qualify,
		 * insertScore does nothing.
		 */
		public final void commandAction(Command c, Displayable d)
		{
			if(c == okCommand)
			{
				// An empty name leaves the form open and changes nothing.
				if(this.nameField.getString().length() == 0) return;
				this.score = gameCanvas.totalScore;
				this.playerName = nameField.getString();
				this.email = emailField.getString();
				this.country = countryField.getString();
				insertScore();
				// Uses the same "::"-terminated format that the constructor parses.
				highScores.playerDetails = playerName + "::" + this.email + "::" + this.country + "::";
				highScores.save();
				if(submitOnline)
				{
					// Step 3 is set and prepare is called before the form is shown, so its tick
					// can count once OK is pressed.
					tickTask.step = 3;
					submitResultForm.prepare(this.score,this.playerName);
					display.setCurrent(submitResultForm);
				} else {
					// step is already 0 here, because GameCanvas set it before showing screen 24,
					// so menu repaints keep running.
					menuCanvas.screen = 2;
					display.setCurrent(menuCanvas);
				}
			}
			else if(c == cancelCommand)
			{
				menuCanvas.screen = 2;
				display.setCurrent(menuCanvas);
			}
		}
	}

	/**
	 * Fetches the online top ten. tick appends a wait message on waitTicks 1 and calls fetchScores
	 * on 10. On success, parseScores fills the form and adds Back. On failure, an alert is shown
	 * and the menu returns.
	 */
	final class GlobalScoreForm extends Form implements CommandListener{
		private Command backCommand;
		private Alert errorAlert;

		int waitTicks;
		/**
		 * 11 rows of name and score pairs, filled in order by parseScores. The extra row beyond
		 * the ten shown gives room for a trailing separator.
		 */
		private String[][] rows;
		private String response;

		GlobalScoreForm(){
			super("Global Scorecard");
			this.backCommand = new Command("Back", Command.BACK, 1);
			this.errorAlert = new Alert("Connection Error");
			this.errorAlert.setString("Couldn't retrieve data from the server.");
			this.errorAlert.setType(AlertType.ERROR);
			this.errorAlert.setTimeout(3000);
			this.setCommandListener(this);
		}

		/**
		 * The checks run before the increment. The wait line is appended on the tick where
		 * waitTicks is 1, and the fetch runs nine ticks later. A successful parse sets waitTicks
		 * to 0, which stops the counting.
		 */
		public final void tick()
		{
			if(waitTicks == 10) fetchScores();
			if(waitTicks == 1) this.append("Please wait while retrieving online scores...");
			if(waitTicks > 0) waitTicks++;
		}

		/**
		 * Runs on the timer thread and blocks every tick until the response has been read or has
		 * failed.
		 */
		private void fetchScores(){
			try {
				rows = new String[11][2];
				response = "";
				HttpConnection c = (HttpConnection)Connector.open("http://www.reefsoft.example/backend/globalhighscore.asp?game=SharkAttack&series=N60&top=10");
				InputStream is = c.openInputStream();

				c.getType();
				// getLength returns -1 when the length is unknown. That sends reading into the
				// byte-by-byte loop below.
				int datalen = (int)c.getLength();
				c.getResponseCode();

				// Each byte becomes one char, so a multi-byte UTF-8 character in a name becomes
				// several chars.
				if( datalen > 0 ){
					byte[] data = new byte[datalen];
					new DataInputStream(is).readFully( data );
					for(int i = 0; i < data.length; i++)
					{
						this.response = response + (char)data[i];
					}
				}else{
					int i=-1;
					while ((i=is.read()) != -1) response = response + (char)i;
				}
				parseScores();
			} catch (Exception e) {
				// Step 0 and screen 2 are set first, so the alert shown for 3 s falls back to the
				// main menu. Clearing the items leaves the form empty for the next visit.
				menuCanvas.screen = 2;
				tickTask.step = 0;
				display.setCurrent(errorAlert, menuCanvas);
				while(this.size() > 0) this.delete(this.size()-1);
				e.printStackTrace();
			}
		}

		/**
		 * The response is fields separated by "~~", alternating name and score. For example,
		 * "A~~120~~B~~95" gives rows[0] = {A, 120} and rows[1] = {B, 95}.
		 */
		private void parseScores()
		{
			try{
				// Removes the wait message. If that delete or the parsing throws, the outer catch
				// swallows it, and neither Back nor a reset of waitTicks happens.
				this.delete(0);
				int row = 0, item = 0;

				rows[row][item] = "";

				for(int i = 0; i < response.length(); i++)
				{
					// A field boundary moves to the score column, or from the score to the next
					// row's name. Each new slot starts as "" so the appends below never start from
					// null.
					if((response.charAt(i) == '~') && (response.charAt(i+1) == '~'))
					{
						if(item == 1){
							item = 0; row++;
						} else { item++; }
						rows[row][item] = "";
						// Skips the second tilde of the separator.
						i++;
					} else {
						rows[row][item] = rows[row][item] + response.charAt(i);
					}
				}

				try{
					while(this.size() > 0) this.delete(this.size()-1);
					this.append("Top 10 scores\n");
					for(int i = 0; i < 10; i++){
						// Rows never reached have a null name and are skipped. So is a row whose
						// name is empty and whose score is the text "null".
						if(rows[i][0] != null && (rows[i][0].length() != 0 || !"null".equals(rows[i][1])))
							this.append(""+(i+1)+". "+rows[i][0]+" - "+rows[i][1]+"\n");
					}
				}catch(Exception g){g.printStackTrace();}

				// Back appears only after a parse completes. Until then, the form has no command
				// and the user waits.
				this.addCommand(this.backCommand);
				waitTicks = 0;
			} catch (Exception ez) {}
		}

		/**
		 * Back clears the items and removes the command, so the next scoreboard visit rebuilds the
		 * form from empty.
		 */
		public final void commandAction(Command c, Displayable d)
		{
			if(c == backCommand)
			{
				menuCanvas.screen = 2;
				tickTask.step = 0;
				display.setCurrent(menuCanvas);
				while(this.size() > 0) this.delete(this.size()-1);
				this.removeCommand(backCommand);
			}
		}
	}

	/**
	 * All play state lives in fields. resetGame sets up a level, updateGame advances it one tick,
	 * and paint draws it. Keys only set moveDirection or the pause flags, or hand control to the
	 * menu.
	 */
	final class GameCanvas extends FullCanvas
	{
		Image splashA, splashB, gameOverImage, hudTop, hudMarker, hudBottom, bombIdle,bombFrame1,bombFrame2,bombFrame3,bombFrame4,fishFrame, fishHurtFrame,rockDownPart1,rockDownPart2,rockDownPart3,rockDownPart4,rockDownPart5,rockUpPart1,rockUpPart2,rockUpPart3,rockUpPart4,rockDown,rockUp,foreground,boatSpray1,boatSpray2,arrow1,arrow2,arrow3,coral1,coral2,coral3,boatMan1,boatMan2,boatMan3,boat,blood1,blood2,blood3,blood4,blood5,blood6,manHand1,manHand2,manDie1,manDie2,manLeg1,manLeg2,manLeg3,manBody,manBody1,manBody2,background,seaweed1,seaweed2,seaweed3,bgFish1,bgFish2,bgFish3,bleb1,bleb2,bleb3,bleb4,bleb5,fish1,fish2,fish3,sharkBody1,sharkBody2,sharkBody3,sharkHead1,sharkHead2,sharkHead3,sharkHead4,sharkHead5;
		/**
		 * dead is set when energy hits 0, and levelComplete when the progress marker arrives.
		 * biting blocks new bites until its animation ends. returnToGame marks a pause-menu exit
		 * that can be resumed.
		 */
		boolean levelComplete,paused,returnToGame,biting,dead,bloodVisible,fishHurt,bombReleased,bombExploded;

		/**
		 * Key ranges: energy goes from 0 to 50 and is also the energy bar's width in pixels.
		 * progressX runs from 168 down to 66. phase cycles from 0 to 29, and subFrame from 0 to 3.
		 * speed is 7 - sharkX / 28.
		 */
		int healthBonus,timeBonus,distance,totalScore,secondTicks,minutes,seconds,levelScore,progressX,bombStage,bombX,bombY,fishHurtTicks,fishX,fishY,boatMoving,
						bloodFrame,arrowX,arrowY,arrowType,boatX,boatY,phase,energy,speed,moveDirection,bgScroll,bgLayerPrev,bgLayerNext,sharkPose,
						subFrame,biteFrame,bleb1X,bleb2X,bleb3X,bleb1Y,bleb2Y,bleb3Y,sharkX,sharkY,hungerTicks;

		/**
		 * Three divers, five school fish and four corals, updated by index in updateGame.
		 */
		int[] enemyDir,enemyX,enemyY,enemyState,schoolX,schoolY,enemyHit,coralX,coralY,coralType;
		Random random = new Random();

		/**
		 * Restores per-level state, but leaves totalScore alone so that scores add up across
		 * levels. hungerTicks, secondTicks, subFrame, sharkPose and paused also keep their old
		 * values.
		 */
		public final void resetGame()
		{
			healthBonus=0;timeBonus=0;distance=0;bgScroll=0;bgLayerPrev=0;bgLayerNext=1;minutes=0;seconds=0;arrowType=0;phase=0;
			energy=50;biteFrame=0;biting=false;dead=false;levelComplete=false;bombReleased=false;bloodVisible=false;
			bombExploded=false;bloodFrame=0;sharkX=97;sharkY=129;boatX=200;boatY=25;bombX=234;bombY=32;
			// The shark starts at x 97, so speed is 7 - 97 / 28 = 7 - 3 = 4.
			bombStage=0;fishX=-86;fishY=122;levelScore=0;progressX=168;speed=7-sharkX/28;fishHurt=false;
			enemyX=new int[]{-90,-125,-50};enemyY=new int[]{97,175,134};enemyDir=new int[]{0,0,0};
			enemyState=new int[]{0,0,0};schoolX=new int[]{-57,-122,-212,-97,-298};schoolY=new int[]{62,92,122,152,182};enemyHit=new int[]{0,0,0};
			coralX=new int[]{-30,23,87,129};coralY=new int[]{153,161,152,156};coralType=new int[]{0,0,0,2};
			// Only the images for the chosen level are loaded. Level 2 loads rocks and the second
			// background, and images loaded for earlier levels stay assigned.
			try{
				switch(menuCanvas.levelIndex){
					case 0: background = Image.createImage("/gameBg1.png"); seaweed1 = Image.createImage("/seaweed1.png"); seaweed2 = Image.createImage("/seaweed2.png"); seaweed3 = Image.createImage("/seaweed3.png"); break;
					case 1: background = Image.createImage("/gameBg1.png");seaweed1 = Image.createImage("/seaweed1.png");seaweed2 = Image.createImage("/seaweed2.png");seaweed3 = Image.createImage("/seaweed3.png");break;
					case 2: background = Image.createImage("/gameBg2.png"); rockDown=Image.createImage("/rockDown.png");rockUp=Image.createImage("/rockUP.png");rockUpPart1=Image.createImage("/rockUP1.png");rockUpPart2=Image.createImage("/rockUP2.png");rockUpPart3=Image.createImage("/rockUP3.png");rockUpPart4=Image.createImage("/rockUP4.png");rockDownPart1=Image.createImage("/rockDown1.png");rockDownPart2=Image.createImage("/rockDown2.png");rockDownPart3=Image.createImage("/rockDown3.png");rockDownPart4=Image.createImage("/rockDown4.png");rockDownPart5=Image.createImage("/rockDown5.png"); break;
					case 3: background = Image.createImage("/gameBg1.png");seaweed1 = Image.createImage("/seaweed1.png");seaweed2 = Image.createImage("/seaweed2.png");seaweed3 = Image.createImage("/seaweed3.png");break;
				}
				}catch(Exception z){}
		}

		/**
		 * Draws one of two 176-px scenery layouts at base + bgScroll - xOffset. The next layer
		 * (offset 176) enters from the left while the previous one (offset 0) slides right. When
		 * bgScroll reaches 176, the next layer sits exactly where the previous one started, so
		 * swapping them leaves no jump.
		 */
		private void drawBackground(Graphics graphics, int index, int xOffset)
		{
			// Level 2 uses rock layouts, and paint draws them over the sprites rather than behind
			// them.
			if(menuCanvas.levelIndex != 2){
				switch(index){
					case 0:
						graphics.drawImage(bgFish2,87+this.bgScroll-xOffset,115,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(bgFish1,12+this.bgScroll-xOffset,135,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(bgFish2,30+this.bgScroll-xOffset,166,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(bgFish3,165+this.bgScroll-xOffset,150,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(bgFish1,154+this.bgScroll-xOffset,131,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(seaweed1,122+this.bgScroll-xOffset,157,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(seaweed2,57+this.bgScroll-xOffset,180,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(seaweed3,105+this.bgScroll-xOffset,181,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(seaweed3,145+this.bgScroll-xOffset,190,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(seaweed3,47+this.bgScroll-xOffset,176,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(seaweed3,23+this.bgScroll-xOffset,191,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(seaweed3,2+this.bgScroll-xOffset,184,Graphics.TOP|Graphics.LEFT);
					break;
					case 1:
						graphics.drawImage(bgFish1,53+this.bgScroll-xOffset,115,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(bgFish2,8+this.bgScroll-xOffset,132,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(bgFish2,74+this.bgScroll-xOffset,167,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(bgFish2,127+this.bgScroll-xOffset,126,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(bgFish3,162+this.bgScroll-xOffset,115,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(bgFish1,97+this.bgScroll-xOffset,180,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(seaweed1,18+this.bgScroll-xOffset,161,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(seaweed1,116+this.bgScroll-xOffset,166,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(seaweed2,70+this.bgScroll-xOffset,184,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(seaweed3,7+this.bgScroll-xOffset,190,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(seaweed3,54+this.bgScroll-xOffset,182,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(seaweed3,157+this.bgScroll-xOffset,189,Graphics.TOP|Graphics.LEFT);
					break;
				}
			}else{
				switch(index){
					case 0:
						graphics.drawImage(rockUp,0+this.bgScroll-xOffset,3,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(rockDown,0+this.bgScroll-xOffset,188,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(rockUpPart4,0+this.bgScroll-xOffset,16,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(rockUpPart3,108+this.bgScroll-xOffset,16,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(rockUpPart1,139+this.bgScroll-xOffset,16,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(rockDownPart5,1+this.bgScroll-xOffset,171,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(rockDownPart1,26+this.bgScroll-xOffset,134,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(rockDownPart2,122+this.bgScroll-xOffset,149,Graphics.TOP|Graphics.LEFT);
					break;
					case 1:
						graphics.drawImage(rockUp,0+this.bgScroll-xOffset,3,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(rockDown,0+this.bgScroll-xOffset,188,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(rockUpPart2,0+this.bgScroll-xOffset,16,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(rockUpPart3,60+this.bgScroll-xOffset,16,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(rockUpPart2,73+this.bgScroll-xOffset,16,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(rockUpPart1,139+this.bgScroll-xOffset,16,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(rockDownPart4,0+this.bgScroll-xOffset,158,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(rockDownPart5,51+this.bgScroll-xOffset,171,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(rockDownPart2,74+this.bgScroll-xOffset,149,Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(rockDownPart3,116+this.bgScroll-xOffset,143,Graphics.TOP|Graphics.LEFT);
					break;
				}
			}
		}

		/**
		 * index is sharkPose, from 0 to 3, and picks the body and head images. While biting,
		 * biteFrame from 0 to 3 replaces the head, and its later frames shift the sprites 6 px. At
		 * 25 energy or less, a blood overlay is also drawn.
		 */
		private void drawShark(Graphics graphics, int index, int localX, int localY)
		{
			switch(index)
			{
				case 0:
					if(this.biting)
					{
						switch(this.biteFrame)
						{
							case 0:
								graphics.drawImage(this.sharkHead1, localX, localY, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(this.sharkBody1, localX+14, localY-13, Graphics.TOP|Graphics.LEFT);
								if(this.energy <= 25)
									graphics.drawImage(blood5, this.sharkX+15, this.sharkY-2, Graphics.TOP|Graphics.LEFT);
							break;
							case 1:
								graphics.drawImage(this.sharkHead4, localX, localY, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(this.sharkBody1, localX+14, localY-13, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(blood1, localX-1, localY-4, Graphics.TOP|Graphics.LEFT);
								if(this.energy <= 25)
									graphics.drawImage(blood5, this.sharkX+15, this.sharkY-2, Graphics.TOP|Graphics.LEFT);
							break;
							case 2:
								graphics.drawImage(this.sharkHead5, localX+6, localY, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(this.sharkBody1, localX+20, localY-13, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(bleb4, localX+13, localY+6, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(this.blood2, localX+13, localY+3, Graphics.TOP|Graphics.LEFT);
								if(this.energy <= 25)
									graphics.drawImage(blood5, this.sharkX+21, this.sharkY-2, Graphics.TOP|Graphics.LEFT);
							break;
							case 3:
								graphics.drawImage(this.sharkHead5, localX+6, localY, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(this.sharkBody1, localX+20, localY-13, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(bleb5, localX+13, localY+1, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(this.blood2, localX+13, localY+3, Graphics.TOP|Graphics.LEFT);
								if(this.energy <= 25)
									graphics.drawImage(blood5, this.sharkX+21, this.sharkY-2, Graphics.TOP|Graphics.LEFT);
							break;
						}
					}
					else
					{
						graphics.drawImage(this.sharkHead1, localX, localY, Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(this.sharkBody1, localX+14, localY-13, Graphics.TOP|Graphics.LEFT);
						if(this.energy <= 25)
							graphics.drawImage(blood5, this.sharkX+21, this.sharkY-2, Graphics.TOP|Graphics.LEFT);
					}
				break;
				case 1:
					if(this.biting)
					{
						switch(this.biteFrame)
						{
							case 0:
								graphics.drawImage(this.sharkHead2, localX, localY-1, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(this.sharkBody2, localX+14, localY-13, Graphics.TOP|Graphics.LEFT);
								if(this.energy <= 25)
									graphics.drawImage(blood6, this.sharkX+15, this.sharkY-2, Graphics.TOP|Graphics.LEFT);
							break;
							case 1:
								graphics.drawImage(this.sharkHead4, localX-2, localY, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(this.sharkBody2, localX+14, localY-13, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(blood1, localX-3, localY-4, Graphics.TOP|Graphics.LEFT);
								if(this.energy <= 25)
									graphics.drawImage(blood6, this.sharkX+15, this.sharkY-2, Graphics.TOP|Graphics.LEFT);
							break;
							case 2:
								graphics.drawImage(this.sharkHead5, localX+6, localY, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(this.sharkBody2, localX+20, localY-13, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(bleb4, localX+13, localY+6, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(this.blood2, localX+11, localY+3, Graphics.TOP|Graphics.LEFT);
								if(this.energy <= 25)
									graphics.drawImage(blood6, this.sharkX+21, this.sharkY-2, Graphics.TOP|Graphics.LEFT);
							break;
							case 3:
								graphics.drawImage(this.sharkHead5, localX+6, localY, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(this.sharkBody2, localX+20, localY-13, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(bleb5, localX+13, localY+1, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(this.blood2, localX+11, localY+3, Graphics.TOP|Graphics.LEFT);
								if(this.energy <= 25)
									graphics.drawImage(blood6, this.sharkX+21, this.sharkY-2, Graphics.TOP|Graphics.LEFT);
							break;
						}
					}
					else
					{
						graphics.drawImage(this.sharkHead2, localX, localY-1, Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(this.sharkBody2, localX+14, localY-13, Graphics.TOP|Graphics.LEFT);
						if(this.energy <= 25)
							graphics.drawImage(blood6, this.sharkX+15, this.sharkY-2, Graphics.TOP|Graphics.LEFT);
					}
				break;
				case 2:
					if(this.biting)
					{
						switch(this.biteFrame)
						{
							case 0:
								graphics.drawImage(this.sharkBody3, localX+14, localY-13, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(this.sharkHead3, localX-2, localY, Graphics.TOP|Graphics.LEFT);
								if(this.energy <= 25)
									graphics.drawImage(blood5, this.sharkX+15, this.sharkY-2, Graphics.TOP|Graphics.LEFT);
							break;
							case 1:
								graphics.drawImage(this.sharkBody3, localX+14, localY-13, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(this.sharkHead4, localX-2, localY, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(blood1, localX-3, localY-4, Graphics.TOP|Graphics.LEFT);
								if(this.energy <= 25)
									graphics.drawImage(blood5, this.sharkX+15, this.sharkY-2, Graphics.TOP|Graphics.LEFT);
							break;
							case 2:
								graphics.drawImage(this.sharkBody3, localX+20, localY-13, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(this.sharkHead5, localX+6, localY, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(bleb4, localX+13, localY+6, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(this.blood2, localX+11, localY+3, Graphics.TOP|Graphics.LEFT);
								if(this.energy <= 25)
									graphics.drawImage(blood5, this.sharkX+21, this.sharkY-2, Graphics.TOP|Graphics.LEFT);
							break;
							case 3:
								graphics.drawImage(this.sharkBody3, localX+20, localY-13, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(this.sharkHead5, localX+6, localY, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(bleb5, localX+13, localY+1, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(this.blood2, localX+11, localY+3, Graphics.TOP|Graphics.LEFT);
								if(this.energy <= 25)
									graphics.drawImage(blood5, this.sharkX+21, this.sharkY-2, Graphics.TOP|Graphics.LEFT);
							break;
						}
					}
					else
					{
						graphics.drawImage(this.sharkBody3, localX+14, localY-13, Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(this.sharkHead3, localX-2, localY, Graphics.TOP|Graphics.LEFT);
						if(this.energy <= 25)
							graphics.drawImage(blood5, this.sharkX+15, this.sharkY-2, Graphics.TOP|Graphics.LEFT);
					}
				break;
				case 3:
					if(this.biting)
					{
						switch(this.biteFrame)
						{
							case 0:
								graphics.drawImage(this.sharkHead2, localX-1, localY-1, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(this.sharkBody2, localX+14, localY-13, Graphics.TOP|Graphics.LEFT);
								if(this.energy <= 25)
									graphics.drawImage(blood6, this.sharkX+15, this.sharkY-2, Graphics.TOP|Graphics.LEFT);
							break;
							case 1:
								graphics.drawImage(this.sharkHead4, localX-2, localY, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(this.sharkBody2, localX+14, localY-13, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(blood1, localX-3, localY-4, Graphics.TOP|Graphics.LEFT);
								if(this.energy <= 25)
									graphics.drawImage(blood6, this.sharkX+15, this.sharkY-2, Graphics.TOP|Graphics.LEFT);
							break;
							case 2:
								graphics.drawImage(this.sharkHead5, localX+6, localY, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(this.sharkBody2, localX+20, localY-13, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(bleb4, localX+13, localY+6, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(this.blood2, localX+11, localY+3, Graphics.TOP|Graphics.LEFT);
								if(this.energy <= 25)
									graphics.drawImage(blood6, this.sharkX+21, this.sharkY-2, Graphics.TOP|Graphics.LEFT);
							break;
							case 3:
								graphics.drawImage(this.sharkHead5, localX+6, localY, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(this.sharkBody2, localX+20, localY-13, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(bleb5, localX+13, localY+1, Graphics.TOP|Graphics.LEFT);
								graphics.drawImage(this.blood2, localX+11, localY+3, Graphics.TOP|Graphics.LEFT);
								if(this.energy <= 25)
									graphics.drawImage(blood6, this.sharkX+21, this.sharkY-2, Graphics.TOP|Graphics.LEFT);
							break;
						}
					}
					else
					{
						graphics.drawImage(this.sharkHead2, localX-1, localY-1, Graphics.TOP|Graphics.LEFT);
						graphics.drawImage(this.sharkBody2, localX+14, localY-13, Graphics.TOP|Graphics.LEFT);
						if(this.energy <= 25)
							graphics.drawImage(blood6, this.sharkX+15, this.sharkY-2, Graphics.TOP|Graphics.LEFT);
					}
				break;
			}
			// bloodFrame runs from 0 to 3 while bloodVisible is set, so the two wound images
			// alternate twice before it clears.
			if(this.bloodVisible)
				if((this.bloodFrame % 2)==0)
					graphics.drawImage(this.blood3, this.sharkX+28, this.sharkY-5, Graphics.TOP|Graphics.LEFT);
				else
					graphics.drawImage(this.blood4, this.sharkX+28, this.sharkY-5, Graphics.TOP|Graphics.LEFT);
			// sharkY is never below 40, so the splash shows only in the top 6 px of the shark's
			// range, 40 to 45.
			if(this.sharkY <= 45 && menuCanvas.levelIndex != 2){
				// Draw the splash of water after surfacing
				if((index % 2) == 0)
					graphics.drawImage(this.splashA, this.sharkX+28, 29, Graphics.TOP|Graphics.LEFT);
				else
					graphics.drawImage(this.splashB, this.sharkX+28, 31, Graphics.TOP|Graphics.LEFT);
			}
		}

		/**
		 * index is enemyState. States 0 to 3 are swimming frames, 5 and 6 are bitten frames, and 8
		 * is dying. handsIndex is enemyHit, and 1 draws the other arm pose after the diver has
		 * struck the shark.
		 */
		private void drawDiver(Graphics graphics, int index, int localX, int localY, int handsIndex){
			switch(index){
				case 0:
					graphics.drawImage(this.manBody, localX, localY, Graphics.TOP|Graphics.LEFT);
					graphics.drawImage(this.manLeg1,localX+13,localY+1, Graphics.TOP|Graphics.LEFT);
					if(handsIndex==0) graphics.drawImage(this.manHand1,localX+2,localY+3,Graphics.TOP|Graphics.LEFT);
					else graphics.drawImage(this.manHand2,localX-7,localY+3,Graphics.TOP|Graphics.LEFT);
				break;
				case 1:
					graphics.drawImage(this.manBody, localX, localY, Graphics.TOP|Graphics.LEFT);
					graphics.drawImage(this.manLeg2,localX+13,localY+2, Graphics.TOP|Graphics.LEFT);
					if(handsIndex==0) graphics.drawImage(this.manHand1,localX+2,localY+3,Graphics.TOP|Graphics.LEFT);
					else graphics.drawImage(this.manHand2,localX-7,localY+3,Graphics.TOP|Graphics.LEFT);
				break;
				case 2:
					graphics.drawImage(this.manBody, localX, localY, Graphics.TOP|Graphics.LEFT);
					graphics.drawImage(this.manLeg3,localX+12,localY+1, Graphics.TOP|Graphics.LEFT);
					graphics.drawImage(this.manHand1,localX+2,localY+3, Graphics.TOP|Graphics.LEFT);
					graphics.drawImage(bleb4,localX+3,localY-5,Graphics.TOP|Graphics.LEFT);
				break;
				case 3:
					graphics.drawImage(this.manBody, localX, localY, Graphics.TOP|Graphics.LEFT);
					graphics.drawImage(this.manLeg2,localX+13,localY+2, Graphics.TOP|Graphics.LEFT);
					graphics.drawImage(this.manHand1,localX+2,localY+3, Graphics.TOP|Graphics.LEFT);
					graphics.drawImage(bleb5,localX+3,localY-12, Graphics.TOP|Graphics.LEFT);
				break;
				// States 4 and 7 have no case, because updateGame wraps them back to 0 and 5 in
				// the same step that creates them.
				case 5:
					graphics.drawImage(this.manBody1, localX, localY, Graphics.TOP|Graphics.LEFT);
				break;
				case 6:
					graphics.drawImage(this.manBody2, localX, localY, Graphics.TOP|Graphics.LEFT);
				break;
				case 8://dying
					graphics.drawImage(this.manDie1,localX+2,localY+6, Graphics.TOP|Graphics.LEFT);
					graphics.drawImage(this.manDie2,localX+12,localY, Graphics.TOP|Graphics.LEFT);
				break;
			}
		}

		/**
		 * Tests the rectangle's corners, in the order top-right, bottom-right, top-left,
		 * bottom-left, against the mouth box x + 1 to 16, y + 3 to 13. A hit sets biting and
		 * returns true only if not already biting. For example, with the shark at (97, 129), the
		 * mouth covers 98 to 113 and 132 to 142, and a fish at (90, 135) of width 14 has its
		 * top-right corner (104, 135) inside.
		 */
		private boolean hitsShark(int x, int y, int width, int height)
		{
			if((x+width >= this.sharkX+1 && x+width <= this.sharkX+16) && (y >= this.sharkY+3 && y <= this.sharkY+13))
			{
				if(this.biting == false)
				{
					this.biting = true;
					return true;
				}
			}
			else if((x+width >= this.sharkX+1 && x+width <= this.sharkX+16) && (y+height >= this.sharkY+3 && y+height <= this.sharkY+13))
			{
				if(this.biting == false)
				{
					this.biting = true;
					return true;
				}
			}
			else if((x >= this.sharkX+1 && x <= this.sharkX+16) && (y >= this.sharkY+3 && y <= this.sharkY+13))
			{
				if(this.biting == false)
				{
					this.biting = true;
					return true;
				}
			}
			else if((x >= this.sharkX+1 && x <= this.sharkX+16) && (y+height >= this.sharkY+3 && y+height <= this.sharkY+13))
			{
				if(this.biting == false)
				{
					this.biting = true;
					return true;
				}
			}

			return false;
		}

		/**
		 * The same corner test against the body box x to x + 75, y to y + 15, with no side effect.
		 * Only corners are tested, so a rectangle that overlaps without putting a corner inside
		 * the box returns false.
		 */
		private boolean overlapsRect(int x, int y, int width, int height)
		{
			if((x+width >= this.sharkX && x+width <= this.sharkX+75) && (y >= sharkY && y <= sharkY+15))
				return true;
			else if((x+width >= this.sharkX && x+width <= this.sharkX+75) && (y+height >= sharkY && y+height <= sharkY+15))
				return true;
			else if((x >= this.sharkX && x <= this.sharkX+75) && (y >= sharkY && y <= sharkY+15))
				return true;
			else if((x >= this.sharkX && x <= this.sharkX+75) && (y+height >= sharkY && y+height <= sharkY+15))
				return true;

			return false;
		}

		/**
		 * Checks in priority order: the pause banner, then the level summary, then the game-over
		 * summary once the shark has sunk to 220, and otherwise the scene. The scene is drawn in
		 * layers, background, sprites, level hazards, then the HUD on top.
		 */
		public final void paint(Graphics graphics)
		{
			DirectUtils.getDirectGraphics(graphics);

			// Draws only the banner, and no scene this frame.
			if((this.paused))
			{
				graphics.setColor(92,133,177);
				graphics.fillRect(5,88,166,20);
				TextRenderer.drawStyledText(graphics,"pause",88,94,Graphics.TOP|Graphics.LEFT, 0,TextRenderer.menuStyle);
				return;
			}

			if(this.levelComplete)
			{
				graphics.drawImage(menuCanvas.menuBgImage, 0, 0, Graphics.TOP|Graphics.LEFT);
				switch(menuCanvas.levelIndex)
				{
					case 0:
						TextRenderer.drawStyledText(graphics, "White Sand Beach", 88, 30, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.menuStyle);
						break;
					case 1:
						TextRenderer.drawStyledText(graphics, "Coral Bay", 88, 30, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.menuStyle);
						break;
					case 2:
						TextRenderer.drawStyledText(graphics, "Sharks Cove", 88, 30, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.menuStyle);
						break;
					case 3:
						TextRenderer.drawStyledText(graphics, "North Shore", 88, 30, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.menuStyle);
						break;
				}
				TextRenderer.drawText(graphics, "Distance: "+this.distance, 88, 80, Graphics.TOP|Graphics.LEFT);
				TextRenderer.drawText(graphics, "Time Bonus: "+this.timeBonus, 88, 90, Graphics.TOP|Graphics.LEFT);
				TextRenderer.drawText(graphics, "Health Bonus: "+this.healthBonus, 88, 100, Graphics.TOP|Graphics.LEFT);
				TextRenderer.drawText(graphics, "Level Score: "+this.levelScore, 88, 120, Graphics.TOP|Graphics.LEFT);
				TextRenderer.drawText(graphics, "TOTAL  Score: "+this.totalScore, 88, 130, Graphics.TOP|Graphics.LEFT);
				return;
			}

			// While dead but still sinking, the normal scene keeps drawing. The summary appears
			// only once sharkY reaches 220.
			if(this.sharkY >= 220)
			{
				if(this.dead)
				{
					graphics.drawImage(menuCanvas.menuBgImage, 0, 0, Graphics.TOP|Graphics.LEFT);
					graphics.drawImage(gameOverImage, 88, 10, Graphics.TOP|Graphics.HCENTER);
					TextRenderer.drawText(graphics, "Distance: "+this.distance, 88, 120, Graphics.TOP|Graphics.LEFT);
					TextRenderer.drawText(graphics, "Time Bonus: 0", 88, 130, Graphics.TOP|Graphics.LEFT);
					TextRenderer.drawText(graphics, "Health Bonus: 0", 88, 140, Graphics.TOP|Graphics.LEFT);
					TextRenderer.drawText(graphics, "Level Score: "+this.levelScore, 88, 150, Graphics.TOP|Graphics.LEFT);
					TextRenderer.drawText(graphics, "TOTAL  Score: "+this.totalScore, 88, 170, Graphics.TOP|Graphics.LEFT);
					return;
				}
			}

			// In level 2 the background sits 16 px lower, and the rocks are drawn after the
			// sprites below so they cover them.
			if(menuCanvas.levelIndex != 2){
				graphics.drawImage(this.background,0,0,Graphics.TOP|Graphics.LEFT);
				drawBackground(graphics,bgLayerPrev,0);
				drawBackground(graphics,bgLayerNext,176);
			}else{
				graphics.drawImage(this.background,0,16,Graphics.TOP|Graphics.LEFT);
			}
			drawShark(graphics,sharkPose,sharkX,sharkY);
			drawDiver(graphics,enemyState[0],enemyX[0],enemyY[0],enemyHit[0]);
			drawDiver(graphics,enemyState[1],enemyX[1],enemyY[1],enemyHit[1]);
			drawDiver(graphics,enemyState[2],enemyX[2],enemyY[2],enemyHit[2]);
			graphics.drawImage(fish1,this.schoolX[0],this.schoolY[0],Graphics.TOP|Graphics.LEFT);
			graphics.drawImage(fish2,this.schoolX[1],this.schoolY[1],Graphics.TOP|Graphics.LEFT);
			graphics.drawImage(fish3,this.schoolX[2],this.schoolY[2],Graphics.TOP|Graphics.LEFT);
			graphics.drawImage(fish1,this.schoolX[3],this.schoolY[3],Graphics.TOP|Graphics.LEFT);
			graphics.drawImage(fish2,this.schoolX[4],this.schoolY[4],Graphics.TOP|Graphics.LEFT);
			graphics.drawImage(bleb1,-0+bleb1X,78+bleb1Y, Graphics.TOP|Graphics.LEFT);
			graphics.drawImage(bleb2,-35+bleb2X,165+bleb2Y, Graphics.TOP|Graphics.LEFT);
			graphics.drawImage(bleb3,-50+bleb3X, 112+bleb3Y, Graphics.TOP|Graphics.LEFT);

			if(menuCanvas.levelIndex == 2) {
				drawBackground(graphics,bgLayerPrev,0);
				drawBackground(graphics,bgLayerNext,176);
			}

			switch(menuCanvas.levelIndex)
			{
				case 1: // Coral Bay
					graphics.drawImage(boat, boatX, boatY, Graphics.TOP|Graphics.LEFT);
					if((subFrame % 2) == 0)
						graphics.drawImage(this.boatSpray1, boatX, boatY+11, Graphics.TOP|Graphics.LEFT);
					else
						graphics.drawImage(this.boatSpray2, boatX, boatY+11, Graphics.TOP|Graphics.LEFT);
					// Picks the boat man's pose with the same gaps updateGame uses to pick arrow
					// types. It uses boatMan2 when the shark is above y 100 and within 40 px right
					// of boatX + 55, boatMan1 when it is further right, and boatMan3 otherwise.
					if((this.sharkY < 100)&&((boatX+55)<sharkX))
					{
						if((boatX+55)<sharkX && ((sharkX-boatX-55)<40))
							graphics.drawImage(this.boatMan2, boatX+55, boatY-11, Graphics.TOP|Graphics.LEFT);
						else
							graphics.drawImage(this.boatMan1, boatX+55, boatY-11, Graphics.TOP|Graphics.LEFT);
					}
					else
					{
						graphics.drawImage(this.boatMan3, boatX+55, boatY-11, Graphics.TOP|Graphics.LEFT);
					}

					// arrowType 0 means no arrow in flight. Type 1 uses the arrow3 image, and type
					// 3 uses the arrow1 image.
					switch(this.arrowType)
					{
						case 0:
						break;
						case 1:
							graphics.drawImage(this.arrow3, this.arrowX, this.arrowY, Graphics.TOP|Graphics.LEFT);
						break;
						case 2:
							graphics.drawImage(this.arrow2, this.arrowX, this.arrowY, Graphics.TOP|Graphics.LEFT);
						break;
						case 3:
							graphics.drawImage(this.arrow1, this.arrowX, this.arrowY, Graphics.TOP|Graphics.LEFT);
						break;
					}

					// coralType from 0 to 2 picks the coral image. The same index selects the hit
					// box size in updateGame.
					for(int i = 0; i < 4; i++)
					{
						switch(this.coralType[i])
						{
							case 0:
								graphics.drawImage(coral1, this.coralX[i], this.coralY[i], Graphics.TOP|Graphics.LEFT);
							break;
							case 1:
								graphics.drawImage(coral2, this.coralX[i], this.coralY[i], Graphics.TOP|Graphics.LEFT);
							break;
							case 2:
								graphics.drawImage(coral3, this.coralX[i], this.coralY[i], Graphics.TOP|Graphics.LEFT);
							break;
						}
					}
				break;
				// Shark Cove has only the fish hazard, drawn in its hurt frame while fishHurt is
				// set.
				case 2: // Shark Cove
					if(this.fishHurt)
						graphics.drawImage(this.fishHurtFrame, this.fishX, this.fishY, Graphics.TOP|Graphics.LEFT);
					else
						graphics.drawImage(this.fishFrame, this.fishX, this.fishY, Graphics.TOP|Graphics.LEFT);
				break;
				case 3: // North Shore
					graphics.drawImage(boat, boatX, boatY, Graphics.TOP|Graphics.LEFT);
					if((subFrame % 2) == 0)
						graphics.drawImage(this.boatSpray1, boatX, boatY+11, Graphics.TOP|Graphics.LEFT);
					else
						graphics.drawImage(this.boatSpray2, boatX, boatY+11, Graphics.TOP|Graphics.LEFT);
					if((this.sharkY < 100)&&((boatX+55)<sharkX))
					{
						if((boatX+55)<sharkX && ((sharkX-boatX-55)<40))
							graphics.drawImage(this.boatMan2, boatX+55, boatY-11, Graphics.TOP|Graphics.LEFT);
						else
							graphics.drawImage(this.boatMan1, boatX+55, boatY-11, Graphics.TOP|Graphics.LEFT);
					}
					else
					{
						graphics.drawImage(this.boatMan3, boatX+55, boatY-11, Graphics.TOP|Graphics.LEFT);
					}

					switch(this.arrowType)
					{
						case 0:
						break;
						case 1:
							graphics.drawImage(this.arrow3, this.arrowX, this.arrowY, Graphics.TOP|Graphics.LEFT);
						break;
						case 2:
							graphics.drawImage(this.arrow2, this.arrowX, this.arrowY, Graphics.TOP|Graphics.LEFT);
						break;
						case 3:
							graphics.drawImage(this.arrow1, this.arrowX, this.arrowY, Graphics.TOP|Graphics.LEFT);
						break;
					}

					for(int i = 0; i < 4; i++)
					{
						switch(this.coralType[i])
						{
							case 0:
								graphics.drawImage(coral1, this.coralX[i], this.coralY[i], Graphics.TOP|Graphics.LEFT);
							break;
							case 1:
								graphics.drawImage(coral2, this.coralX[i], this.coralY[i], Graphics.TOP|Graphics.LEFT);
							break;
							case 2:
								graphics.drawImage(coral3, this.coralX[i], this.coralY[i], Graphics.TOP|Graphics.LEFT);
							break;
						}
					}

					if(this.fishHurt)
						graphics.drawImage(this.fishHurtFrame, this.fishX, this.fishY, Graphics.TOP|Graphics.LEFT);
					else
						graphics.drawImage(this.fishFrame, this.fishX, this.fishY, Graphics.TOP|Graphics.LEFT);

					// Stage 0 is the bomb itself, and stages 1 to 4 are explosion frames. Their
					// offsets shift each larger frame up and left around the bomb's position.
					switch(bombStage)
					{
						case 0:
							graphics.drawImage(bombIdle, bombX, bombY, Graphics.TOP|Graphics.LEFT);
						break;
						case 1:
							graphics.drawImage(bombFrame1, bombX-4, bombY-5, Graphics.TOP|Graphics.LEFT);
						break;
						case 2:
							graphics.drawImage(this.bombFrame2, bombX-10, bombY-11, Graphics.TOP|Graphics.LEFT);
						break;
						case 3:
							graphics.drawImage(bombFrame3, bombX-10, bombY-18, Graphics.TOP|Graphics.LEFT);
						break;
						case 4:
							graphics.drawImage(bombFrame4, bombX-3, bombY-15, Graphics.TOP|Graphics.LEFT);
						break;
					}
				break;
			}

			// The HUD is drawn last so it covers the scene. The energy fill is energy pixels wide
			// inside the 50-px frame, so 35 energy fills 35 px.
			graphics.drawImage(this.foreground, 0, 38, Graphics.TOP|Graphics.LEFT);
			graphics.drawImage(this.hudBottom, 0, 189, Graphics.TOP|Graphics.LEFT);
			graphics.drawImage(this.hudTop, 0, 0, Graphics.TOP|Graphics.LEFT);
			graphics.drawImage(this.hudMarker, this.progressX, 1, Graphics.TOP|Graphics.LEFT);
			graphics.setColor(255,0,19);
			graphics.fillRect(4,199,this.energy,6);
			graphics.setColor(255,255,255);
			graphics.drawRect(4,199,50,6);
			TextRenderer.drawText(graphics, "energy", 30, 192, Graphics.TOP|Graphics.LEFT);
			TextRenderer.drawText(graphics, "Time", 86, 192, Graphics.TOP|Graphics.LEFT);
			TextRenderer.drawText(graphics, "score", 146, 192, Graphics.TOP|Graphics.LEFT);
			TextRenderer.drawText(graphics, "distance", 30, 4, Graphics.TOP|Graphics.LEFT);
			// Minutes and seconds are drawn without padding, so 1 minute 5 seconds shows as "1:5".
			TextRenderer.drawText(graphics, this.minutes+":"+this.seconds, 86, 200, Graphics.TOP|Graphics.LEFT);
			TextRenderer.drawText(graphics, ""+this.levelScore, 146, 200, Graphics.TOP|Graphics.LEFT);
		}

		/**
		 * A direction key sets moveDirection (1 up, 2 down, 3 right, 4 left) and returns at once.
		 * FIRE either advances past a finished level or a sunk shark, or does nothing. The raw key
		 * code checks below run only for keys that did not return early.
		 */
		public final void keyPressed(int keyCode)
		{
			switch(getGameAction(keyCode))
			{
				case UP:
				case '2':
					this.moveDirection=1;
					return;
				case DOWN:
				case '8':
					this.moveDirection=2;
					return;
				case LEFT:
				case '4':
					this.moveDirection=4;
					return;
				case RIGHT:
				case '6':
					this.moveDirection=3;
					return;
				case FIRE:
				case '5':
					// After levels 0 to 2, the next level's intro is shown, and levelReached is
					// raised and saved so the map can select it. After level 3, the submit prompt
					// follows.
					if(this.levelComplete)
						if(menuCanvas.levelIndex < 3)
						{
							try{music.stop();}catch(Exception e_){};
							menuCanvas.levelIndex++;
							highScores.levelReached = menuCanvas.levelIndex;
							highScores.save();
							menuCanvas.screen = 21;
							tickTask.step = 0;
							display.setCurrent(menuCanvas);
						}
						else
						{
							try{music.stop();}catch(Exception e_){};
							menuCanvas.menuIndex = 0;
							// Undoes the "Continue Game" label set when the game was paused, since
							// no game remains to continue.
							menuCanvas.mainMenuItems[0] = "Start Game";
							highScores.levelReached = menuCanvas.levelIndex;
							menuCanvas.screen = 24;
							tickTask.step = 0;
							display.setCurrent(menuCanvas);
						}
					else if((this.sharkY>=220)&&(this.dead))
					{
						try{music.stop();}catch(Exception e_){};
						menuCanvas.menuIndex = 0;
						menuCanvas.mainMenuItems[0] = "Start Game";
						menuCanvas.screen = 24;
						tickTask.step = 0;
						display.setCurrent(menuCanvas);
					}
				break;
			}

			// Step 0 stops updateGame. returnToGame lets "Continue Game" resume through screens 30
			// and 10 without calling resetGame.
			if(keyCode == -6)
			{
				try{music.stop();}catch(Exception e_){};
				this.returnToGame = true;
				menuCanvas.menuIndex = 0;
				menuCanvas.mainMenuItems[0] = "Continue Game";
				menuCanvas.screen = 3;
				tickTask.step = 0;
				display.setCurrent(menuCanvas);
				return;
			}
			// Toggles pause in place. updateGame skips every update while paused but still calls
			// repaint, so the banner appears.
			if(keyCode == -7)
			{
				try{music.stop();}catch(Exception e_){};
				if(this.paused)this.paused = false;
				else this.paused = true;
				repaint();
			}
		}

		/**
		 * Any direction key release sets moveDirection to 0. Releasing one key while holding
		 * another stops the shark until a key is pressed again.
		 */
		public final void keyReleased(int keyCode)
		{
			switch(getGameAction(keyCode))
			{
				case LEFT:
				case '4':
					this.moveDirection = 0;
					break;
				case RIGHT:
				case '6':
					this.moveDirection = 0;
					break;
				case UP:
				case '2':
					this.moveDirection = 0;
					break;
				case DOWN:
				case '8':
					this.moveDirection = 0;
					break;
			}
		}

		/**
		 * One game tick. While paused nothing changes. When dead, the shark only sinks. After
		 * levelComplete, only repaint runs. Otherwise, every update runs in a fixed order: clock,
		 * progress and scoring, death check, movement, level hazards, ambient objects, divers and
		 * fish, scroll, hunger, then animation counters.
		 */
		final void updateGame()
		{
				if(!this.paused)
				{
					if(this.dead)
					{
						// Sinks 3 px per tick until sharkY reaches 220. For example, from 130 that
						// takes 30 ticks, and then paint shows the game-over summary.
						if(this.sharkY<220)
							this.sharkY+=3;
					}
					else if(this.levelComplete==false)
					{
						// The sound setting is applied on every tick, so toggling it in the menu
						// takes effect when play resumes.
						if(menuCanvas.soundState==0){try{music.start();}catch(Exception e_){};}
						else{try{music.stop();}catch(Exception e_){};}

						// Ten ticks count as one game second, which is about 600 ms of real time
						// at 60 ms per tick.
						secondTicks++;
						if(secondTicks == 10)
						{
							if(this.seconds != 60)
								this.seconds++;
							else
							{
								this.minutes++;
								this.seconds = 0;
							}
							secondTicks = 0;
						}

						// The progress marker moves 1 px each time phase equals the level's value,
						// which happens once per 30-tick cycle. Going from 168 to 66 takes 102
						// cycles, or 3060 ticks, at every level. Only the phase value differs
						// between levels.
						switch(menuCanvas.levelIndex)
						{
							case 0:
								if(this.phase==18)
									progressX--;
								if(progressX <= 66)
								{
									if(this.levelComplete==false)
									{
										// Distance is always (168 - 66) * 10 = 1020 at completion.
										// For example, at 5:06 with 40 energy, the time bonus is
										// 500 - 300 - 6 = 194 and the health bonus is 400. It goes
										// below zero once 60 * minutes + seconds exceeds 500.
										this.distance = (168-progressX)*10;
										this.timeBonus = 500-this.minutes*60 - this.seconds*1;
										this.healthBonus = this.energy * 10;
										this.levelScore = this.levelScore + this.distance + this.timeBonus + this.healthBonus;
										this.totalScore += levelScore;
									}
									this.levelComplete = true;
									try{music.stop();}catch(Exception e_){};
								}
							break;
							case 1:
								if(this.phase==20)
									progressX--;
								if(progressX <= 66)
								{
									if(this.levelComplete==false)
									{
										this.distance = (168-progressX)*10;
										this.timeBonus = 500-this.minutes*60 - this.seconds*1;
										this.healthBonus = this.energy * 10;
										this.levelScore = this.levelScore + this.distance + this.timeBonus + this.healthBonus;
										this.totalScore += levelScore;
									}
									this.levelComplete = true;
									try{music.stop();}catch(Exception e_){};
								}
							break;
							case 2:
								if(this.phase==22)
									progressX--;
								if(progressX <= 66)
								{
									if(this.levelComplete==false)
									{
										this.distance = (168-progressX)*10;
										this.timeBonus = 500-this.minutes*60 - this.seconds*1;
										this.healthBonus = this.energy * 10;
										this.levelScore = this.levelScore + this.distance + this.timeBonus + this.healthBonus;
										this.totalScore += levelScore;
									}
									this.levelComplete = true;
									try{music.stop();}catch(Exception e_){};
								}
							break;
							case 3:
								if(this.phase==24)
									progressX--;
								if(progressX <= 66)
								{
									if(this.levelComplete==false)
									{
										this.distance = (168-progressX)*10;
										this.timeBonus = 500-this.minutes*60 - this.seconds*1;
										this.healthBonus = this.energy * 10;
										this.levelScore = this.levelScore + this.distance + this.timeBonus + this.healthBonus;
										this.totalScore += levelScore;
									}
									this.levelComplete = true;
									try{music.stop();}catch(Exception e_){};
								}
							break;
						}

						// A death scores only the distance covered so far, with no time or health
						// bonus. For example, a marker at 118 adds (168 - 118) * 10 = 500.
						if(this.energy==0)
						{
							if(this.dead==false)
							{
								this.distance = (168 - this.progressX) * 10;
								this.levelScore += this.distance;
								this.totalScore += this.levelScore;
							}
							this.dead = true;
							try{music.stop();}catch(Exception e_){};
						}

						// Moves 2 px per tick. y is clamped to 40 to 178 and x to 0 to 151, and
						// speed is recomputed on horizontal moves. At x 0 speed is 7, and at x 151
						// it is 7 - 5 = 2, so the further left the shark is, the faster the scene
						// scrolls.
						switch(this.moveDirection)
						{
							case 0:break;
							case 1:
								this.sharkY-=2;
							if(this.sharkY<40)
									this.sharkY=40;
							break;
							case 2:
								this.sharkY+=2;
							if(this.sharkY>178)
									this.sharkY=178;
							break;
							case 3:
								this.sharkX+=2;
							if(this.sharkX>151)
								this.sharkX=151;
							this.speed=7-this.sharkX/28;
							break;
							case 4:
								this.sharkX-=2;
							if(this.sharkX<0)
								this.sharkX=0;
							this.speed=7-this.sharkX/28;
							break;
						}

						// Level 0 has no case here and has no hazards beyond divers, fish and
						// hunger. Cases 1 and 3 share the coral and arrow logic, and level 3 adds
						// the fish and the bomb.
						switch(menuCanvas.levelIndex)
						{
						 	case 1:
							// Corals drift right at speed + 1 px per tick, which ranges from 3 to
							// 8.
							coralX[0] += (this.speed + 1);
							coralX[1] += (this.speed + 1);
							coralX[2] += (this.speed + 1);
							coralX[3] += (this.speed + 1);

							// A shot needs the shark above y 100 and right of boatX, no arrow in
							// flight, an even random number and phase 10. So there is at most one
							// chance per 30-tick cycle.
							if(this.sharkY<100 && this.boatX<=this.sharkX)
							{
								if(this.arrowType == 0)
								{
									if((random.nextInt()) % 2 == 0)
									{
										if(phase == 10)
										{
											// The arrow type follows the gap to the man at boatX +
											// 55. Type 1 falls straight down, type 2 is diagonal
											// within 40 px, and type 3 is flatter beyond that. For
											// example, with boatX 20 and sharkX 100, the gap is
											// 100 - 75 = 25, which gives type 2.
											if((this.boatX+55)>=this.sharkX)
											{
												arrowType = 1;
												this.arrowX = this.boatX+63;
											}
											else if(((this.boatX+55)<this.sharkX) && ((this.sharkX-this.boatX-55)<40))
											{
												arrowType = 2;
												this.arrowX = this.boatX+64;
											}
											else
											{
												arrowType = 3;
												this.arrowX = this.boatX+65;
											}
											this.arrowY = this.boatY + 2;
										}
									}
								}
							}

							// Type 1 moves 4 px down per tick, type 2 moves 4 right and 4 down,
							// and type 3 moves 8 right and 4 down. Leaving the screen clears the
							// arrow, and a hit clears it, shows blood and costs 5 energy.
							switch(this.arrowType)
							{
								case 0: break;
								case 1:
									this.arrowY += 4;
									if(this.arrowY>230)
										this.arrowType = 0;
									if(this.overlapsRect(this.arrowX, this.arrowY+1, 4, 19))
									{
										this.arrowType = 0;
										this.bloodVisible = true;
										this.energy-=5;
										if(this.energy<=0)
											this.energy=0;
									}
								break;
								case 2:
									this.arrowX += 4;
									this.arrowY += 4;
									if(this.arrowY>230 || this.arrowX>190)
										this.arrowType = 0;
									if(this.overlapsRect(this.arrowX+1, this.arrowY+1, 9, 16))
									{
										this.arrowType = 0;
										this.bloodVisible = true;
										this.energy-=5;
										if(this.energy<=0)
											this.energy=0;
									}
								break;
								case 3:
									this.arrowX += 8;
									this.arrowY += 4;
									if(this.arrowY>230 || this.arrowX>190)
										this.arrowType = 0;
									if(this.overlapsRect(this.arrowX+1, this.arrowY+1, 16, 9))
									{
										this.arrowType = 0;
										this.bloodVisible = true;
										this.energy-=5;
										if(this.energy<=0)
											this.energy=0;
									}
								break;
							}

							for(int i = 0; i < 4; i++)
							{
								switch(this.coralType[i])
								{
									case 0:
										if(this.overlapsRect(this.coralX[i], this.coralY[i],34,45))
										{
											this.energy -= 5;
											// Costs 5 energy for each tick of overlap and lifts
											// the shark to 25 px above the coral's top. For
											// example, coralY 153 sets sharkY to 128.
											this.sharkY = this.coralY[i]-25;
											if(this.energy<=0) {this.energy=0;break;}
										}
									break;
									case 1:
										if(this.overlapsRect(this.coralX[i], this.coralY[i],35,37))
										{
											this.energy -= 5;
											this.sharkY = this.coralY[i]-25;
											if(this.energy<=0) {this.energy=0;break;}
										}
									break;
									case 2:
										if(this.overlapsRect(this.coralX[i], this.coralY[i],48,46))
										{
											this.energy -= 5;
											this.sharkY = this.coralY[i]-25;
											if(this.energy<=0) {this.energy=0;break;}
										}
									break;
								}
							}
							// Respawns off screen left with a random type. The x position is -(k *
							// 50) - 42, with k up to 7, 8, 9 or 6 depending on the coral. For
							// coral 0 this gives -42 to -392, which spreads the four corals apart.
							if(coralX[0] > 190)
							{
								this.coralType[0] = Math.abs((random.nextInt() % 3));
								coralX[0] = ((-1)*(Math.abs(random.nextInt() % 8))*50) - 42;
							}
							if(coralX[1] > 190)
							{
								this.coralType[1] = Math.abs((random.nextInt() % 3));
								coralX[1] = ((-1)*(Math.abs(random.nextInt() % 9))*50) - 42;
							}
							if(coralX[2] > 190)
							{
								this.coralType[2] = Math.abs((random.nextInt() % 3));
								coralX[2] = ((-1)*(Math.abs(random.nextInt() % 10))*50) - 42;
							}
							if(coralX[3] > 190)
							{
								this.coralType[3] = Math.abs((random.nextInt() % 3));
								coralX[3] = ((-1)*(Math.abs(random.nextInt() % 7))*50) - 42;
							}

							// Once per 30-tick cycle, the boat picks 0 (move) or 1 (hold). While
							// moving, it goes 1 px left per tick and wraps from below -100 back to
							// 200.
							if(this.phase==29)
								this.boatMoving = Math.abs(((random.nextInt()) % 2));

							if(this.boatMoving==0)
							{
								this.boatX--;
								if(this.boatX<-100)
									this.boatX=200;
							}
						 	break;
							// Biting the fish costs 5 energy and sends it off to the right.
							// hitsShark has just set biting, so the body check below cannot also
							// fire in the same tick.
							case 2:
								if(this.biting==false && hitsShark(this.fishX, this.fishY, 19, 14))
								{
									this.fishX = 210;
									this.energy -= 5;
									if(this.energy<=0) { this.energy=0; }
								}
								// Body contact while not biting hurts the shark once. fishHurt
								// then blocks repeat damage for 20 ticks.
								if((this.biting==false && this.fishHurt==false) && overlapsRect(this.fishX, this.fishY, 19, 14))
								{
									this.fishHurt = true;
									this.bloodVisible = true;
									this.energy-=5;
									if(this.energy<=0) this.energy=0;
								}
								if(this.fishHurt)
								{
									fishHurtTicks++;
									if(fishHurtTicks==20)
									{
										fishHurtTicks=0;
										this.fishHurt=false;
									}
								}
								this.fishX++;
								if(this.fishX>210)
								{
									this.fishX=-86;
									// nextInt() % 15 ranges from -14 to 14, so the fish reappears
									// with y between 98 and 126.
									this.fishY=112+random.nextInt() % 15;
								}
							break;
							case 3:
							coralX[0] += (this.speed + 1);
							coralX[1] += (this.speed + 1);
							coralX[2] += (this.speed + 1);
							coralX[3] += (this.speed + 1);

							if(this.sharkY<100 && this.boatX<=this.sharkX)
							{
								if(this.arrowType == 0)
								{
									if((random.nextInt()) % 2 == 0)
									{
										if(phase == 10)
										{
											if((this.boatX+55)>=this.sharkX)
											{
												arrowType = 1;
												this.arrowX = this.boatX+63;
											}
											else if(((this.boatX+55)<this.sharkX) && ((this.sharkX-this.boatX-55)<40))
											{
												arrowType = 2;
												this.arrowX = this.boatX+64;
											}
											else
											{
												arrowType = 3;
												this.arrowX = this.boatX+65;
											}
											this.arrowY = this.boatY + 2;
										}
									}
								}
							}

							switch(this.arrowType)
							{
								case 0: break;
								case 1:
									this.arrowY += 4;
									if(this.arrowY>230)
										this.arrowType = 0;
									if(this.overlapsRect(this.arrowX, this.arrowY+1, 4, 19))
									{
										this.arrowType = 0;
										this.bloodVisible = true;
										this.energy-=5;
										if(this.energy<=0)
											this.energy=0;
									}
								break;
								case 2:
									this.arrowX += 4;
									this.arrowY += 4;
									if(this.arrowY>230 || this.arrowX>190)
										this.arrowType = 0;
									if(this.overlapsRect(this.arrowX+1, this.arrowY+1, 9, 16))
									{
										this.arrowType = 0;
										this.bloodVisible = true;
										this.energy-=5;
										if(this.energy<=0)
											this.energy=0;

									}
								break;
								case 3:
									this.arrowX += 8;
									this.arrowY += 4;
									if(this.arrowY>230 || this.arrowX>190)
										this.arrowType = 0;
									if(this.overlapsRect(this.arrowX+1, this.arrowY+1, 16, 9))
									{
										this.arrowType = 0;
										this.bloodVisible = true;
										this.energy-=5;
										if(this.energy<=0)
											this.energy=0;
									}
								break;
							}

							for(int i = 0; i < 4; i++)
							{
								switch(this.coralType[i])
								{
									case 0:
										if(this.overlapsRect(this.coralX[i], this.coralY[i],34,45))
										{
											this.energy -= 5;
											this.sharkY = this.coralY[i]-25;
											if(this.energy<=0) {this.energy=0;break;}
										}
									break;
									case 1:
										if(this.overlapsRect(this.coralX[i], this.coralY[i],35,37))
										{
											this.energy -= 5;
											this.sharkY = this.coralY[i]-25;
											if(this.energy<=0) {this.energy=0;break;}
										}
									break;
									case 2:
										if(this.overlapsRect(this.coralX[i], this.coralY[i],48,46))
										{
											this.energy -= 5;
											this.sharkY = this.coralY[i]-25;
											if(this.energy<=0) {this.energy=0;break;}
										}
									break;
								}
							}
							if(coralX[0] > 190)
							{
								this.coralType[0] = Math.abs((random.nextInt() % 3));
								coralX[0] = ((-1)*(Math.abs(random.nextInt() % 8))*50) - 42;
							}
							if(coralX[1] > 190)
							{
								this.coralType[1] = Math.abs((random.nextInt() % 3));
								coralX[1] = ((-1)*(Math.abs(random.nextInt() % 9))*50) - 42;
							}
							if(coralX[2] > 190)
							{
								this.coralType[2] = Math.abs((random.nextInt() % 3));
								coralX[2] = ((-1)*(Math.abs(random.nextInt() % 10))*50) - 42;
							}
							if(coralX[3] > 190)
							{
								this.coralType[3] = Math.abs((random.nextInt() % 3));
								coralX[3] = ((-1)*(Math.abs(random.nextInt() % 7))*50) - 42;
							}

							if(this.phase==29)
								this.boatMoving = Math.abs(((random.nextInt()) % 2));
							// While the bomb is idle, it rides along with the boat. Wrapping puts
							// it back at boatX + 34 = 234.
							if(this.boatMoving==0)
							{
								this.boatX--;
								if(this.bombStage==0)
									this.bombX--;
								if(this.boatX<-100)
								{
									this.boatX=200;
									this.bombX = this.boatX+34;
								}
							}
							// In this level, biting the fish also relieves hunger by 10 ticks, on
							// top of the same 5-energy cost.
							if(this.biting==false)
								if(hitsShark(this.fishX, this.fishY, 19, 14))
								{
									this.fishX = 210;
									this.hungerTicks-=10;
									if(this.hungerTicks<0)
										this.hungerTicks=0;
									this.energy -= 5;
									if(this.energy<=0) { this.energy=0; }
								}
							if(this.biting==false && this.fishHurt==false)
								if(overlapsRect(this.fishX, this.fishY, 19, 14))
								{
									this.fishHurt = true;
									this.bloodVisible = true;
									this.energy-=5;
									if(this.energy<=0) this.energy=0;
								}
							if(this.fishHurt)
							{
								fishHurtTicks++;
								if(fishHurtTicks==20)
								{
									fishHurtTicks=0;
									this.fishHurt=false;
								}
							}
							this.fishX++;
							if(this.fishX>210)
							{
								this.fishX=-86;
								this.fishY=112+random.nextInt() % 15;
							}
							// The bomb is released at phase 25, while it is between x 5 and 160.
							// It then falls 3 px per tick, and once past 150 it explodes. From y
							// 32 that takes 40 ticks.
							if((this.bombReleased==false) && (this.phase==25))
								if((this.bombX>5)&&(this.bombX<160))
									this.bombReleased=true;
							if(this.bombReleased)
							{
								if(this.bombY<=150)
									this.bombY+=3;
							}
							if(this.bombY>150)
								this.bombExploded=true;
							// Touching an idle bomb on screen explodes it early and costs 10
							// energy.
							if((this.bombExploded==false) && (this.bombX>5)&&(this.bombX<160) && this.bombStage==0)
							{
								if(overlapsRect(this.bombX, this.bombY, 14, 9))
								{
									this.bombExploded = true;
									this.energy -= 10;
									if(this.energy<=0) { this.energy=0; }
								}
							}
							// Checked when subFrame is 3, before the counter advances, so the
							// stage steps up once every 4 ticks. After stages 1 to 4, about 20
							// ticks, the bomb resets onto the boat.
							if(this.bombExploded)
							{
								if(this.subFrame==3)
									bombStage++;
								if(this.bombStage==5)
								{
									bombStage=0;
									this.bombReleased=false;
									this.bombX = this.boatX+34;
									this.bombY = this.boatY+7;
									this.bombExploded=false;
								}
							}
							break;
						}

						// The three bubbles drift right at speed + 6, + 5 and + 4 and wrap at 176,
						// 211 and 226. They get new vertical offsets of -7 to 7, -15 to 15 and -24
						// to 24.
						this.bleb1X=this.bleb1X+this.speed+6;
						if(this.bleb1X > 176)
						{
							this.bleb1X = 0;
							this.bleb1Y = random.nextInt()%8;
						}
						this.bleb2X=this.bleb2X+this.speed+5;
						if(this.bleb2X>211)
						{
							this.bleb2X=0;
							this.bleb2Y=random.nextInt()%16;
						}
						this.bleb3X=this.bleb3X+this.speed+4;
						if(this.bleb3X>226)
						{
							this.bleb3X=0;
							this.bleb3Y=random.nextInt()%25;
						}

						// The school moves at speed - 1, which is at least 1 because speed is at
						// least 2. Each fish parks at 210 once it gets there.
						for(int i = 0; i < 5; i++)
						{
							if(this.schoolX[i]<210)
								this.schoolX[i]=this.schoolX[i]+(this.speed-1);
							else
								this.schoolX[i]=210;
						}

						// A dying diver (state 8) sinks 3 px per tick to 215. A swimming diver
						// (below 5) heads for the shark when it is within 10 px vertically and 30
						// to 80 px to its right, and otherwise swims in its direction. A bitten
						// diver (5 to 7) drifts left with a random wobble.
						for(int i = 0; i < 3; i++)
						{
							if(this.enemyState[i]==8)
							{
								this.enemyY[i]+=3;
								if(this.enemyY[i]>215)
									this.enemyY[i]=215;
							}
							else
							{
								if(this.enemyState[i] < 5)
								{
									if(((this.enemyY[i]-this.sharkY)<10) && ((this.enemyY[i]-this.sharkY)>-10)
											&& ((this.enemyX[i]-this.sharkX)>30) && ((this.enemyX[i]-this.sharkX)<80))
									{
										this.enemyX[i]--;
									}
									else
									{
										if(this.enemyDir[i]==0)
											this.enemyX[i]++;
										else
											this.enemyX[i]--;

										// Leaving the screen parks the diver at y 215. That value
										// marks it as gone for the respawn check below.
										if((this.enemyDir[i]==0 && this.enemyX[i]>186) || (this.enemyDir[i]==1 && this.enemyX[i]<-50))
											this.enemyY[i]=215;
									}

								}
								else if(this.enemyState[i] >= 5 && this.enemyState[i] != 8)
								{
									this.enemyX[i]-=1;
									if(random.nextInt()%2==0)
										this.enemyY[i]++;
									else
										this.enemyY[i]--;
									if(this.enemyX[i]<-40)
										this.enemyY[i]=215;
								}

							}

							// Biting the diver's body box kills it: state 8, +10 score, +5 energy
							// up to 50, and 10 ticks of hunger relief. Otherwise, for a swimming
							// diver, the mouth test at an offset box sets state 5 for the same
							// score, energy and hunger changes.
							if((this.enemyState[i]!=8)&&(hitsShark(this.enemyX[i], this.enemyY[i], 13, 17)))
							{
							this.levelScore+=10;
							this.hungerTicks-=10;
							if(hungerTicks<0)
								hungerTicks=0;
							this.enemyState[i]=8;
							this.energy+=5;
							if(this.energy>50)
								this.energy=50;
							}
							else if(this.enemyState[i]<5)
								if(hitsShark(this.enemyX[i]+13, this.enemyY[i]+3, 22, 5))
								{
									this.levelScore+=10;
									this.enemyState[i]=5;
									this.hungerTicks-=10;
									if(hungerTicks<0)
										hungerTicks=0;
									this.energy+=5;
									if(this.energy>50)
										this.energy=50;
								}

							// Body contact with a swimming diver costs 5 energy once. enemyHit
							// blocks repeats until that diver's animation wraps from state 4 back
							// to 0.
							if((this.biting==false) && (enemyHit[i]==0) && (this.enemyState[i]<5) && (overlapsRect(this.enemyX[i], this.enemyY[i], 13, 17)))
							{
								this.enemyHit[i]=1;
								this.bloodVisible = true;
								this.energy-=5;
								if(this.energy<=0) this.energy=0;
							}
						}

						// A new wave starts only when all three divers are parked or dead at 215.
						// Direction 0 starts left of the screen, at -100 - 65k plus -24 to 24.
						// Direction 1 starts right, at 230 + 26k.
						if(this.enemyY[0]==215 && this.enemyY[1]==215 && this.enemyY[2]==215)
							for(int i = 0; i < 3; i++)
							{
								this.enemyDir[i]=Math.abs(random.nextInt()%2);
								this.enemyState[i]=0;
								if(this.enemyDir[i]==0)
									this.enemyX[i]=-100+(Math.abs(random.nextInt()%3)*65*-1)+(random.nextInt()%25);
								else
									this.enemyX[i]=230+(Math.abs(random.nextInt()%3)*26);

								// y is 45k + 58, plus -12 to 12, plus 15i. For example, diver 2
								// with k = 2 and no jitter gets 90 + 58 + 30 = 178.
								this.enemyY[i]=(Math.abs(random.nextInt()%3)*45)+58+(random.nextInt()%13)+(i*15);
							}

						// Every school fish gives +5 score and 10 ticks of hunger relief. Fish 1
						// and 4 also give +5 energy. An eaten fish is parked at 210 until the
						// whole school respawns.
						if(hitsShark(this.schoolX[0], this.schoolY[0], 14, 6)) { this.hungerTicks-=10; if(this.hungerTicks<0) this.hungerTicks=0; this.levelScore+=5; this.schoolX[0]=210; }
						if(hitsShark(this.schoolX[1], this.schoolY[1], 14, 8)) { this.hungerTicks-=10; if(this.hungerTicks<0) this.hungerTicks=0; this.energy+=5; if(this.energy>50) this.energy=50; this.levelScore+=5; this.schoolX[1]=210; }
						if(hitsShark(this.schoolX[2], this.schoolY[2], 25, 9)) { this.hungerTicks-=10; if(this.hungerTicks<0) this.hungerTicks=0; this.levelScore+=5; this.schoolX[2]=210; }
						if(hitsShark(this.schoolX[3], this.schoolY[3], 14, 6)) { this.hungerTicks-=10; if(this.hungerTicks<0) this.hungerTicks=0; this.levelScore+=5; this.schoolX[3]=210; }
						if(hitsShark(this.schoolX[4], this.schoolY[4], 14, 8)) { this.hungerTicks-=10; if(this.hungerTicks<0) this.hungerTicks=0; this.energy+=5; if(this.energy>50) this.energy=50; this.levelScore+=5; this.schoolX[4]=210; }

						// The school respawns only once all five are parked. Fish i goes to x -60i
						// with a random y of 62 + 30k, which ranges from 62 to 182.
						if(this.schoolX[0]==210 && this.schoolX[1]==210 && this.schoolX[2]==210 && this.schoolX[3]==210 && this.schoolX[4]==210)
							for(int i = 0; i < 5; i++)
							{
								this.schoolY[i] = Math.abs((random.nextInt()%5))*30 + 62;
								this.schoolX[i] = i*60*-1;
							}

						// Scrolls the scenery, and drawBackground swaps the layers when a full
						// 176-px width has passed.
						this.bgScroll += this.speed;
						if(this.bgScroll >= 176)
						{
							this.bgLayerPrev = this.bgLayerNext;
							this.bgLayerNext = Math.abs((random.nextInt()%2));
							this.bgScroll = 0;
						}

						// Without food, the shark loses 5 energy every 140 ticks. Each meal
						// subtracts 10 from the counter, with a floor of 0, which pushes the next
						// loss back.
						this.hungerTicks++;
						if(hungerTicks==140)
						{
							hungerTicks=0;
							this.energy-=5;
						}
						// phase cycles from 0 to 29. Timed events key off its values: 10 for
						// arrows, 18 to 24 for progress, 25 for bombs, and 29 for the boat.
						this.phase++;
						if(this.phase == 30)
							this.phase = 0;

						// The wound image shows for 4 ticks after each hit.
						if(this.bloodVisible)
						{
							this.bloodFrame++;
							if(this.bloodFrame == 4)
							{
								this.bloodFrame = 0;
								this.bloodVisible = false;
							}
						}
						// The animation steps every 4 ticks. sharkPose cycles from 0 to 3,
						// swimming divers from 0 to 3, and bitten divers from 5 to 6. A dying
						// diver stays at 8.
						this.subFrame++;
						if(this.subFrame==4)
						{
							this.sharkPose++;

							for(int i = 0; i < 3; i++)
							{
								if(this.enemyState[i] != 8)
									this.enemyState[i]++;
								if(this.enemyState[i]==4)
								{
									this.enemyState[i]=0;
									if(this.enemyHit[i]==1)
										this.enemyHit[i]=0;
								}
								if(this.enemyState[i]==7)
									this.enemyState[i]=5;
							}

							// A bite lasts 4 animation steps, or 16 ticks. During that time
							// hitsShark returns false, so at most one thing is eaten per bite.
							if(this.biting)
							{
								this.biteFrame++;
								if(this.biteFrame==4)
								{
									this.biteFrame=0;
									this.biting=false;
								}
							}
							if(this.sharkPose==4)
								this.sharkPose=0;
							this.subFrame=0;
						}


					}
				}
				// Repaints on every tick, including while paused, dead or complete, so the banner
				// and summary screens appear.
				repaint();
		}

		/**
		 * Loads the sprites shared by all levels, and resetGame adds the level-specific ones. One
		 * try block covers every load, so the first failure silently leaves every later image
		 * null.
		 */
		GameCanvas(){
					try{
					 foreground = Image.createImage("/gameBg3.png");
					 sharkBody1 = Image.createImage("/sharkBody1.png");
					 sharkBody2 = Image.createImage("/sharkBody2.png");
					 sharkBody3 = Image.createImage("/sharkBody3.png");
					 sharkHead1 = Image.createImage("/sharkHead1.png");
					 sharkHead2 = Image.createImage("/sharkHead2.png");
					 sharkHead3 = Image.createImage("/sharkHead3.png");
					 sharkHead4 = Image.createImage("/sharkHead4.png");
					 sharkHead5 = Image.createImage("/sharkHead5.png");
					 bgFish1 = Image.createImage("/BGFish1.png");
					 bgFish2 = Image.createImage("/BGFish2.png");
					 bgFish3 = Image.createImage("/BGFish3.png");
					 bleb1 = Image.createImage("/bleb1.png");
					 bleb2 = Image.createImage("/bleb2.png");
					 bleb3 = Image.createImage("/bleb3.png");
					 bleb4 = Image.createImage("/bleb4.png");
					 bleb5 = Image.createImage("/bleb5.png");
					 fish1 = Image.createImage("/fish1.png");
					 fish2 = Image.createImage("/fish2.png");
					 fish3 = Image.createImage("/fish3.png");
					 manBody = Image.createImage("/manBody.png");
					 manBody1 = Image.createImage("/manBody1.png");
					 manBody2 = Image.createImage("/manBody2.png");
					 manLeg1 = Image.createImage("/manLeg1.png");
					 manLeg2 = Image.createImage("/manLeg2.png");
					 manLeg3 = Image.createImage("/manLeg3.png");
					 manDie1 = Image.createImage("/manDie1.png");
					 manDie2 = Image.createImage("/manDie2.png");
					 manHand1 = Image.createImage("/manHand1.png");
					 manHand2 = Image.createImage("/manHand2.png");
					 blood1 = Image.createImage("/blood1.png");
					 blood2 = Image.createImage("/blood2.png");
					 blood3 = Image.createImage("/blood3.png");
					 blood4 = Image.createImage("/blood4.png");
					 blood5 = Image.createImage("/blood5.png");
					 blood6 = Image.createImage("/blood6.png");
					 boat = Image.createImage("/boat.png");
					 boatMan1 = Image.createImage("/boatMan1.png");
					 boatMan2 = Image.createImage("/boatMan2.png");
					 boatMan3 = Image.createImage("/boatMan3.png");
					 coral1 = Image.createImage("/coral1.png");
					 coral2 = Image.createImage("/coral2.png");
					 coral3 = Image.createImage("/coral3.png");
					 arrow1 = Image.createImage("/arrow1.png");
					 arrow2 = Image.createImage("/arrow2.png");
					 arrow3 = Image.createImage("/arrow3.png");
					 boatSpray1 = Image.createImage("/spray1.png");
					 boatSpray2 = Image.createImage("/spray2.png");
					 fishFrame=Image.createImage("/fish4.png");
					 fishHurtFrame=Image.createImage("/fish5.png");
					 bombIdle=Image.createImage("/bomb.png");
					 bombFrame1=Image.createImage("/bomb1.png");
					 bombFrame2=Image.createImage("/bomb2.png");
					 bombFrame3=Image.createImage("/bomb3.png");
					 bombFrame4=Image.createImage("/bomb4.png");
					 hudBottom = Image.createImage("/gameBnt.png");
					 hudTop = Image.createImage("/gameBnt1.png");
					 hudMarker = Image.createImage("/gameBnt2.png");
					 gameOverImage = Image.createImage("/gameOver.png");
					 splashA = Image.createImage("/spray3.png");
					 splashB = Image.createImage("/spray4.png");

					}catch(Exception e){}
		}
	}
}
