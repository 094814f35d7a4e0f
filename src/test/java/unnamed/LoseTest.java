package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.Test;

/** Lose: health gone, the revive offer (unpaid), the fail screen, then the main menu. */
public class LoseTest
{
    @Test
    public void theLastBlowLeadsThroughTheReviveOfferToTheFailScreen()
    {
        Fight.playLevel1();
        PlayScene s = Fight.scene();
        ActionController p = PlayScene.player;
        Fight.frozen(() -> {
            Fight.alone(50);
            Enemy fat = Fight.enemy(1, 0, 190, 280, 200); // a fat man, striking at the hero
            fat.setFlipped(true);
            fat.setState((byte) 4);
            s.addActor(fat);
        });
        waitFor("the blow", () -> p.health == 0, 3000);
        waitFor("the revive offer", () -> GameState.pending && GameState.kind == 16, 5000);
        assertEquals("he lies dead", 6, p.state);
        press(LSK); // try to buy: the stand-in does not pay
        waitFor("the failed page", () -> GameState.resultLines != null, 5000);
        press(RSK);
        waitFor("the fail screen", () -> Screen.mode == 4, 5000);
        assertEquals("no revive", 0, p.health);
        int[] px = new int[1];
        PlayScene.resultImage.getRGB(px, 0, 1, 0, 0, 1, 1);
        assertEquals("the fail image", 0x787878, px[0] & 0xffffff);
        press(FIRE);
        waitForMenu(4);
    }
}
