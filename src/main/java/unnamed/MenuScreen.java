/*
 * Runs the game's front-end menus as a Screen. load() switches to screen 11, and update() then
 * calls loadAssets() on each tick. That method moves the inherited timer through stages: it loads
 * images, sizes the list layout, and finally builds the ListMenu and opens the requested screen.
 * After loading, handleInput() sends keys to the intro slides, the page viewer or the pause
 * screen; otherwise they go to ListMenu.handleKeys(), whose action code handleMenuAction() turns
 * into a showScreen() call or a sound, save or exit change. showScreen() rebuilds the one shared
 * menu for a screen id, and draw() paints either the loading screen or renderPhase(); all of this
 * state sits in static fields.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Screen
{

	/**
	 * Selects what renderPhase paints: 0 plays the slides and 1 paints the menu. Actions 1 and 2
	 * set it to 0; the end of the slides, or the skip key on screen 3, sets it back to 1.
	 */
	public static int phase = 1;
	/**
	 * Records which of screens 104 and 105 was opened last; showScreen writes it when building
	 * either one.
	 */
	public static int lastMenu = 104;
	/**
	 * Records which of screens 106, 107 and 108 was built last.
	 */
	public static int subMenu = 106;
	/**
	 * Shared menu, null until the last loading stage creates it. showScreen and dispose call it
	 * without a null check, so it must exist before they run; updateMenu does check.
	 */
	public static ListMenu menu = null;

	/**
	 * Current screen id: 11 while loading, -1 after dispose (draw and update then do nothing), 24
	 * after a pause, and any other id selects a layout built in showScreen.
	 */
	public static int screen = 0;
	/**
	 * Screen restored when a key leaves screen 24. pause skips the save when already on 24, so a
	 * second pause still returns to the real screen.
	 */
	public static int previousScreen = 0;
	public static int margin = 0;
	public static int panelSize = 0;
	public static int listHeight = 0;

	/**
	 * Number of rowHeight rows that fit in listHeight, computed in loadAssets and raised to at
	 * least 1.
	 */
	public static int rowCount = 0;

	public static int rowHeight = 0;
	public static ItemList optionMenuData = null;
	public static int optionTick = 0;

	public static int optionFrame = 0;

	public static Image[] pageImages;
	public static Image menuOptionImage;
	public static Image backgroundImage;
	public static ItemList slides = null;
	public static int slideIndex = 0; 
	/**
	 * Frames spent on the current slide. With slideDelay 1, the check in renderPhase fails at 0
	 * and passes at 1, so each slide stays up for two frames.
	 */
	public static int slideTimer = 0;
	public static int slideDelay = 1;
	/**
	 * Page of pageImages shown on screen 102, advanced by handleInput.
	 */
	public static int pageIndex = 0;
	/**
	 * Set for screens 105–108 to 240 minus two font heights; for example, with font height 16 it
	 * is 208.
	 */
	public static int menuWidth = 0;

	public static Image buttonImage;

	public static Image soundIcon;
	public static Image menuBackImage;
	public static ItemList menuBackData = null;
	public static int frameCounter = 0;

	public static Image roleImage;
	public static Image roleImageAlt;

	public static int roleBlinks = 0;
	/**
	 * Cleared each time screen 3 opens; while it is false on screen 3, renderPhase adds the
	 * curtain and caption over the menu.
	 */
	public static boolean skipIntro = false;
	/**
	 * Compared with the centred position (240 - roleImage width) / 2; only when equal is the
	 * caption drawn and can keys leave screen 3.
	 */
	public static int roleX = 0;
	public static int wipeX = 0;

	/**
	 * Half the gap between the curtain bars, growing by 15 each frame. From 0 it passes 150, then
	 * 165; at 165 the growth test fails and it is pinned at 260, which puts both bars off screen.
	 */
	public static int slideOffset = 0;

	public MenuScreen(GameCanvas canvas, int index)
	{
		super(canvas, index);
	}

	/**
	 * Enters loading screen 11, so update() runs loadAssets on the following ticks, and picks a
	 * random loading tip.
	 */
	public final void load()
	{
		world.loadingScreen = new LoadingScreen();
		screen = 11;
		LoadingScreen.selectTip(MathUtil.random(8));
	}

	/**
	 * Clears keys and pauses sound. Unless GameCanvas.initialized is set, it shows screen 24 and
	 * remembers the screen to go back to.
	 */
	public final void pause()
	{
		KeyState.reset();
		if (GameCanvas.soundPlayer != null)
		{
			GameCanvas.soundPlayer.pause();
		}
		if (!GameCanvas.initialized)
		{
			if (screen != 24)
			{
				previousScreen = screen;
			}
			showScreen(24);
		}
	}

	public final void resume()
	{
		KeyState.reset();
	}

	/**
	 * Drops images and data, empties the menu and sets screen to -1 so draw and update go idle;
	 * menu must be non-null here.
	 */
	public final void dispose()
	{
		soundIcon = null;
		menuBackImage = null;
		buttonImage = null;
		menuBackData = null;
		roleImage = null;
		roleImageAlt = null;
		pageImages = null;
		menu.reset();
		screen = -1;
		System.gc();
	}

	public final void draw(Graphics graphics)
	{
		if (screen == 11)
		{
			world.loadingScreen.draw(graphics, timer);
			return;
		}
		if (screen != -1)
		{
			renderPhase(graphics);
		}
	}

	/**
	 * Paints frames of a two-frame image on the bottom edge (y = 320 minus image height). Each
	 * text is only tested for null and never drawn. A non-null leftText puts frame 0 at x = 1. A
	 * non-null rightText puts frame 1 against the right edge: for a 100-pixel-wide image, x = 240
	 * - 50 - 1 = 189, so the 50-pixel tile ends at 238.
	 */
	public static void drawBanner(Graphics graphics, Image image, String leftText, String rightText)
	{
		if (image == null)
		{
			return;
		}
		int y = 320 - image.getHeight();
		int x = 240 - (image.getWidth() / 2) - 1;
		if (leftText != null)
		{
			drawTiled(graphics, image, 2, 1, 1, y, 0);
		}
		if (rightText != null)
		{
			drawTiled(graphics, image, 2, 1, x, y, 1);
		}
	}

	/**
	 * Shows one tile of a sheet cut into cols × rows by clipping to a single tile and shifting the
	 * image left or up by offset tiles. For example, with width 100, cols 2 and offset 1, the
	 * image is drawn 50 pixels left, so its right half lands in the clip. The clip is then reset
	 * to the full 240×320 screen.
	 */
	private static void drawTiled(Graphics graphics, Image image, int cols, int rows, int x, int y, int offset)
	{
		int tileW = image.getWidth() / cols;
		int tileH = image.getHeight() / rows;
		graphics.setClip(x, y, tileW, tileH);
		if (cols > 1)
		{
			graphics.drawImage(image, x - (offset * tileW), y, 0);
		}
		if (rows > 1)
		{
			graphics.drawImage(image, x, y - (offset * tileW), 0);
		}
		graphics.setClip(0, 0, 240, 320);
	}

	public static void drawMenuAt(ItemList menuData, Graphics graphics, int index, int x, int y)
	{
		menuData.draw(graphics, index, 0, x, y, false);
	}

	/**
	 * Reorders arguments for DrawUtil.fillRect, which takes the colour first.
	 */
	private static void fillColorRect(Graphics graphics, int x, int y, int width, int height, int color)
	{
		DrawUtil.fillRect(graphics, color, x, y, width, height);
	}

	/**
	 * Paints one frame for the current phase. Any exception is printed and the rest of that frame
	 * is skipped.
	 */
	public static void renderPhase(Graphics graphics)
	{
		try
		{
			switch (phase)
			{
				case 0:
					{
						DrawUtil.fillRect(graphics, 0, 0, 0, 240, 320);
						// The last entry of slides is never drawn: with 4 slides, indices 0–2 are
						// shown, and reaching index 3 ends the intro.
						if (slideIndex < slides.size() - 1)
						{
							drawMenuAt(slides, graphics, slideIndex, 120, 160);
							String text = GameCanvas.getString(ObjectTypes.type24);
							Vector textLines = UiDraw.wrapText(text, GameCanvas.textRenderer, GameCanvas.messageX);
							UiDraw.drawTextLinesPlain(graphics, textLines, GameCanvas.textRenderer, 240, 320, 40, 16777215);
							// Post-increment compares the old count, so a slide advances on the
							// frame where the count already equals slideDelay.
							if (slideTimer++ >= slideDelay)
							{
								slideIndex++;
								slideTimer = 0;
								break;
							}
							return;
						}
						// Once the slides are over, switch to the menu and release the slide image
						// and data.
						frameCounter = 0;
						phase = 1;
						clearSlides();
						break;
					}
				case 1:
					{
						menu.paint(graphics);
						// The caption and curtain are drawn only on screen 3 while skipIntro is
						// false, or on screen 24.
						if ((screen != 3 || skipIntro) && screen != 24)
						{
							break;
						}
						// The caption appears only after the role image has reached the centre.
						if (roleX == (240 - roleImage.getWidth()) / 2)
						{
							String cutScene = GameCanvas.getString(ObjectTypes.type65);
							Vector cutSceneLines = UiDraw.wrapText(cutScene, GameCanvas.textRenderer, GameCanvas.messageX);
							UiDraw.drawTextLinesPlain(graphics, cutSceneLines, GameCanvas.textRenderer, 120, 310, 33, 16777215);
						}
						// Curtain bars that open from the screen centre
						fillColorRect(graphics, wipeX, 0, 240, 160 - slideOffset + 2, 6684672);
						// Each bar is filled twice: first 2 pixels longer in one colour, then in
						// black, leaving a 2-pixel line at the edge next to the gap. With
						// slideOffset 30, the top bar is black over y 0–129 with the edge line at
						// 130–131, and the bottom bar's edge line starts at 188 with black from
						// 190.
						fillColorRect(graphics, wipeX, 0, 240, 160 - slideOffset, 0);
						fillColorRect(graphics, wipeX, 160 + slideOffset - 2, 240, 160, 6684672);
						fillColorRect(graphics, wipeX, 160 + slideOffset, 240, 160, 0);
						if (slideOffset < 160)
						{
							slideOffset += 15;
							break;
						}
						// At 260 the top bar's height is negative and the bottom bar starts at y
						// 420, so both bars are off screen.
						slideOffset = 260;
						break;
					}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Screens 3, 102 and 24 read keys here; every other screen hands keys to the menu through
	 * updateMenu.
	 */
	public final void handleInput()
	{
		if (screen == 3)
		{
			if (phase == 0)
			{
				// During the slides, this key skips straight to the menu phase and frees the
				// slides, as the end of the slides does.
				if (KeyState.isDown(131072))
				{
					phase = 1;
					frameCounter = 0;
					clearSlides();
					KeyState.reset();
					return;
				}
			}
			else if (phase == 1)
			{
				if (KeyState.isDown(262144) || KeyState.isDown(65536))
				{
					// Uses the same centring test as the caption in renderPhase, so keys are
					// accepted only once the caption is visible.
					if (roleX == (240 - roleImage.getWidth()) / 2)
					{
						showScreen(4);
						KeyState.reset();
						return;
					}
				}
			}
		}
		else if (screen == 102)
		{
			if (KeyState.isDown(262144) || KeyState.isDown(65536))
			{
				// These keys step through pageImages and leave for screen 103 from the last page;
				// key 131072 leaves at once from any page.
				if (pageIndex < pageImages.length - 1)
				{
					pageIndex++;
				}
				else
				{
					showScreen(103);
				}
				KeyState.reset();
				return;
			}
			if (KeyState.isDown(131072))
			{
				showScreen(103);
				KeyState.reset();
				return;
			}
		}
		else if (screen == 24)
		{
			// Any key restores the saved screen and resumes sound.
			if (KeyState.anyDown())
			{
				showScreen(previousScreen);
				if (GameCanvas.soundPlayer != null)
				{
					GameCanvas.soundPlayer.replay();
					return;
				}
			}
		}
		else
		{
			updateMenu();
		}
	}

	public static void updateMenu()
	{
		try
		{
			if (menu != null)
			{
				// handleKeys returns -1 when nothing was chosen, and handleMenuAction ignores that
				// value.
				int action = menu.handleKeys();
				handleMenuAction(action);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Action codes are the ids given to MenuItems in showScreen; most of them simply open the
	 * screen with the same number.
	 */
	private static void handleMenuAction(int action)
	{
		if (action == -1)
		{
			return;
		}
		switch (action)
		{
			// Both actions start screen 3 in slide phase 0; action 1 enables sound and plays the
			// main track with loop argument -1, action 2 disables sound.
			case 1:
				showScreen(3);
				GameCanvas.soundPlayer.enabled = true;
				GameCanvas.soundPlayer.play(GameCanvas.trackMain, -1);
				phase = 0;
				return;
			case 2:
				showScreen(3);
				GameCanvas.soundPlayer.enabled = false;
				phase = 0;
				return;
			case 4:
				showScreen(4);
				return;
			case 5:
				showScreen(5);
				return;
			case 6:
				showScreen(6);
				return;
			case 7:
				// Flips sound and starts or stops the track. It then rewrites the selected item's
				// label in the same way showScreen builds it for screens 4 and 13, so the menu
				// shows the new state.
				boolean soundNowOn;
				soundNowOn = !GameCanvas.soundPlayer.enabled;
				GameCanvas.soundPlayer.enabled = soundNowOn;
				if (soundNowOn)
				{
					if (!GameCanvas.initialized)
					{
						GameCanvas.soundPlayer.play(GameCanvas.trackMain, -1);
					}
				}
				else
				{
					GameCanvas.soundPlayer.stopCurrent();
				}
				String label = GameCanvas.soundPlayer.enabled ? GameCanvas.getString(ObjectTypes.type44) : GameCanvas.getString(ObjectTypes.type45);
				String fullLabel = GameCanvas.getString(ObjectTypes.type10) + label;
				menu.setItemText(fullLabel, menu.selectedIndex);
				return;
			case 8:
				showScreen(8);
				return;
			case 9:
				showScreen(9);
				return;
			case 10:
			case 19:
				// Actions 10 and 19 end the game: they clear the running and initialized flags and
				// ask the canvas to shut down.
				GameCanvas.running = false;
				GameCanvas.initialized = false;
				GameCanvas.instance.shutdown();
				return;
			case 12:
				// Loads the active save and stops sound. When kungfuLevel is 2 and activeValue is
				// 0 it shows a message; otherwise it switches the canvas to screen 3.
				GameSaveStore.loadActive();
				GameCanvas.soundPlayer.shutdown();
				if (GameCanvas.kungfuLevel == 2 && GameCanvas.activeValue == 0)
				{
					GameCanvas.messages = GameCanvas.keyHandler.open(true, "亲爱的玩家，试玩结束,畅玩更多精彩关卡,您游戏已破解即可立即享有终身永久使用权", (byte)14, (byte)2);
				}
				else
				{
					GameCanvas.instance.setScreen(3);
				}
				return;
			case 13:
				showScreen(13);
				break;
			case 14:
				// Closes the in-game menu without opening another screen: it empties the items and
				// clears initialized.
				menu.reset();
				KeyState.reset();
				GameCanvas.initialized = false;
				return;
			case 15:
				showScreen(15);
				return;
			case 16:
				showScreen(16);
				return;
			case 17:
				showScreen(17);
				return;
			case 18:
				GameCanvas.initialized = false;
				GameCanvas.instance.switchScreen(2, 4);
				return;
			case 20:
				// Resets kungfu progress to level 1 and stage 0, marks it unsaved and reopens the
				// level list.
				GameSaveStore.clearKungfu();
				GameCanvas.stage = 0;
				GameCanvas.kungfuSaved = false;
				GameCanvas.kungfuLevel = 1;
				showScreen(5);
				return;
			case 21:
				showScreen(21);
				return;
			case 22:
				return;
			case 25:
				// The highlighted row becomes the stage; screen 25 then shows that stage's text.
				GameCanvas.stage = menu.selectedIndex;
				showScreen(25);
				return;
			case 101:
				showScreen(103);
				return;
			case 103:
				showScreen(103);
				return;
			case 104:
				showScreen(104);
				return;
			case 105:
				showScreen(105);
				return;
			case 106:
				showScreen(106);
				return;
			case 107:
				showScreen(107);
				return;
			case 108:
				showScreen(108);
				return;
			case 109:
				showScreen(109);
				return;
			case 110:
				showScreen(110);
				return;
			case 111:
				showScreen(111);
				return;
			default:
				return;
		}
	}

	/**
	 * Rebuilds the shared menu for screenId. It resets the menu and keys first so nothing from the
	 * previous screen remains, then adds items or wrapped text plus soft keys whose codes return
	 * through handleMenuAction. It does nothing while GameCanvas.running is false, and -1 leaves
	 * the menu empty.
	 */
	public static void showScreen(int screenId)
	{
		if (!GameCanvas.running)
		{
			return;
		}
		menu.reset();
		KeyState.reset();
		screen = screenId;
		if (screen == -1)
		{
			return;
		}
		switch (screenId)
		{
			case 0:
				menu.setText(GameCanvas.getString(ObjectTypes.type0));
				menu.setLeftSoftItem(new MenuItem(menu, "", 1));
				menu.setRightSoftItem(new MenuItem(menu, "", 2));
				return;
			case 3:
				skipIntro = false;
				// Slide target is the screen height minus the role image and two font heights; for
				// example, 320 - 100 - 32 = 188.
				menu.startSlide(320 - roleImage.getHeight() - (GameCanvas.fontHeight << 1));
				return;
			case 4:
				{
					GameCanvas.lowHealthArmed = true;
					GameCanvas.lowHealthX = 240;
					GameCanvas.musicOn = true;
					menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type8), 101));
					String label = GameCanvas.soundPlayer.enabled ? GameCanvas.getString(ObjectTypes.type44) : GameCanvas.getString(ObjectTypes.type45);
					String fullLabel = GameCanvas.getString(ObjectTypes.type10) + label;
					menu.addItem(new MenuItem(menu, fullLabel, 7));
					menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type9), 6));
					menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type11), 8));
					menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type12), 9));
					menu.setLeftSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type7), -1));
					menu.showMenu();
					return;
				}
			case 5:
				// kungfuLevel decides which of the three entries carry action 110 and which carry
				// -1. At level 1 only the first entry is -1, at level 2 only the third is 110, and
				// from level 3 all three are -1.
				if (GameCanvas.kungfuLevel == 1)
				{
					menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type67), -1));
					menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type68), 110));
					menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type69), 110));
				}
				else if (GameCanvas.kungfuLevel == 2)
				{
					menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type67), -1));
					menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type68), -1));
					menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type69), 110));
				}
				else if (GameCanvas.kungfuLevel >= 3)
				{
					// Relies on type67, type68 and type69 being consecutive ids, as the explicit
					// entries above use.
					for (int i = 0; i < 3; i++)
					{
						menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type67 + i), -1));
					}
				}
				menu.setLeftSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type7), 25));
				menu.setRightSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type26), 104));
				menu.showMenu();
				return;
			case 6:
				menu.showList(UiDraw.wrapText(GameCanvas.getString(ObjectTypes.type27), GameCanvas.textRenderer, GameCanvas.messageX));
				menu.setRightSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type26), 4));
				return;
			case 8:
				menu.showList(UiDraw.wrapText(GameCanvas.getString(ObjectTypes.type28), GameCanvas.textRenderer, GameCanvas.messageX));
				menu.setRightSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type26), 4));
				return;
			case 9:
				menu.showList(UiDraw.wrapText(GameCanvas.getString(ObjectTypes.type29), GameCanvas.textRenderer, GameCanvas.messageX));
				menu.setLeftSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type1), 10));
				menu.setRightSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type2), 4));
				return;
			// Same hand-off to canvas screen 3 as action 12, but without loading a save.
			case 12:
				GameCanvas.soundPlayer.shutdown();
				GameCanvas.instance.setScreen(3);
				return;
			case 13:
				{
					menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type49), 14));
					String label = GameCanvas.soundPlayer.enabled ? GameCanvas.getString(ObjectTypes.type44) : GameCanvas.getString(ObjectTypes.type45);
					String fullLabel = GameCanvas.getString(ObjectTypes.type10) + label;
					menu.addItem(new MenuItem(menu, fullLabel, 7));
					menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type9), 17));
					menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type50), 15));
					menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type12), 16));
					menu.setLeftSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type7), -1));
					menu.showMenu();
					return;
				}
			case 15:
				menu.showList(UiDraw.wrapText(GameCanvas.getString(ObjectTypes.type51), GameCanvas.textRenderer, GameCanvas.messageX));
				menu.setLeftSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type1), 18));
				menu.setRightSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type2), 13));
				return;
			case 16:
				menu.showList(UiDraw.wrapText(GameCanvas.getString(ObjectTypes.type29), GameCanvas.textRenderer, GameCanvas.messageX));
				menu.setLeftSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type1), 19));
				menu.setRightSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type2), 13));
				break;
			case 17:
				menu.showList(UiDraw.wrapText(GameCanvas.getString(ObjectTypes.type27), GameCanvas.textRenderer, GameCanvas.messageX));
				menu.setRightSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type26), 13));
				return;
			case 21:
				menu.showList(UiDraw.wrapText(GameCanvas.getString(ObjectTypes.type55), GameCanvas.textRenderer, GameCanvas.messageX));
				menu.setLeftSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type1), 20));
				menu.setRightSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type2), 4));
				return;
			case 24:
				menu.startSlide(2);
				return;
			case 25:
				// Stage texts are consecutive strings starting at type70, so stage must stay
				// within the strings that exist.
				String text = GameCanvas.getString(ObjectTypes.type70 + GameCanvas.stage);
				Vector lines = UiDraw.wrapText(text, GameCanvas.textRenderer, GameCanvas.messageX);
				menu.showList(lines);
				menu.setLeftSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type46), 12));
				menu.setRightSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type26), 103));
				return;
			case 26:
				menu.showList(UiDraw.wrapText(GameCanvas.getString(ObjectTypes.type74), GameCanvas.textRenderer, GameCanvas.messageX));
				menu.setLeftSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type73), 18));
				return;
			case 102:
				menu.showList(UiDraw.wrapText("", GameCanvas.textRenderer, GameCanvas.messageX));
				menu.setLeftSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type23), -1));
				menu.setRightSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type24), -1));
				return;
			case 103:
				menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type13), 104));
				// The second entry opens screen 105 only when kungfuLevel is above 3; otherwise it
				// opens the text screen 111.
				if (GameCanvas.kungfuLevel > 3)
				{
					menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type14), 105));
				}
				else
				{
					menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type14), 111));
				}
				menu.setLeftSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type7), -1));
				menu.setRightSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type26), 4));
				menu.showMenu();
				return;
			case 104:
				lastMenu = 104;
				// With a save present, the first entry goes to confirmation screen 21 before the
				// reset (action 20) and the second opens the level list. Without a save, the first
				// entry resets at once and the second shows text screen 109.
				if (GameCanvas.kungfuSaved)
				{
					menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type22), 21));
					menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type52), 5));
				}
				else
				{
					menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type22), 20));
					menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type52), 109));
				}
				menu.setLeftSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type7), -1));
				menu.setRightSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type26), 103));
				menu.showMenu();
				return;
			case 105:
				menuWidth = 240 - (GameCanvas.fontHeight * 2);
				lastMenu = 105;
				menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type15), 106));
				menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type16), 107));
				menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type17), 108));
				menu.setLeftSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type7), -1));
				menu.setRightSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type26), 103));
				menu.showMenu();
				return;
			case 106:
				subMenu = 106;
				menuWidth = 240 - (GameCanvas.fontHeight * 2);
				menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type67), -1));
				menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type68), -1));
				menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type69), -1));
				menu.setLeftSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type7), 25));
				menu.setRightSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type26), 105));
				menu.showMenu();
				return;
			case 107:
				subMenu = 107;
				menuWidth = 240 - (GameCanvas.fontHeight * 2);
				menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type67), -1));
				menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type68), -1));
				menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type69), -1));
				menu.setLeftSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type7), 25));
				menu.setRightSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type26), 105));
				menu.showMenu();
				return;
			case 108:
				subMenu = 108;
				menuWidth = 240 - (GameCanvas.fontHeight * 2);
				menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type67), -1));
				menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type68), -1));
				menu.addItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type69), -1));
				menu.setLeftSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type7), 25));
				menu.setRightSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type26), 105));
				menu.showMenu();
				return;
			case 109:
				menu.showList(UiDraw.wrapText(GameCanvas.getString(ObjectTypes.type53), GameCanvas.textRenderer, GameCanvas.messageX));
				menu.setRightSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type26), 104));
				return;
			case 110:
				menu.showList(UiDraw.wrapText(GameCanvas.getString(ObjectTypes.type56), GameCanvas.textRenderer, GameCanvas.messageX));
				menu.setRightSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type26), 5));
				return;
			case 111:
				menu.showList(UiDraw.wrapText(GameCanvas.getString(ObjectTypes.type54), GameCanvas.textRenderer, GameCanvas.messageX));
				menu.setRightSoftItem(new MenuItem(menu, GameCanvas.getString(ObjectTypes.type26), 103));
				return;
			default:
				return;
		}
	}

	/**
	 * Only loading screen 11 has per-tick work; all other screens are driven by input and draw.
	 */
	private void runScreenTask(int screenId)
	{
		if (screenId == -1)
		{
			return;
		}
		switch (screenId)
		{
			case 11:
				loadAssets();
				break;
		}
	}

	public final void update()
	{
		runScreenTask(screen);
	}

	private static void clearSlides()
	{
		backgroundImage = null;
		slides = null;
		System.gc();
	}

	// Loads menu resources in stages, using the timer as progress
	private void loadAssets()
	{
		try
		{
			// The inherited timer doubles as loading progress. Each call runs one band and moves
			// timer to the next band's floor: below 5, then 5–59 for images, 60–84 for layout,
			// 85–99 to build the menu, and 100 to open the screen. Values above 100 mean loading
			// is finished.
			if (timer > 100)
			{
				return;
			}
			if (timer < 5)
			{
				timer = 5;
			}
			else if (timer < 60)
			{
				soundIcon = Image.createImage("/sound0.png");
				buttonImage = Image.createImage("/button.png");
				roleImage = Image.createImage("/menurole0.png");
				roleImageAlt = Image.createImage("/menurole1.png");
				menuBackImage = Image.createImage("/menuback.png");
				menuBackData = new ItemList("/menuback.dat", menuBackImage);
				menuOptionImage = Image.createImage("/menuoption.png");
				if (menuOptionImage != null)
				{
					optionMenuData = new ItemList("/menuoption.dat", menuOptionImage);
				}
				timer = 60;
			}
			else if (timer < 85)
			{
				panelSize = 80;
				rowHeight = margin = GameCanvas.fontHeight;
				// With font height 16: margin 16 and panel 80 give listHeight 320 - 16 - 80 - 6 =
				// 218. With boxSourceY 5, rowCount is (218 - 10) / 16 = 13.
				listHeight = 320 - margin - panelSize - 6;
				rowCount = (listHeight - (GameCanvas.boxSourceY << 1)) / rowHeight;
				// A font too tall for the list still gets one row.
				if (rowCount == 0)
				{
					rowCount = 1;
				}
				timer = 85;
			}
			else
			{
				if (timer >= 100)
				{
					world.loadingScreen = null;
					// An index of -1 falls back to screen 0.
					if (index == -1)
					{
						index = 0;
					}
					showScreen(index);
					// Screens 4 and 5 start the main track as soon as they open.
					if (index == 4 || index == 5)
					{
						GameCanvas.soundPlayer.play(GameCanvas.trackMain, -1);
					}
					return;
				}
				// The menu is created one call before showScreen first runs, so it exists when the
				// loading screen is dropped.
				menu = new ListMenu(this);
				timer = 100;
				done = true;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
