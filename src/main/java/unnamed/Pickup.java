/*
 * A collectible actor in category 2. Id 0 shows frame 1 and id 1 shows frame 0. While not removed,
 * update advances its animation and render draws it. spawnEffect grants the bonus, places a
 * particle in a free effect slot and marks the pickup removed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Pickup extends Actor {

	public boolean spawned = false;

	public Pickup( PlayScene m, ItemList ie, int id, int x, int y ) {
		super( m, ie );
		frameIndex = id;
		category = 2;
		posX = x;
		posY = y;

		switch( frameIndex ) {
			case 0:
				animator.setFrame( 1 );
			break;

			case 1:
				animator.setFrame( 0 );
			break;
		}

		spawned = false;
	}

	public final void update() {
		try {
			if( removed ) {
				return;
			}

			animator.advanceStep();
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
	}

	public final void render( Graphics gfx ) {
		try {
			if( removed ) {
				return;
			}

			// Screen position is view origin plus world position minus scroll, shifted by the
			// sprite size; for example, viewX 0, posX 120, scrollX 100 and spriteWidth 8 give 28.
			int despX = map.tileMap.viewX + posX - map.tileMap.scrollX;
			int despY = map.tileMap.viewY + posY - map.tileMap.scrollY;

			despX += spriteWidth;
			despY += spriteHeight;

			animator.draw( gfx, despX, despY );
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
	}

	public final boolean isFinished() {
		return removed;
	}

	public final void spawnEffect() {
		int type = 0;

		// Id 0 adds 500 health with particle type 7, and id 1 adds 200 mana with type 8. Any other
		// id grants nothing and uses type 0.
		switch( frameIndex ) {
			case 0:
				PlayScene.player.addHealth( 500 );
				type = 7;
			break;

			case 1:
				PlayScene.player.addMana( 200 );
				type = 8;
			break;
		}

		int pid = map.findFreeEffectSlot();
		map.effects[ pid ] = new Particle( map, map.ieData, posX, posY, type, false );

		markRemoved();
	}
}
