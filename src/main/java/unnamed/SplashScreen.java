/*
 * Shows full-screen logos one at a time, each over a fill of its background color, switching every
 * second. After the last logo it loads save data and sends the world to screen 2. load sets the
 * start time and marks the screen done, and dispose drops the images before calling Timing.relax.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen {

	private final int[] backgroundColors = new int[] { 0xFFFFFF, 0xFFFFFF, 0xFFFFFF };
	private int frameIndex = 0;
	private long frameStartTime = 0;
	public Image[] logoImages = null;

	public SplashScreen( GameCanvas mw_canvas, int i_posX ) {
		super( mw_canvas, i_posX );
	}

	public final void load() {
		loadLogos();
		frameStartTime = System.currentTimeMillis();
		done = true;
	}

	public final void pause() {
		KeyState.reset();
		GameCanvas.showingMessage = true;
	}

	public final void resume() {
	}

	public final void dispose() {
		for( int i=0; i<logoImages.length; i++ ) {
			if ( logoImages[ i ] != null ) {
				logoImages[ i ] = null;
			}
		}

		Timing.relax();
	}

	public final void draw( Graphics g ) {
		DrawUtil.fillRect( g, backgroundColors[ frameIndex ], 0, 0, 240, 320 );
		// Shift binds looser than minus, so this centers the logo on 240x320: a logo 100 pixels
		// wide lands at x 70.
		g.drawImage( logoImages[ frameIndex ], 240 - logoImages[ frameIndex ].getWidth() >> 1, 320 - logoImages[ frameIndex ].getHeight() >> 1, 0 );
	}

	public final void handleInput() {
	}

	public final void update() {

		if( System.currentTimeMillis() - frameStartTime >= 1000 ) {
			frameStartTime = System.currentTimeMillis();
			frameIndex++;

			// frameIndex also indexes backgroundColors, which has three entries to match the three
			// logos.
			if ( frameIndex == logoImages.length ) {
				frameIndex = 0;
				frameStartTime = System.currentTimeMillis();
				GameSaveStore.loadKungfu();
				world.setScreen( 2 );
			}
		}
	}

	// loads /logo0.png .. /logo2.png
	private void loadLogos() {
		logoImages = new Image[ 3 ];

		try {
			for( int i = 0; i < logoImages.length; i++ ) {
				logoImages[ i ] = Image.createImage( "/logo" + i + ".png" );
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
