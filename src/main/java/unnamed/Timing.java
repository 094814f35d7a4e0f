/*
 * Thread helpers: relax asks for garbage collection, yields, then sleeps 10 ms, and sleep prints
 * an interruption and carries on.
 */
package unnamed;

public final class Timing {

	public static final void relax() {
		System.gc();
		Thread.currentThread().yield();
		sleep( 10 );
	}

	public static final void sleep( long millis ) {
		try {
			Thread.currentThread().sleep( millis );
		} catch ( InterruptedException ex ) {
			ex.printStackTrace();
		}
	}

	public static final long currentTime() {
		return System.currentTimeMillis();
	}
}
