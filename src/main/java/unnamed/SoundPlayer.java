/*
 * Starts media players by sound id and reports whether one is playing. Both methods ignore ids
 * they can't use and swallow every exception.
 */
package unnamed;

import javax.microedition.media.Player;

public final class SoundPlayer
{
	private static final byte T_MIDI = 0;
	private static final byte T_MP3 = 1;
	private static final byte T_ADPCM = 2;
	private static final byte T_MP2 = 3;

	private Player[] players = new Player[ 16 ];
	private byte[] types = new byte[ 16 ];
	private int count = 0;


	// play sound id
	public final void play( int id )
	{
		try {
			if( id < 0 )
				return;

			// Ids at or above count are ignored, as is any id whose type is not one of the four
			// constants.
			if( id >= count ) {
				return;
			}

			switch( types[ id ] ) {
				case T_MIDI:
				case T_MP3:
				case T_ADPCM:
				case T_MP2:
					players[ id ].start();
				break;

				default:
				break;
			}
		} catch( Exception ex ) {
		}
	}

	// true while the player of the given sound is started
	public final boolean isStarted( int sound ) {
		try {
			// An out-of-range index or a null player throws into the catch, which yields false.
			if ( players[ sound ].getState() == javax.microedition.media.Player.STARTED ) {
				return true;
			}
			return false;
		} catch( Exception ex ) {
		}
		return false;
	}
}
