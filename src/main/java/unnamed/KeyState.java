/*
 * Tracks key state as bit masks for a frame loop. pressKey and releaseKey gather events into
 * buffers between frames. update, called once per frame, moves those buffers into the per-frame
 * masks that the query methods read. keyToMask turns each key code into a bit, so queries take
 * masks and can test several keys at once. Held keys also drive a repeat counter, and the frames
 * counted since the last press drive the double-tap test.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyState
{
	public static int keysHeld = 0;
	public static int keysLast = 0;
	public static int keysDown = 0;
	public static int keysUpLast = 0;
	public static int pressedBuffer = 0;
	public static int releasedBuffer = 0;
	public static int lastKeysDown = 0;
	public static int sameFrameCount = 0;
	public static int repeatCount = 0;
	public static boolean repeating = false;

	/**
	 * Must run once per frame before the queries. It keeps the last nonzero press mask and counts
	 * updates since it, for isDoubleTapped.
	 */
	public static void update() {
		if( keysDown != 0 ) {
			lastKeysDown = keysDown;
			sameFrameCount = 0;
		}

		sameFrameCount++;

		// Any change in held keys restarts the repeat count at -1, and an unchanged nonzero hold
		// adds one each frame.
		if ( keysLast != keysHeld ) {
			repeatCount = -1;
			repeating = false;
		} else {
			if ( keysLast != 0 ) {
				repeatCount++;
				repeating = true;
			}
		}

		keysLast = keysHeld;
		// The buffers are cleared after copying, so a press that arrives between frames reads as
		// down for one update cycle only.
		keysDown = pressedBuffer;
		keysUpLast = releasedBuffer;
		pressedBuffer = 0;
		releasedBuffer = 0;
	}

	public static void pressKey(int key_code) {
		pressedBuffer |= keyToMask(key_code);
		keysLast |= pressedBuffer;
		keysHeld |= pressedBuffer;
	}

	public static void releaseKey(int key_code) {
		repeating = false;
		releasedBuffer |= keyToMask(key_code);
		keysHeld &= ~releasedBuffer;
	}

	// the queries below take a key bit mask, not a key code
	public static boolean isRepeating( int key ) {
		return repeating ? ( keysLast & key ) != 0 : false;
	}

	public static boolean isDown( int key ) {
		return ( keysDown & key ) != 0;
	}

	public static boolean isReleased( int key ) {
		return ( keysUpLast & key ) != 0;
	}

	public static boolean isDoubleTapped( int key ) {
		// True when this frame's press mask equals the previous nonzero one and fewer than 3
		// updates have counted since it. That means the second press landed within two updates
		// after the first press's frame.
		return ( keysDown & key ) != 0 && keysDown == lastKeysDown && sameFrameCount < 3;
	}

	public static boolean anyDown() {
		return keysDown != 0;
	}

	/**
	 * The repeat and double-tap counters are left as they are.
	 */
	public static void reset() {
		keysLast = keysHeld = keysDown = keysUpLast = pressedBuffer = releasedBuffer = 0;
	}

	// maps a key code to its bit in the key masks
	private static int keyToMask( int key ) {
		// Codes with no case map to 0 and never touch a mask. Each of the first four cases shares
		// one bit between two codes, and KEY_NUM5 and -5 also share a bit.
		switch( key ) {
			case -1:
			case Canvas.KEY_NUM2:
				return 1;

			case -2:
			case Canvas.KEY_NUM8:
				return 2;

			case -3:
			case Canvas.KEY_NUM4:
				return 4;

			case -4:
			case Canvas.KEY_NUM6:
				return 8;

			case Canvas.KEY_NUM0:
				return 0x0010;

			case Canvas.KEY_NUM1:
				return 0x0020;

			case Canvas.KEY_NUM3:
				return 0x0080;

			case Canvas.KEY_NUM5:
				return 0x40000;

			case Canvas.KEY_NUM7:
				return 0x800;

			case Canvas.KEY_NUM9:
				return 0x2000;

			case Canvas.KEY_STAR:
				return 0x4000;

			case Canvas.KEY_POUND:
				return 0x8000;

			case -5:
				return 0x40000;

			case -7:
				return 0x20000;

			case -6:
				return 0x10000;

			default:
				return 0x0000;
		}
	}
}
