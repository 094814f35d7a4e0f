package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;
import static unnamed.Menus.*;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/** Saved progress, and the GameSaveStore round trip it rests on, through the emulator's record stores. */
public class SavedProgressTest
{
    @Test
    public void j14_storyLevelAndActivationSurviveARestart()
    {
        boot();
        // what winning level 1 and buying the activation leave behind, written by the game's own saves
        GameCanvas.kungfuLevel = 2;
        GameSaveStore.saveKungfu();
        GameCanvas.activeValue = 1;
        GameSaveStore.saveActive();
        // quit: Exit, yes
        place(9);
        Thread loop = GameCanvas.instance.thread;
        press(LSK);
        waitFor("the MIDlet ended", () -> !loop.isAlive(), 5000);
        // start it again in the same emulator, whose record stores outlive the MIDlet as a phone's do; this JVM
        // keeps the game's static fields, which a phone starts afresh: give back their first values
        GameCanvas.running = true;
        GameCanvas.kungfuLevel = 0;
        GameCanvas.kungfuSaved = false;
        GameCanvas.activeValue = 0;
        GameCanvas old = GameCanvas.instance;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor("a new game canvas", () -> GameCanvas.instance != old, 10000);
        at(0);
        assertEquals("story progress loaded at start", 2, GameCanvas.kungfuLevel);
        assertTrue(GameCanvas.kungfuSaved);
        // Story > Continue: level 2 is open; Start plays it, the activation being loaded (no trial offer)
        place(104);
        press(DOWN);
        press(FIRE);
        at(5);
        press(DOWN);
        press(FIRE);
        at(25);
        assertEquals(1, GameCanvas.stage);
        press(LSK);
        playing();
        assertEquals(1, GameCanvas.activeValue);
        assertFalse(GameState.pending);
    }

    @Test
    public void saveStoreRoundTrip()
    {
        start();
        GameCanvas.kungfuLevel = 3;
        GameSaveStore.saveKungfu();
        assertTrue(GameCanvas.kungfuSaved);
        GameCanvas.activeValue = 1;
        GameSaveStore.saveActive();
        GameCanvas.kungfuLevel = 0;
        GameCanvas.kungfuSaved = false;
        GameCanvas.activeValue = 0;
        GameSaveStore.loadKungfu();
        GameSaveStore.loadActive();
        assertEquals("saving the activation keeps the story save", 3, GameCanvas.kungfuLevel);
        assertTrue(GameCanvas.kungfuSaved);
        assertEquals(1, GameCanvas.activeValue);
        GameCanvas.kungfuLevel = 4;
        GameSaveStore.saveKungfu();
        GameCanvas.kungfuLevel = 0;
        GameSaveStore.loadKungfu();
        assertEquals("a new save replaces the old", 4, GameCanvas.kungfuLevel);
        GameSaveStore.clearKungfu();
        GameCanvas.kungfuSaved = false;
        GameSaveStore.loadKungfu();
        assertFalse("no save after clearing", GameCanvas.kungfuSaved);
        GameSaveStore.clearKungfu();
    }
}
