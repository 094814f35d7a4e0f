/*
 * Plays music tracks through MMAPI Players. Each trackTable row holds a resourcePaths index, a
 * mimeTypes index and a flag; a flag of 1 makes play, stopPlayer and loadPlayer return early for
 * that track. With single-player mode forced, only one Player exists: play loads it on first use,
 * releases and reloads it when the track changes, and rewinds and starts it when it is not
 * running. currentTrack and loopCount remember the last play so that pause can stop it and replay
 * can start it again.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer
{
  public boolean enabled = true;

  private String[] resourcePaths = null;

  private int[][] trackTable = null;

  private boolean[] loopFlags = null;

  private static final String[] mimeTypes = { "audio/midi", "audio/amr", "audio/mmf", "audio/x-wav" };

  private Player[] players = null;

  private Player singlePlayer = null;

  private boolean useSinglePlayer = false;

  /**
   * Stays -1 until the first play completes; until then stopCurrent and replay do nothing.
   */
  public int currentTrack = -1;

  public int loopCount = -1;

  public MusicPlayer(String[] resourcePaths, int[][] trackTable, boolean[] loopFlags, boolean singlePlayer) {
    this.resourcePaths = resourcePaths;
    this.trackTable = trackTable;
    this.loopFlags = loopFlags;
    this.useSinglePlayer = singlePlayer;
    // single-player mode is always forced on, whatever the argument says
    this.useSinglePlayer = true;
    if (!this.useSinglePlayer)
      createPlayers();
  }

  private void createPlayers()
  {
    try
    {
      this.players = new Player[this.trackTable.length];
      for (int i = 0; i < this.trackTable.length; i++) {
        loadPlayer(this.trackTable[i][0]);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Realizes and prefetches the Player before returning, then closes the stream, or closes it in
   * the catch on failure. A flagged track or a missing resource loads no Player.
   */
  private void loadPlayer(int index)
  {
    InputStream stream = null;
    try {
      if (this.trackTable[index][2] == 1)
        return;
      if ((stream = getClass().getResourceAsStream(this.resourcePaths[this.trackTable[index][0]])) == null) {
        return;
      }
      if (!this.useSinglePlayer) {
        this.players[index] = Manager.createPlayer(stream, mimeTypes[this.trackTable[index][1]]);
        this.players[index].realize();
        this.players[index].prefetch();
      } else {
        this.singlePlayer = Manager.createPlayer(stream, mimeTypes[this.trackTable[index][1]]);
        this.singlePlayer.realize();
        this.singlePlayer.prefetch();
      }
      stream.close();
      System.gc();
    } catch (Exception e) {
      e.printStackTrace();
      try {
        if (stream != null) stream.close();
      } catch (Exception ex) {
      }
    }
  }

  /**
   * loop is passed to setLoopCount, where -1 repeats without end. When enabled is false, index is
   * -1 or the track is flagged, play does nothing and leaves the playing track running.
   */
  public final void play(int index, int loop) {
    try {
      if (!this.enabled)
        return;
      if (index == -1)
        return;
      if (this.trackTable[index][2] == 1)
        return;
      if (!this.useSinglePlayer)
      {
        if ((this.players[index] == null) || (this.players[index].getState() != Player.CLOSED))
          reloadPlayer(index);
        if ((index != this.currentTrack) && (this.currentTrack != -1))
          stopPlayer(this.currentTrack);
        if (this.players[index].getState() != Player.STARTED) {
          this.players[index].prefetch();
          if (this.players[index].getMediaTime() != 0L)
            this.players[index].setMediaTime(0L);
          this.players[index].setLoopCount(loop);
          this.players[index].start();
        }
      }
      else {
        if ((this.singlePlayer == null) || (this.singlePlayer.getState() == Player.CLOSED)) {
          loadPlayer(index);
        }
        else if ((index != this.currentTrack) && (this.currentTrack != -1)) {
          reloadPlayer(index);
        }if (this.singlePlayer.getState() != Player.STARTED) {
          this.singlePlayer.prefetch();
          if (this.singlePlayer.getMediaTime() != 0L) {
            this.singlePlayer.setMediaTime(0L);
          }
          this.singlePlayer.setLoopCount(loop);
          this.singlePlayer.start();
        }
      }
      this.currentTrack = index;
      this.loopCount = loop;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void stopCurrent() {
    stopPlayer(this.currentTrack);
  }

  /**
   * In single-player mode index serves only the flag check. The one Player is stopped and rewound
   * to 0 only while it is running.
   */
  private void stopPlayer(int index)
  {
    try {
      if (index == -1)
        return;
      if (this.trackTable[index][2] == 1)
        return;
      if (this.useSinglePlayer)
      {
        if (this.singlePlayer == null)
          return;
        if (this.singlePlayer.getState() == Player.STARTED) {
          this.singlePlayer.stop();
          this.singlePlayer.setMediaTime(0L);
        }
      }
      else if (this.players[index] != null)
      {
        if (this.players[index].getState() == Player.STARTED) {
          this.players[index].stop();
          this.players[index].setMediaTime(0L);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void reloadPlayer(int index)
  {
    try {
      releasePlayer(index);
      loadPlayer(index);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Stops, deallocates and closes the Player and drops the reference, so the next play has to load
   * again.
   */
  private void releasePlayer(int index)
  {
    try {
      stopPlayer(index);
      if (!this.useSinglePlayer)
      {
        if (this.players[index] != null) {
          this.players[index].deallocate();
          this.players[index].close();
          this.players[index] = null;
        }
      } else {
        if (this.singlePlayer == null)
          return;
        this.singlePlayer.deallocate();
        this.singlePlayer.close();
        this.singlePlayer = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void releaseAll()
  {
    if (this.useSinglePlayer)
      return;
    for (int i = 0; i < this.trackTable.length; i++)
      releasePlayer(i);
  }

  /**
   * Index 0 feeds only stopPlayer's flag check; the single Player is released whatever track it
   * holds.
   */
  public final void shutdown()
  {
    if (this.useSinglePlayer)
      releasePlayer(0);
    else
      releaseAll();
    System.gc();
  }

  public final void pause() {
    stopCurrent();
  }

  /**
   * Restarts the remembered track from the beginning with its last loop count, but only for tracks
   * marked in loopFlags.
   */
  public final void replay()
  {
    if ((this.currentTrack != -1) && (this.loopFlags[this.currentTrack])) {
      play(this.currentTrack, this.loopCount);
    }
  }
}
