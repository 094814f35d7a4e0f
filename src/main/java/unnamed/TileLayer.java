/*
 * Loads a level from a stream into a row-major byte tile grid, a list of scroll stop x positions,
 * scenery sprites and the scene's enemies and player, then draws and scrolls that map. Drawing
 * goes through paintTiles, which either paints straight from the tile data to the screen or, once
 * setActive(true) has built a view-sized buffer, keeps that buffer as a wrap-around ring through
 * paintWrapped so only newly exposed strips are repainted. Both paths end in paintTileRegion and
 * paintTile. Horizontal scrolling goes through centerOn or scrollTowards, which compute a target
 * from an actor and clamp it between minScroll and maxScroll; updateBounds derives those limits
 * from stopPositions and stopCount. setView supplies the view rectangle and margin that both
 * drawing and scrolling read.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileLayer
{
    /**
     * Parses the whole level in one pass, in this stream order: map size, tile bytes, a short
     * entry count followed by that many types, columns and rows, then an enemy count followed by
     * per-entry lists. Any read failure lands in the catch and leaves whatever was built so far. A
     * null stream returns before any field is touched.
     */
    public final void load(DataInputStream stream)
    {
		try
		{
			if (stream == null)
			{
				return;
			}

			// Sizes are signed bytes, so a map can be at most 127 tiles wide or tall.
			this.mapCols = stream.readByte();
			this.mapRows = stream.readByte();
			this.tileWidth = 32;
			this.tileHeight = 32;
			// Aligns a 320-pixel-tall view with the map bottom: with 12 rows the map is 384 pixels
			// high and scrollY is 64.
			this.scrollY = mapRows * this.tileHeight - 320;
			this.minBoundX = 0;
			this.maxBoundX = this.mapCols * this.tileWidth;
			// Limits vertical clamping to the last four rows: with 10 rows minBoundY is 192 and
			// maxBoundY is 320, and on stages 0 and 1 the extra 16 makes the lower limit 208.
			this.minBoundY = (this.mapRows - 4) * this.tileHeight;
			this.maxBoundY = this.mapRows * this.tileHeight;
			if( GameCanvas.stage == 0 || GameCanvas.stage == 1 )
				this.minBoundY += 16;
			
			this.tiles = null;
			// Tiles are stored row-major, so indexAt later finds cell (col,row) at
			// mapCols*row+col.
			this.tiles = new byte[this.mapCols * this.mapRows];

			for (int i = 0; i < this.tiles.length; ++i)
			{
				this.tiles[i] = stream.readByte();
			}

			// The first pass counts type 0 entries as stops and every other type as a sprite, so
			// both arrays can be sized exactly before any positions are read.
			short count = stream.readShort();
			this.spriteCount = 0;
			this.stopCount = 0;
			byte[] cols;
			byte[] rows;
			byte[] types = new byte[count];

			int i;
			for (i = 0; i < count; ++i)
			{
				types[i] = stream.readByte();
				if (types[i] == 0)
				{
					++this.stopCount;
				}
				else
				{
					++this.spriteCount;
				}
			}
			
			// Next free sprite slot; it advances only when a case actually builds a sprite.
			int db_p = 0;
			
			this.sprites = new Sprite[this.spriteCount];
			this.stopPositions = new int[this.stopCount];
			// stopCount is reused here as the fill index for stopPositions and ends equal to the
			// number of stops again.
			this.stopCount = 0;
			cols = new byte[count];
			// 정지 좌표
			for (i = 0; i < count; ++i)
			{
				cols[i] = stream.readByte();
				if (types[i] == 0)
				{
					// Stops keep only an x position in pixels, the column times 32.
					this.stopPositions[this.stopCount++] = cols[i] * this.tileWidth;
				}
			}

			rows = new byte[count];
			for (i = 0; i < count; ++i)
			{
				rows[i] = stream.readByte();
				if (types[i] != 0)
				{
					// Sprite positions start at the tile's top-left pixel, and the offsets in
					// individual cases shift particular artwork from there.
					int x = cols[i] * this.tileWidth;
					int y = rows[i] * this.tileHeight;
					// The stage decides which artwork each type number means. continue moves
					// straight to the next entry, while the break after each inner switch only
					// leaves the stage switch. A stage or type with no case builds nothing, so
					// that sprites slot stays null, which the paint loops check for.
					switch( GameCanvas.stage )
					{
					case 0:
						switch (types[i])
						{
						case 1:
							this.sprites[db_p++] = new Sprite(PlayScene, PlayScene.bb0Data, this, types[i], x, y + 15, (byte) 0, (byte) 1);
							continue;
						case 2:
							this.sprites[db_p++] = new Sprite(PlayScene, PlayScene.bb1Data, this, types[i], x, y, (byte) 0, (byte) 1);
							continue;
						case 3:
							this.sprites[db_p++] = new Sprite(PlayScene, PlayScene.tb0Image, this, types[i], x, y, (byte) 1, (byte) 0);
							continue;
						case 4:
							this.sprites[db_p++] = new Sprite(PlayScene, PlayScene.tb1Image, this, types[i], x - 20, y + 2, (byte) 1, (byte) 0);
							continue;
						case 5:
							this.sprites[db_p++] = new Sprite(PlayScene, PlayScene.fzImage, this, types[i], x, y, (byte) 1, (byte) 0);
							continue;
						case 6:
							this.sprites[db_p++] = new Sprite(PlayScene, PlayScene.l0Image, this, types[i], x, y, (byte) 1, (byte) 1);
							continue;
						case 7:
							this.sprites[db_p++] = new Sprite(PlayScene, PlayScene.l1Image, this, types[i], x, y, (byte) 1, (byte) 1);
							continue;
						}
						break;
					case 1:
						switch( types[i] )
						{
						case 1:
							this.sprites[db_p++] = new Sprite(PlayScene, PlayScene.win0Image, this, types[i], x - 5, y, (byte) 1, (byte) 1);
							continue;
						case 2:
							this.sprites[db_p++] = new Sprite(PlayScene, PlayScene.win1Image, this, types[i], x + 8, y, (byte) 1, (byte) 1);
							continue;
						case 3:
							this.sprites[db_p++] = new Sprite(PlayScene, PlayScene.p0Image, this, types[i], x, y, (byte) 1, (byte) 1);
							continue;
						case 4:
							this.sprites[db_p++] = new Sprite(PlayScene, PlayScene.pai3Image, this, types[i], x, y, (byte) 1, (byte) 1);
							continue;
						case 5:
							this.sprites[db_p++] = new Sprite(PlayScene, PlayScene.pai4Image, this, types[i], x, y, (byte) 1, (byte) 1);
							continue;
						case 6:
							this.sprites[db_p++] = new Sprite(PlayScene, PlayScene.streetData, this, types[i], x, y, (byte) 0, (byte) 1);
							continue;
						case 7:
							this.sprites[db_p++] = new Sprite(PlayScene, PlayScene.pip0Image, this, types[i], x + 1, y, (byte) 1, (byte) 1);
							continue;
						case 8:
							this.sprites[db_p++] = new Sprite(PlayScene, PlayScene.pip1Image, this, types[i], x + 11, y, (byte) 1, (byte) 1);
							continue;
						case 9:
							this.sprites[db_p++] = new Sprite(PlayScene, PlayScene.pip2Image, this, types[i], x, y, (byte) 1, (byte) 1);
							continue;
						}
						break;
					case 2:
						switch ( types[i] )
						{
						case 1: // fire
							this.sprites[db_p++] = new Sprite(PlayScene, PlayScene.huoImage, this, types[i], x-16, y+6, (byte) 1, (byte) 1);
							continue;
						case 2: // steel
							this.sprites[db_p++] = new Sprite(PlayScene, PlayScene.steelImage, this, types[i], x, y+16+6, (byte) 1, (byte) 1);
							continue;
						case 3: // net
							this.sprites[db_p++] = new Sprite(PlayScene, PlayScene.netImage, this, types[i], x, y, (byte) 1, (byte) 1);
							continue;
						case 4:
							this.sprites[db_p++] = new Sprite(PlayScene, PlayScene.npc31Data, this, types[i], x, y, (byte) 0, (byte) 1);
							continue;
						case 5:
							this.sprites[db_p++] = new Sprite(PlayScene, PlayScene.npc32Data, this, types[i], x, y, (byte) 0, (byte) 1);
							continue;
						case 6:
							this.sprites[db_p++] = new Sprite(PlayScene, PlayScene.npc33Data, this, types[i], x, y, (byte) 0, (byte) 1);
							continue;
						case 7:
							this.sprites[db_p++] = new Sprite(PlayScene, PlayScene.npc34Data, this, types[i], x, y, (byte) 0, (byte) 1);
							continue;
						case 8: 
							this.sprites[db_p++] = new Sprite(PlayScene, PlayScene.huoData, this, types[i], x, y-6, (byte) 0, (byte) 1);
							continue;
						}
                        break;
                    }
				} // if 비 스톱							
			} // for

			// Resetting to 0 makes updateBounds treat the first stop as the next limit and no stop
			// as passed.
			this.stopCount = 0;
			Timing.relax();

			byte enemyTotal = stream.readByte();

			// The array has one slot fewer than there are entries, leaving room for exactly one
			// type 5 player entry; a level without one overflows the array, and the exception ends
			// loading in the catch.
			PlayScene.enemies = new Enemy[enemyTotal - 1];

			int enemyCount = 0;
			int health = 0;

			// The first per-entry byte list is read and discarded so that the column list starts
			// at the right place.
			for (i = 0; i < enemyTotal; ++i)
			{
				stream.readByte();
			}

			cols = new byte[enemyTotal];

			for (i = 0; i < enemyTotal; ++i)
			{
				cols[i] = stream.readByte();
			}

			rows = new byte[enemyTotal];

			for (i = 0; i < enemyTotal; ++i)
			{
				rows[i] = stream.readByte();
			}

			byte param = 0;
			byte kind;
			byte type;
			
			// Each record begins with a type: 0 reads kind, health and a parameter and has the
			// scene build the enemy, 1 to 4 read health and use fixed data, and 5 places the
			// player.
			for (byte slot = 0; slot < enemyTotal; ++slot)
			{
				health = 0;
				switch (type = stream.readByte())
				{
				case 0:
					kind = stream.readByte();
					health = stream.readByte();
					param = stream.readByte();

					PlayScene.enemies[enemyCount] = PlayScene.createEnemy(kind, param);
					break;
				case 1:
					health = stream.readByte();
					PlayScene.enemies[enemyCount] = new Enemy(PlayScene, PlayScene.fatData);

					break;
				case 2:	
					health = stream.readByte();
					PlayScene.enemies[enemyCount] = new Enemy(PlayScene, PlayScene.bitchData);

					break;
				case 3:
					health = stream.readByte();
					PlayScene.enemies[enemyCount] = new Enemy(PlayScene, PlayScene.motoData);

					break;
				case 4:
					health = stream.readByte();
					PlayScene.enemies[enemyCount] = new Enemy(PlayScene, PlayScene.jokerData);
					break;
				case 5:
					// type = 5 : 플레이어 위치
					PlayScene.player = new ActionController(PlayScene, PlayScene.heroData);

					// Actors stand at the bottom centre of their tile: column 3, row 5 gives x 112
					// and y 192.
					PlayScene.player.posX = cols[slot] * this.tileWidth + (this.tileWidth >> 1);

					PlayScene.player.posY = rows[slot] * this.tileHeight + this.tileHeight;
					break;
				}

				if (type != 5)
				{
					// Health bytes are scaled by 100, so a stored 3 becomes 300.
					PlayScene.enemies[enemyCount].health = health * 100;
					PlayScene.enemies[enemyCount].initState();
					PlayScene.enemies[enemyCount].posX = cols[slot] * this.tileWidth + (this.tileWidth >> 1);

					PlayScene.enemies[enemyCount].posY = rows[slot] * this.tileHeight + this.tileHeight;
					PlayScene.enemies[enemyCount].setup(type, (byte) 0);
					++enemyCount;
				}

				// Four trailing bytes per record are read and dropped.
				stream.readByte();
				stream.readByte();
				stream.readByte();

				stream.readByte();
			}

			// loadLevel receives 0 here because stopCount was reset above.
			PlayScene.loadLevel(this.stopCount);
			stream.close();
			Timing.relax();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }

    /**
     * Rebuilds the buffer only while buffering is active and the size has changed. The margin is
     * half the width, for example 120 on a 240-pixel view, which makes targetFor keep the actor
     * centred.
     */
    public final void setView(int x, int y, int newViewWidth, int newViewHeight)
    {
		if (this.active && (this.viewWidth != newViewWidth || this.viewHeight != newViewHeight))
		{
			// The new size has to be stored before createBuffer, because createBuffer sizes the
			// image from viewWidth and viewHeight.
			this.viewWidth = newViewWidth;
			this.viewHeight = newViewHeight;
			this.createBuffer();
		}

		this.viewX = x;
		this.viewY = y;
		this.viewWidth = newViewWidth;
		this.viewHeight = newViewHeight;
		this.margin = this.viewWidth * 50 / 100;
    }

    /**
     * Returns the row-major index of a cell, or -1 for any cell outside the map; for example,
     * column 2, row 1 on a 20-column map gives 22.
     */
    private int indexAt(int col, int row)
    {
		return col >= 0 && col < this.mapCols && row >= 0 && row < this.mapRows ? this.mapCols * row + col : -1;
    }

    /**
     * Returns the tile byte, or -1 for an index outside the array.
     */
    private byte tileAt(int index)
    {
		return index >= 0 && index < this.tiles.length ? this.tiles[index] : (byte) -1;
    }

    /**
     * Calls update on each sprite in load order; an exception is printed rather than passed on.
     */
    public final void updateSprites()
    {
		try
		{
			int i = 0;
			
			for (i = 0; i < this.spriteCount; ++i)
			{
				this.sprites[i].update();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }

    public final void paintTiles(Graphics g)
    {
		try
		{
			DrawUtil.resetClip(g);
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			// Buffered mode draws the whole view from the ring buffer; otherwise only the part of
			// the current clip that lies inside the view rectangle is painted straight from the
			// tile data.
			if (this.active)
			{
				this.paintWrapped(g, this.scrollX, this.scrollY);
			}
			else
			{
				int x = clipX;
				int y = clipY;
				int width = clipWidth;
				int height = clipHeight;
				if (x < this.viewX)
				{
					x = this.viewX;
				}
				if (y < this.viewY)
				{
					y = this.viewY;
				}
				// Trims the right and bottom edges at the view's far side: clip x 200 with width
				// 100, in a view ending at 240, leaves a width of 40.
				if (x + width > this.viewX + this.viewWidth)
				{
					width -= x + width - (this.viewX + this.viewWidth);
				}
				if (y + height > this.viewY + this.viewHeight)
				{
					height -= y + height - (this.viewY + this.viewHeight);
				}

				this.paintTileRegion(g, this.scrollX, this.scrollY, x, y, width, height);
			}

			// Restores the caller's clip, since every tile draw narrows it.
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }

    /**
     * Draws only the sprites on layer 1 and skips slots that load left null.
     */
    public final void paintForeground(Graphics g)
    {
		int i = 0;
			
		for (i = 0; i < this.spriteCount; ++i)
		{
			if (this.sprites[i] != null && this.sprites[i].layer == 1)
			{
				this.sprites[i].render(g);
			}
		}
    }

    /**
     * Draws only the sprites on layer 0 and skips slots that load left null.
     */
    public final void paintBackground(Graphics g)
    {
		int i = 0;

		for (i = 0; i < this.spriteCount; ++i)
		{
			if (this.sprites[i] != null && this.sprites[i].layer == 0)
			{
				this.sprites[i].render(g);
			}
		}
    }

    // Scrolls the off-screen buffer as a wrap-around ring, repainting only the newly exposed strips
    private void paintWrapped(Graphics g, int newX, int newY)
    {
		// The buffer holds the view as a ring: the world point (lastX,lastY) sits at buffer pixel
		// (offsetX,offsetY), and whatever lies to its right or below wraps around to column 0 and
		// row 0.
		Graphics back = this.bufferGraphics;
		int deltaX = newX - this.lastX;
		int deltaY = newY - this.lastY;
		// An incremental update only works when the move is no larger than the view on each axis;
		// a bigger jump, or a freshly created buffer, goes to the full repaint below.
		if (!this.needsFullRedraw && Math.abs(deltaX) <= this.viewWidth && Math.abs(deltaY) <= this.viewHeight)
		{
			// newOffsetX is where the new left edge lands in the ring; it can run past either end,
			// and the branches below wrap it.
			int newOffsetX = this.offsetX + deltaX;
			if (deltaX > 0)
			{
				// The exposed strip starts at world x lastX+viewWidth, which in the ring falls
				// exactly at offsetX; each strip is split in two vertically because the ring also
				// wraps at offsetY.
				int stripX = newX + this.viewWidth - deltaX;
				if (newOffsetX > this.viewWidth)
				{
					// The strip crosses the ring's right edge: with a 240 view, offsetX 200 and
					// deltaX 60, 40 pixels are painted at buffer x 200 and the other 20 at x 0,
					// leaving newOffsetX at 20.
					this.paintTileRegion(back, stripX, this.lastY, this.offsetX, this.offsetY, this.viewWidth - this.offsetX, this.viewHeight - this.offsetY);
					this.paintTileRegion(back, stripX, this.lastY + this.viewHeight - this.offsetY, this.offsetX, 0, this.viewWidth - this.offsetX, this.offsetY);
					this.paintTileRegion(back, stripX + (this.viewWidth - this.offsetX), this.lastY, 0, this.offsetY, newOffsetX - this.viewWidth, this.viewHeight - this.offsetY);
					this.paintTileRegion(back, stripX + (this.viewWidth - this.offsetX), this.lastY + this.viewHeight - this.offsetY, 0, 0, newOffsetX - this.viewWidth, this.offsetY);
					newOffsetX -= this.viewWidth;
				}
				else
				{
					this.paintTileRegion(back, stripX, this.lastY, this.offsetX, this.offsetY, deltaX, this.viewHeight - this.offsetY);
					this.paintTileRegion(back, stripX, this.lastY + this.viewHeight - this.offsetY, this.offsetX, 0, deltaX, this.offsetY);
				}
			}
			else if (deltaX < 0)
			{
				if (newOffsetX < 0)
				{
					// stripX is the world x stored at buffer column 0. With offsetX 10, deltaX -30
					// and a 240 view, buffer 0..10 is painted from lastX-10 and buffer 220..240
					// from newX, giving newOffsetX 220.
					int stripX = this.lastX - this.offsetX;
					this.paintTileRegion(back, stripX, this.lastY, 0, this.offsetY, this.offsetX, this.viewHeight - this.offsetY);
					this.paintTileRegion(back, stripX, this.lastY + this.viewHeight - this.offsetY, 0, 0, this.offsetX, this.offsetY);
					this.paintTileRegion(back, stripX + newOffsetX, this.lastY, this.viewWidth + newOffsetX, this.offsetY, -newOffsetX, this.viewHeight - this.offsetY);
					this.paintTileRegion(back, stripX + newOffsetX, this.lastY + this.viewHeight - this.offsetY, this.viewWidth + newOffsetX, 0, -newOffsetX, this.offsetY);
					newOffsetX = this.viewWidth + newOffsetX;
				}
				else
				{
					// Without wrapping, the new columns run from newX and are painted at buffer x
					// newOffsetX, -deltaX pixels wide.
					this.paintTileRegion(back, newX, this.lastY, newOffsetX, this.offsetY, -deltaX, this.viewHeight - this.offsetY);
					this.paintTileRegion(back, newX, this.lastY + this.viewHeight - this.offsetY, newOffsetX, 0, -deltaX, this.offsetY);
				}
			}

			// offsetX is stored before the vertical pass, which paints its rows using newX and the
			// new offsetX, so the corner shared by both strips matches the current view.
			this.offsetX = newOffsetX;
			int newOffsetY = this.offsetY + deltaY;
			if (deltaY > 0)
			{
				// New rows enter at world y lastY+viewHeight, which sits at buffer row offsetY;
				// each row strip is split at offsetX, where the ring wraps horizontally.
				int stripY = newY + this.viewHeight - deltaY;
				if (newOffsetY > this.viewHeight)
				{
					this.paintTileRegion(back, newX, stripY, this.offsetX, this.offsetY, this.viewWidth - this.offsetX, this.viewHeight - this.offsetY);
					this.paintTileRegion(back, newX + this.viewWidth - this.offsetX, stripY, 0, this.offsetY, this.offsetX, this.viewHeight - this.offsetY);
					this.paintTileRegion(back, newX, stripY + (this.viewHeight - this.offsetY), this.offsetX, 0, this.viewWidth - this.offsetX, newOffsetY - this.viewHeight);
					this.paintTileRegion(back, newX + this.viewWidth - this.offsetX, stripY + (this.viewHeight - this.offsetY), 0, 0, this.offsetX, newOffsetY - this.viewHeight);
					newOffsetY -= this.viewHeight;
				}
				else
				{
					this.paintTileRegion(back, newX, stripY, this.offsetX, this.offsetY, this.viewWidth - this.offsetX, deltaY);
					this.paintTileRegion(back, newX + this.viewWidth - this.offsetX, stripY, 0, this.offsetY, this.offsetX, deltaY);
				}
			}
			else if (deltaY < 0)
			{
				if (newOffsetY < 0)
				{
					// stripY is the world y at buffer row 0; wrapping works as in the horizontal
					// case, with the part above row 0 going to the bottom of the buffer.
					int stripY = this.lastY - this.offsetY;
					this.paintTileRegion(back, newX, stripY, this.offsetX, 0, this.viewWidth - this.offsetX, this.offsetY);
					this.paintTileRegion(back, newX + this.viewWidth - this.offsetX, stripY, 0, 0, this.offsetX, this.offsetY);
					this.paintTileRegion(back, newX, stripY + newOffsetY, this.offsetX, this.viewHeight + newOffsetY, this.viewWidth - this.offsetX, -newOffsetY);
					this.paintTileRegion(back, newX + this.viewWidth - this.offsetX, stripY + newOffsetY, 0, this.viewHeight + newOffsetY, this.offsetX, -newOffsetY);
					newOffsetY = this.viewHeight + newOffsetY;
				}
				else
				{
					this.paintTileRegion(back, newX, newY, this.offsetX, newOffsetY, this.viewWidth - this.offsetX, -deltaY);
					this.paintTileRegion(back, newX + this.viewWidth - this.offsetX, newY, 0, newOffsetY, this.offsetX, -deltaY);
				}
			}

			this.offsetY = newOffsetY;
			// The ring is copied out in four pieces: the buffer from (offsetX,offsetY) to its far
			// corner goes to the view's top-left, and the wrapped columns and rows fill the right,
			// bottom and corner pieces. If offsetX equals viewWidth, the first piece has zero
			// width and the second covers the whole view. Anchor 20 is Graphics.TOP|Graphics.LEFT.
			int clipWidth = this.viewWidth - this.offsetX;
			int clipHeight = this.viewHeight - this.offsetY;
			// Resets the buffer clip that the strip painting left narrowed.
			back.setClip(0, 0, this.viewWidth, this.viewHeight);
			g.setClip(this.viewX, this.viewY, clipWidth, clipHeight);
			g.drawImage(this.buffer, this.viewX - this.offsetX, this.viewY - this.offsetY, 20);
			
			g.setClip(this.viewX + clipWidth, this.viewY, this.offsetX, clipHeight);
			g.drawImage(this.buffer, clipWidth + this.viewX, this.viewY - this.offsetY, 20);
			
			g.setClip(this.viewX, clipHeight + this.viewY, clipWidth, this.offsetY);
			g.drawImage(this.buffer, this.viewX - this.offsetX, clipHeight + this.viewY, 20);
			
			g.setClip(this.viewX + clipWidth, clipHeight + this.viewY, this.offsetX, this.offsetY);
			g.drawImage(this.buffer, clipWidth + this.viewX, clipHeight + this.viewY, 20);
		}
		else
		{
			// Full repaint: the buffer is refilled with world pixels from (newX,newY) at ring
			// offset 0, and nothing is copied to g in this call.
			this.needsFullRedraw = false;
			this.paintTileRegion(back, newX, newY, 0, 0, this.viewWidth, this.viewHeight);
			this.offsetX = 0;
			this.offsetY = 0;
		}

		// The next call measures its delta against this position.
		this.lastX = newX;
		this.lastY = newY;
    }

    /**
     * Fills a destination rectangle tile by tile with the map pixels starting at world
     * (srcX,srcY): a partial first column and row, runs of full tiles, then a partial last column
     * and row, each drawn with its own clip.
     */
    private void paintTileRegion(Graphics g, int srcX, int srcY, int destX, int destY, int width, int height)
    {
		int overlapLeft = 0;
		int fullTileCount = 0;
		int extraRight = 0;
		int idx = 0;
		int fullRowCount = 0;
		int extraBottom = 0;
		// These locals shadow the ring offsets of the same name and hold the source point's
		// position inside its tile.
		int offsetX = MathUtil.mod(srcX, this.tileWidth);
		int offsetY = MathUtil.mod(srcY, this.tileHeight);
		if (offsetX > 0)
		{
			overlapLeft = this.tileWidth - offsetX;
		}

		int overlapTop = 0;
		if (offsetY > 0)
		{
			overlapTop = this.tileHeight - offsetY;
		}
		// With offsetX 6 and 32-pixel tiles, overlapLeft is 26; a width of 100 then leaves 74,
		// which splits into 2 full tiles and a 10-pixel extraRight (26+64+10=100). A width under
		// 26 is all overlap and has no full tiles.
		if (overlapLeft > width)
		{
			overlapLeft = width;
		}
		else
		{
			width -= overlapLeft;
			fullTileCount = MathUtil.floorDiv(width, this.tileWidth);
			extraRight = MathUtil.mod(width, this.tileWidth);
		}

		if (overlapTop > height)
		{
			overlapTop = height;
		}
		else
		{
			height -= overlapTop;
			fullRowCount = MathUtil.floorDiv(height, this.tileHeight);
			extraBottom = MathUtil.mod(height, this.tileHeight);
		}

		int rowStart;
		// indexAt gives -1 for a start outside the map, and draws guarded by tileIndex >= 0 are
		// then skipped.
		int tileIndex = rowStart = this.indexAt(MathUtil.floorDiv(srcX, this.tileWidth), MathUtil.floorDiv(srcY, this.tileHeight));
		int drawX = destX;
		int drawY = destY;
		// Running past the last tile ends the whole region at once, because every later tile in
		// row-major order lies further on.
		int lastIndex = this.tiles.length - 1;

		int tile;
		if (overlapTop > 0)
		{
			if (overlapLeft > 0)
			{
				if (tileIndex >= 0)
				{
					if (tileIndex > lastIndex)
					{
						return;
					}

					tile = this.tileAt(tileIndex++);
					g.setClip(drawX, drawY, overlapLeft, overlapTop);
					// The tile is drawn at its true origin, up and left of the clip by the in-tile
					// offsets, so only its lower-right part shows.
					this.paintTile(g, tile, drawX - offsetX, drawY - offsetY, 20);
				}

				drawX += overlapLeft;
			}

			for (idx = 0; idx < fullTileCount; ++idx)
			{
				if (tileIndex >= 0)
				{
					if (tileIndex > lastIndex)
					{
						return;
					}

					tile = this.tileAt(tileIndex++);
					g.setClip(drawX, drawY, this.tileWidth, overlapTop);
					this.paintTile(g, tile, drawX, drawY - offsetY, 20);
				}

				drawX += this.tileWidth;
			}

			if (extraRight > 0 && tileIndex >= 0)
			{
				if (tileIndex > lastIndex)
				{
					return;
				}

				// The partial last tile is read without advancing, because the next row restarts
				// from rowStart plus mapCols.
				tile = this.tileAt(tileIndex);
				g.setClip(drawX, drawY, extraRight, overlapTop);
				this.paintTile(g, tile, drawX, drawY - offsetY, 20);
			}

			drawY += overlapTop;
			// Moves the start index down one map row for the next band.
			rowStart += this.mapCols;
			tileIndex = rowStart;
		}

		for (int row = 0; row < fullRowCount; ++row)
		{
			drawX = destX;
			if (overlapLeft > 0)
			{
				if (tileIndex >= 0)
				{
					if (tileIndex > lastIndex)
					{
						return;
					}

					tile = this.tileAt(tileIndex++);
					g.setClip(drawX, drawY, overlapLeft, this.tileHeight);
					this.paintTile(g, tile, drawX - offsetX, drawY, 20);
				}

				drawX += overlapLeft;
			}

			for (idx = 0; idx < fullTileCount; ++idx)
			{
				if (tileIndex >= 0)
				{
					if (tileIndex > lastIndex)
					{
						return;
					}

					tile = this.tileAt(tileIndex++);
					g.setClip(drawX, drawY, this.tileWidth, this.tileHeight);
					this.paintTile(g, tile, drawX, drawY, 20);
				}

				drawX += this.tileWidth;
			}

			if (extraRight > 0 && tileIndex >= 0)
			{
				if (tileIndex > lastIndex)
				{
					return;
				}

				tile = this.tileAt(tileIndex);
				g.setClip(drawX, drawY, extraRight, this.tileHeight);
				this.paintTile(g, tile, drawX, drawY, 20);
			}

			drawY += this.tileHeight;
			rowStart += this.mapCols;
			tileIndex = rowStart;
		}

		if (extraBottom > 0)
		{
			drawX = destX;
			if (overlapLeft > 0)
			{
				if (tileIndex >= 0)
				{
					if (tileIndex > lastIndex)
					{
						return;
					}

					tile = this.tileAt(tileIndex++);
					g.setClip(drawX, drawY, overlapLeft, extraBottom);
					this.paintTile(g, tile, drawX - offsetX, drawY, 20);
				}

				drawX += overlapLeft;
			}

			for (idx = 0; idx < fullTileCount; ++idx)
			{
				if (tileIndex >= 0)
				{
					if (tileIndex > lastIndex)
					{
						return;
					}

					tile = this.tileAt(tileIndex++);
					g.setClip(drawX, drawY, this.tileWidth, extraBottom);
					this.paintTile(g, tile, drawX, drawY, 20);
				}

				drawX += this.tileWidth;
			}

			if (extraRight > 0 && tileIndex >= 0)
			{
				if (tileIndex > lastIndex)
				{
					return;
				}

				tile = this.tileAt(tileIndex);
				g.setClip(drawX, drawY, extraRight, extraBottom);
				this.paintTile(g, tile, drawX, drawY, 20);
			}
		}
    }

    /**
     * Reads the tile sheet as a grid of 32-pixel cells filled left to right, then downward: a
     * 256-wide sheet has 8 columns, so tile 19 comes from column 3, row 2, at source (96,64).
     */
    private void paintTile(Graphics g, int tile, int x, int y, int anchor)
    {
		int columns;
		columns = this.tileSheet.getWidth() / this.tileWidth;
		DrawUtil.drawRegion(g, this.tileSheet, tile % columns * this.tileWidth, tile / columns * this.tileHeight, this.tileWidth, this.tileHeight, x, y, anchor);
    }

    /**
     * Turning buffering on builds the buffer at once if the view size is known; otherwise setView
     * builds it when a different size arrives. Turning it off drops the buffer. A call that
     * repeats the current state does nothing.
     */
    public final void setActive(boolean newActive)
    {
		if (newActive && !this.active)
		{
			if (this.viewWidth > 0 && this.viewHeight > 0)
			{
				this.createBuffer();
			}

			this.active = true;
		}
		else
		{
			if (!newActive && this.active)
			{
				this.buffer = null;
				this.active = false;
			}
		}
    }

    /**
     * Allocates a view-sized image and flags it for a full repaint, with lastX and lastY set to
     * the current scroll so later deltas start from there.
     */
    private void createBuffer()
    {
		try
		{
			this.buffer = null;
			this.buffer = Image.createImage(this.viewWidth, this.viewHeight);
			this.bufferGraphics = this.buffer.getGraphics();
			this.needsFullRedraw = true;
			this.lastX = this.scrollX;
			this.lastY = this.scrollY;
			this.offsetX = 0;
			this.offsetY = 0;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }

    /**
     * Returns the scrollX that keeps the actor between margin and viewWidth-margin on screen, or
     * the current scrollX if the actor is already there. With margin 120 on a 240 view both limits
     * are 120, so an actor at posX 500 gives 380.
     */
    private int targetFor(Actor actor)
    {
		int playerScreenX = 0;
		int target = 0;
		playerScreenX = actor.posX - this.scrollX;
		target = this.scrollX;
		if (playerScreenX < this.margin)
		{
			target = actor.posX - this.margin;
		}
		else if (playerScreenX > this.viewWidth - this.margin)
		{
			target = actor.posX - (this.viewWidth - this.margin);
		}

		return target;
	}

    /**
     * Snaps the scroll to the clamped target at once; updateBounds runs again after the move so
     * that minScroll follows the new scrollX.
     */
    public final void centerOn(Actor player)
    {
		this.targetX = this.targetFor(player);
		this.clampTarget();
		this.scrollX = this.targetX;
		this.updateBounds();
    }

    /**
     * minScroll is the lower of scrollX and the last stop passed, stopPositions[stopCount-1], or 0
     * before any stop is passed. maxScroll is the next stop, or maxBoundX once stopCount reaches
     * the array length. With stops 640 and 1280, stopCount 1 and scrollX 700, the limits are 640
     * and 1280.
     */
    private void updateBounds()
    {
		if (this.stopCount > 0)
		{
			this.minScroll = this.scrollX;
			if (this.minScroll > this.stopPositions[this.stopCount - 1])
			{
				this.minScroll = this.stopPositions[this.stopCount - 1];
			}
		}
		else
		{
			this.minScroll = 0;
		}

		this.maxScroll = this.maxBoundX;
		if (this.stopCount <= this.stopPositions.length - 1)
		{
			this.maxScroll = this.stopPositions[this.stopCount];
		}
    }

    /**
     * Moves scrollX toward the clamped target by at most 12 pixels per call: from 100 toward 130
     * it goes to 112, and toward 105 it lands on 105.
     */
    public final void scrollTowards(Actor actor)
    {
		this.targetX = this.targetFor(actor);
		this.clampTarget();
		if (MathUtil.abs(this.targetX - this.scrollX) > 12)
		{
			if (this.targetX < this.scrollX)
			{
				this.scrollX -= 12;
				if (this.scrollX < this.targetX)
				{
					this.scrollX = this.targetX;
				}
			}
			else
			{
				this.scrollX += 12;
				if (this.scrollX > this.targetX)
				{
					this.scrollX = this.targetX;
				}
			}
		}
		else
		{
			this.scrollX = this.targetX;
		}
    }

    /**
     * maxTarget subtracts the view width so the view's right edge stops at maxScroll; when the
     * range is narrower than the view, the lower bound wins because it is tested first.
     */
    private void clampTarget()
    {
		this.updateBounds();
		int maxTarget = this.maxScroll - this.viewWidth;
		if (this.targetX < this.minScroll)
		{
			this.targetX = this.minScroll;
		}
		else if (this.targetX > maxTarget)
		{
			this.targetX = maxTarget;
		}
    }

    /**
     * With no stop passed, any non-negative x counts; otherwise the actor must be to the right of
     * the last stop passed.
     */
    public final boolean isPastEnd(Actor player)
    {
		int posX = player.posX;
		if (this.stopCount == 0)
		{
			if (posX >= 0)
			{
				return true;
			}
		}
		else if (posX > this.stopPositions[this.stopCount - 1])
		{
			return true;
		}

		return false;
    }

    /**
     * The range is half-open: minScroll counts as inside and maxScroll as outside.
     */
    public final boolean isOutOfRange(int value)
    {
		return value < this.minScroll || value >= this.maxScroll;
    }

    /**
     * Both limits are inclusive here, unlike in isOutOfRange.
     */
    public final int clampToRange(int value)
    {
		int result = value;
		if (value < this.minScroll)
		{
			result = this.minScroll;
		}

		if (value > this.maxScroll)
		{
			result = this.maxScroll;
		}

		return result;
    }

    /**
     * Keeps y within the limits that load set from the map's last four rows.
     */
    public final int clampY(int value)
    {
		int result = value;
		if (value < this.minBoundY)
		{
			result = this.minBoundY;
		}

		if (value > this.maxBoundY)
		{
			result = this.maxBoundY;
		}

		return result;
    }

    /**
     * Keeps x between 0 and the map's pixel width, as set in load.
     */
    public final int clampX(int value)
    {
		int result = value;
		if (value < this.minBoundX)
		{
			result = this.minBoundX;
		}

		if (value > this.maxBoundX)
		{
			result = this.maxBoundX;
		}

		return result;
    }

    /**
     * Applies the same minBoundY to maxBoundY limits as clampY.
     */
    public final int clampYChecked(int value)
    {
		int result = value;
		if (value < this.minBoundY)
		{
			result = this.minBoundY;
		}

		if (value > this.maxBoundY)
		{
			result = this.maxBoundY;
		}

		return result;
    }

    /**
     * Compares the actor's x with the current minScroll.
     */
    public final boolean isBeforeStart(Actor player)
    {
		int posX;
		return (posX = player.posX) < this.minScroll;
    }

    /**
     * True within 20 pixels below maxScroll, and also for any value at or past it.
     */
    public final boolean isNearEnd(int value)
    {
		return this.maxScroll - value < 20;
    }

    /**
     * True within 20 pixels above minScroll, and also for any value at or below it.
     */
    public final boolean isNearStart(int value)
    {
		return value - this.minScroll < 20;
    }

///////////////////////////////////////////////	
//  member variable
///////////////////////////////////////////////	
    public int margin = 0;

    private int mapCols;
    private int mapRows = 0;
    private int tileWidth;
    private int tileHeight = 0;
    /**
     * World x of the view's left edge; scrollY is its top and is set only by load.
     */
    public int scrollX;
    public int scrollY = 0;
    private int targetX;
    /**
     * World position the buffer content was last painted for.
     */
    private int lastX;
    private int lastY = 0;
    /**
     * Position of (lastX,lastY) inside the ring buffer, from 0 up to the view size on each axis.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    public int viewX = 0;
    public int viewY = 0;
    public int viewWidth = 0;
    public int viewHeight = 0;
    /**
     * minScroll and maxScroll are the moving horizontal limits set by updateBounds; the bound
     * fields are fixed map limits set by load.
     */
    public int minScroll = 0;
    public int minBoundY = 0;
    public int maxScroll = 0;
    public int maxBoundY = 0;
    public int minBoundX = 0;
    public int maxBoundX = 0;
    /**
     * Set by createBuffer so the next paintWrapped repaints the buffer completely.
     */
    private boolean needsFullRedraw = false;
    /**
     * paintTile reads this image's width to find its column count, so it has to be set before any
     * tile is drawn.
     */
    public Image tileSheet = null;
    private Image buffer;
    private Graphics bufferGraphics;
    private boolean active = false;
    /**
     * This field name obscures the class of the same name, so every PlayScene.x access in this
     * class goes through the scene passed to the constructor.
     */
    private PlayScene PlayScene = null;
    public int[] stopPositions = null;
    /**
     * Index of the next stop: updateBounds and isPastEnd treat stops below it as passed.
     */
    public int stopCount = 0;
    private byte[] tiles = null;
    private Sprite[] sprites = null;
    /**
     * Number of sprite slots, which can include null slots for types that had no case.
     */
    private int spriteCount = 0;

    /**
     * Only stores the scene; load supplies the map and everything on it.
     */
    public TileLayer(PlayScene scene)
    {
		this.PlayScene = scene;
    }
}
