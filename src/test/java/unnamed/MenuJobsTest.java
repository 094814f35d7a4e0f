/*
 * Drives one booted MIDlet through its menus with simulated key presses, checking after each press
 * the menu screen number shown, the labels read from the current ListMenu and the state of the
 * music player. The tests run in name order and share the game's static state. Each begins by
 * asserting the screen the previous test left, through at(…) or playing(), and ends where the next
 * one expects to start, so running a single test alone or renaming one breaks the chain. Some
 * steps set statics such as GameCanvas.kungfuLevel directly to open a branch of the menus.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;
import static unnamed.Menus.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start, the sound choice, the main, mode, story and level menus, the pause menu, challenge mode and the interruption, walked by keys in one run of the MIDlet, each test going on where the last stopped. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest
{
    /**
     * Polls the current screen every 5 ms until the sound question (menu screen 0) has been up for
     * at least 100 timer ticks. Along the way it records each new splash frame index and each new
     * loading timer value, and the whole boot must finish within 20 seconds.
     */
    @Test
    public void j01_startShowsThreeLogosTheLoadingScreenThenTheSoundQuestion() throws Exception
    {
        start();
        // Once started, the string table must hold exactly 75 entries.
        assertEquals(75, GameCanvas.strings.length);
        // The splash frame index is read through reflection; setAccessible lifts the access check.
        Field logo = SplashScreen.class.getDeclaredField("frameIndex");
        logo.setAccessible(true);
        List<Integer> logos = new ArrayList<>(), progress = new ArrayList<>();
        int tip = -1;
        long t0 = System.currentTimeMillis(), splashEnd = 0;
        while (!(GameCanvas.instance.currentScreen instanceof MenuScreen && GameCanvas.instance.currentScreen.timer >= 100 && MenuScreen.screen == 0))
        {
            Screen e = GameCanvas.instance.currentScreen;
            if (e instanceof SplashScreen)
            {
                int i = logo.getInt(e);
                // Only a change of index is recorded, so each logo appears once however many polls
                // see it. The list may gain a trailing 0 as the splash leaves, which is why only
                // its first three entries are compared.
                if (logos.isEmpty() || logos.get(logos.size() - 1) != i)
                {
                    logos.add(i);
                }
                // Keeps the time of the last poll that still saw the splash, so splashEnd - t0
                // measures how long the logos were shown.
                splashEnd = System.currentTimeMillis();
            }
            else if (e instanceof MenuScreen && MenuScreen.screen == 11 && GameCanvas.instance.loadingScreen != null)
            {
                // While screen 11 has a loading screen, LoadingScreen.type is the tip index and
                // the screen's timer is the progress value.
                tip = LoadingScreen.type;
                // progress.get gives an Integer and e.timer is an int, so != compares values after
                // unboxing. Repeated readings are dropped, and a bar that only moves forward
                // leaves a strictly rising list.
                if (progress.isEmpty() || progress.get(progress.size() - 1) != e.timer)
                {
                    progress.add(e.timer);
                }
            }
            assertTrue("boot takes too long", System.currentTimeMillis() - t0 < 20000);
            sleep(5);
        }
        assertEquals("logo0, logo1, logo2 (then back to 0 as it leaves)", Arrays.asList(0, 1, 2), logos.subList(0, 3));
        // Three logos at about a second each, with slack for polling: at least 2.5 s must pass
        // before the splash is last seen.
        assertTrue("a second per logo", splashEnd - t0 >= 2500);
        assertTrue("a random loading tip 31-38: " + tip, tip >= 31 && tip <= 38);
        assertNotNull(LoadingScreen.loadingImage);
        assertEquals("the progress bar fills up to 100", 100, (int) progress.get(progress.size() - 1));
        // At least two distinct readings, each larger than the last: the bar rose in steps and
        // never went back.
        assertTrue(progress.toString(), progress.size() >= 2);
        for (int i = 1; i < progress.size(); i++)
        {
            assertTrue(progress.toString(), progress.get(i) > progress.get(i - 1));
        }
        assertNull("the loading screen is gone", GameCanvas.instance.loadingScreen);
        assertFalse("fresh install: no save", GameCanvas.kungfuSaved);
    }

    @Test
    public void j02_soundChoiceThenIntroRoleAndMainMenu() throws Exception
    {
        at(0);
        // right soft: sound off; the intro runs its slides by itself, then the role slides in
        press(RSK);
        // slides == null marks the end of the intro, and phase 1 is the role sliding in.
        waitFor("intro over", () -> MenuScreen.screen == 3 && MenuScreen.phase == 1 && MenuScreen.slides == null, 5000);
        assertEquals("all the slides were shown", 3, MenuScreen.slideIndex);
        assertFalse(GameCanvas.soundPlayer.enabled);
        assertEquals("no music asked for", -1, GameCanvas.soundPlayer.currentTrack);
        // Centred on a 240-pixel-wide screen means roleX == (240 - width) / 2; for example, a
        // 100-pixel image stops at 70.
        waitFor("the role centred", () -> MenuScreen.roleX == (240 - MenuScreen.roleImage.getWidth()) / 2, 5000);
        press(FIRE);
        at(4);
        assertEquals(s(10) + s(45), label(1));

        // once more with left soft: music on, looped; right soft skips the intro (held on its first slide here)
        MenuScreen.backgroundImage = Image.createImage("/cg.png");
        MenuScreen.slides = new ItemList("/cg.dat", MenuScreen.backgroundImage);
        MenuScreen.slideIndex = 0;
        MenuScreen.roleX = 0;
        // A huge delay holds the intro on slide 0 long enough to check the music before skipping.
        MenuScreen.slideDelay = 1000000;
        try
        {
            // Shows the sound question again, rebuilt as the game does it.
            place(0);
            press(LSK);
            waitFor("intro", () -> MenuScreen.screen == 3 && MenuScreen.phase == 0, 10000);
            assertTrue(GameCanvas.soundPlayer.enabled);
            assertEquals(GameCanvas.trackMain, GameCanvas.soundPlayer.currentTrack);
            // -1 is the count Player.setLoopCount takes for endless looping.
            assertEquals("m.mid loops", -1, GameCanvas.soundPlayer.loopCount);
            music(Player.STARTED);
            assertEquals("/m.mid", GameCanvas.instance.musicFiles[GameCanvas.soundPlayer.currentTrack]);
            assertEquals(0, MenuScreen.slideIndex);
            press(RSK);
            assertEquals("skipped", 1, MenuScreen.phase);
            assertNull(MenuScreen.slides);
        }
        finally
        {
            // Restores the short delay even if an assertion above failed, so it does not stay at a
            // million for the rest of the run.
            MenuScreen.slideDelay = 1;
        }
        waitFor("the role centred", () -> MenuScreen.roleX == (240 - MenuScreen.roleImage.getWidth()) / 2, 5000);
        press(FIRE);
        at(4);
        assertEquals(s(10) + s(44), label(1));
        music(Player.STARTED);
    }

    @Test
    public void j03_mainMenuSoundHelpAboutExitStart()
    {
        at(4);
        // Five main-menu rows. Row 1 joins s(10) with s(44) or s(45), following the sound setting.
        assertEquals(Arrays.asList(s(8), s(10) + s(44), s(9), s(11), s(12)), Arrays.asList(label(0), label(1), label(2), label(3), label(4)));
        // sound off and on again: the label and the music follow
        press(DOWN);
        assertEquals(1, MenuScreen.menu.selectedIndex);
        press(FIRE);
        assertFalse(GameCanvas.soundPlayer.enabled);
        assertEquals(s(10) + s(45), label(1));
        // Sound off leaves the player prefetched rather than closing it; sound on starts it again.
        music(Player.PREFETCHED);
        press(FIRE);
        assertTrue(GameCanvas.soundPlayer.enabled);
        assertEquals(s(10) + s(44), label(1));
        music(Player.STARTED);
        // help and about, right soft goes back
        press(DOWN);
        press(FIRE);
        at(6);
        press(RSK);
        at(4);
        // Going back rebuilds the main menu with row 0 selected, so three downs land on row 3,
        // which opens screen 8.
        for (int i = 0; i < 3; i++)
        {
            press(DOWN);
        }
        press(FIRE);
        at(8);
        press(RSK);
        at(4);
        // exit asks; no goes back (yes: ExitTest)
        for (int i = 0; i < 4; i++)
        {
            press(DOWN);
        }
        assertEquals(4, MenuScreen.menu.selectedIndex);
        // The left soft key acts on the selected row, here opening the exit confirmation (screen
        // 9).
        press(LSK);
        at(9);
        press(RSK);
        at(4);
        assertTrue(GameCanvas.running);
        // Row 0 is selected again after the return, so FIRE opens the mode menu (103).
        press(FIRE);
        at(103);
    }

    @Test
    public void j04_modeMenuStoryAndChallengeOnlyOnceTheStoryIsCleared()
    {
        at(103);
        assertEquals(Arrays.asList(s(13), s(14)), Arrays.asList(label(0), label(1)));
        press(DOWN);
        press(FIRE);
        // Row 1, challenge, gives notice screen 111 while kungfuLevel is below 4.
        at(111);
        press(RSK);
        at(103);
        // The mode menu is left and shown again after the change, so the rebuilt menu reads the
        // new level and row 1 opens the challenge menu (105).
        GameCanvas.kungfuLevel = 4;
        press(RSK);
        at(4);
        press(FIRE);
        at(103);
        press(DOWN);
        press(FIRE);
        at(105);
        press(RSK);
        at(103);
        // Reset to 0 before the story menu, so no level is open.
        GameCanvas.kungfuLevel = 0;
        press(FIRE);
        at(104);
    }

    @Test
    public void j05_storyMenuNewGameAndContinue() throws Exception
    {
        at(104);
        // no save: continue shows its notice, new game starts at level 1
        press(DOWN);
        press(FIRE);
        at(109);
        press(RSK);
        at(104);
        // Row 0, new game, with no save goes straight to the level list (5) at level 1, stage 0.
        press(FIRE);
        at(5);
        assertEquals(1, GameCanvas.kungfuLevel);
        assertEquals(0, GameCanvas.stage);
        // with a save (level 2 reached): continue keeps it, new game asks, then clears it
        GameCanvas.kungfuLevel = 2;
        // Writes the kungfu record and sets kungfuSaved, which changes what both story rows do.
        GameSaveStore.saveKungfu();
        assertTrue(GameCanvas.kungfuSaved);
        press(RSK);
        at(104);
        press(DOWN);
        press(FIRE);
        at(5);
        assertEquals(2, GameCanvas.kungfuLevel);
        press(RSK);
        at(104);
        press(FIRE);
        // New game with a save opens confirmation 21. Its right soft key returns to the main menu
        // (4), not the story menu, and keeps level 2.
        at(21);
        press(RSK);
        at(4);
        assertEquals(2, GameCanvas.kungfuLevel);
        press(FIRE);
        at(103);
        press(FIRE);
        at(104);
        press(FIRE);
        at(21);
        // Confirming resets to level 1, clears kungfuSaved and deletes the "kungfu" record store.
        press(LSK);
        at(5);
        assertEquals(1, GameCanvas.kungfuLevel);
        assertFalse(GameCanvas.kungfuSaved);
        String[] stores = javax.microedition.rms.RecordStore.listRecordStores();
        // listRecordStores returns null when the MIDlet owns no stores, which also counts as
        // deleted.
        assertTrue("the save is deleted", stores == null || !Arrays.asList(stores).contains("kungfu"));
    }

    @Test
    public void j06_levelSelectBriefingAndStart()
    {
        at(5);
        // At kungfuLevel 1 only row 0 is open, so row 1 gives notice 110.
        assertEquals(Arrays.asList(s(67), s(68), s(69)), Arrays.asList(label(0), label(1), label(2)));
        press(DOWN);
        press(FIRE);
        at(110);
        press(RSK);
        at(5);
        press(FIRE);
        // Row 0 opens the briefing (25) for stage 0. Its items are s(70) wrapped to
        // GameCanvas.messageX by the game's text renderer.
        at(25);
        assertEquals(0, GameCanvas.stage);
        assertEquals(UiDraw.wrapText(s(70), GameCanvas.textRenderer, GameCanvas.messageX), items());
        // The left soft key starts the stage; with no offer pending, play begins and lastMenu
        // holds 104, the story menu it came through.
        press(LSK);
        playing();
        assertFalse(GameState.pending);
        assertEquals(104, MenuScreen.lastMenu);
        assertEquals("the menu music is shut down in play", -1, music());
    }

    @Test
    public void j10_pauseMenuInPlay()
    {
        playing();
        press(LSK);
        // The left soft key in play raises the pause menu (13) over the PlayScene. initialized is
        // true while it is up, and FIRE on row 0 clears it to resume.
        waitFor("pause menu", () -> GameCanvas.initialized && MenuScreen.screen == 13, 3000);
        assertEquals(Arrays.asList(s(49), s(10) + s(44), s(9), s(50), s(12)), Arrays.asList(label(0), label(1), label(2), label(3), label(4)));
        press(FIRE);
        assertFalse("resumed", GameCanvas.initialized);
        assertTrue(GameCanvas.instance.currentScreen instanceof PlayScene);
        press(LSK);
        assertTrue(GameCanvas.initialized);
        // sound: the label follows; no music starts in play
        press(DOWN);
        press(FIRE);
        assertFalse(GameCanvas.soundPlayer.enabled);
        assertEquals(s(10) + s(45), label(1));
        press(FIRE);
        assertTrue(GameCanvas.soundPlayer.enabled);
        assertEquals(-1, music());
        press(DOWN);
        press(FIRE);
        // Row 2 opens screen 17, and the right soft key returns to the pause menu.
        assertEquals(17, MenuScreen.screen);
        press(RSK);
        assertEquals(13, MenuScreen.screen);
        // Each return rebuilds the pause menu at row 0, so four downs reach row 4 (exit, 16) and
        // three reach row 3 (main menu, 15).
        for (int i = 0; i < 4; i++)
        {
            press(DOWN);
        }
        press(FIRE);
        assertEquals("exit asks", 16, MenuScreen.screen);
        press(RSK);
        assertEquals(13, MenuScreen.screen);
        for (int i = 0; i < 3; i++)
        {
            press(DOWN);
        }
        press(FIRE);
        assertEquals("main menu asks", 15, MenuScreen.screen);
        press(RSK);
        assertEquals(13, MenuScreen.screen);
        assertTrue(GameCanvas.instance.currentScreen instanceof PlayScene);
        for (int i = 0; i < 3; i++)
        {
            press(DOWN);
        }
        // FIRE on row 3 asks, and the left soft key confirms: play ends in the main menu with
        // initialized cleared and the menu music started again.
        press(FIRE);
        press(LSK);
        at(4);
        assertFalse(GameCanvas.initialized);
        music(Player.STARTED);
    }

    @Test
    public void j12_challengeMenusTickersAndLevelLists()
    {
        at(4);
        // kungfuLevel 4 opens challenge mode and all three level rows.
        GameCanvas.kungfuLevel = 4;
        press(FIRE);
        at(103);
        press(DOWN);
        press(FIRE);
        at(105);
        assertEquals(105, MenuScreen.lastMenu);
        assertEquals(Arrays.asList(s(15), s(16), s(17)), Arrays.asList(label(0), label(1), label(2)));
        assertTickerRuns();
        // For c = 0, 1 and 2, c downs from the rebuilt first row open screen 106 + c. The last
        // list stays up for the level choice.
        for (int c = 0; c < 3; c++)
        {
            for (int i = 0; i < c; i++)
            {
                press(DOWN);
            }
            press(FIRE);
            at(106 + c);
            assertEquals(106 + c, MenuScreen.subMenu);
            assertEquals(Arrays.asList(s(67), s(68), s(69)), Arrays.asList(label(0), label(1), label(2)));
            assertTickerRuns();
            if (c < 2)
            {
                press(RSK);
                at(105);
            }
        }
        // Two downs select the third level, whose briefing sets stage 2.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        at(25);
        assertEquals(2, GameCanvas.stage);
        press(LSK);
        playing();
        assertEquals(105, MenuScreen.lastMenu);
        assertEquals(108, MenuScreen.subMenu);
    }

    private static void assertTickerRuns()
    {
        // Passes once menuWidth differs from its value on entry within two seconds; a ticker that
        // stands still fails.
        int x = MenuScreen.menuWidth;
        waitFor("the ticker moving", () -> MenuScreen.menuWidth != x, 2000);
    }

    @Test
    public void j13_interruptionInPlayThenInTheMenu()
    {
        playing();
        // Making another Displayable current takes the canvas off screen, and the game answers
        // with its message overlay.
        Display display = Display.getDisplay(GameCanvas.instance.midlet);
        display.setCurrent(new Form("call"));
        waitFor("the overlay", () -> GameCanvas.showingMessage, 3000);
        display.setCurrent(GameCanvas.instance);
        // speed is read as a frame counter: if it has not changed after half a second, play is not
        // ticking while the overlay waits for a key.
        int frame = GameCanvas.instance.currentScreen.speed;
        sleep(500);
        assertEquals("the game stands still", frame, GameCanvas.instance.currentScreen.speed);
        assertTrue("press any key", GameCanvas.showingMessage);
        assertTrue(GameCanvas.initialized);
        assertEquals(13, MenuScreen.screen);
        // The first key only dismisses the overlay and leaves the pause menu up; the second, FIRE
        // on the resume row, returns to play.
        press(FIRE);
        assertFalse(GameCanvas.showingMessage);
        assertEquals("the pause menu stays", 13, MenuScreen.screen);
        assertTrue(GameCanvas.initialized);
        press(FIRE);
        assertFalse(GameCanvas.initialized);

        // in the menu: the pause screen, music stopped; any key goes back and the music plays again
        place(4);
        music(Player.STARTED);
        display.setCurrent(new Form("call"));
        // Interrupted in a menu, the game shows pause screen 24 and keeps screen 4 in
        // previousScreen.
        at(24);
        assertEquals(4, MenuScreen.previousScreen);
        music(Player.PREFETCHED);
        display.setCurrent(GameCanvas.instance);
        // Returning to the canvas alone does not leave screen 24; only a key does.
        sleep(300);
        assertEquals(24, MenuScreen.screen);
        press(FIRE);
        at(4);
        music(Player.STARTED);
    }
}
