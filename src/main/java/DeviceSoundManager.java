/*
 * Keeps a resource id and loop count for each slot, and on play opens that slot's MIDI file into a
 * new player held by the channel, closing whatever the channel held first.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Plays the MIDI resources of its slots through MMAPI players. */
public class DeviceSoundManager implements SoundManager
{
  private int[] resourceIds;
  private int[] loops;
  private Player[] channels;
  private boolean enabled;

  public DeviceSoundManager(GameEngine engine, int slots)
  {
    resourceIds = new int[slots];
    loops = new int[slots];
    channels = new Player[slots];
  }

  public void addSound(int slot, int resourceId, int loopCount, int flags)
  {
    resourceIds[slot] = resourceId;
    loops[slot] = loopCount;
  }

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
    if (!enabled)
    {
      // Turning sound off closes the player on every channel at once.
      for (int i = 0; i < channels.length; i++)
      {
        stop(i);
      }
    }
  }

  public void play(int channel, int slot)
  {
    // The channel is stopped even while sound is off, so a play call when disabled still silences
    // it.
    stop(channel);
    if (!enabled)
    {
      return;
    }
    // Any failure to open or start the player is swallowed, and the channel stays empty.
    try
    {
      Player player = Manager.createPlayer(Resources.open(resourceIds[slot], ".mid"), "audio/midi");
      player.setLoopCount(loops[slot]);
      player.start();
      channels[channel] = player;
    }
    catch (Exception e)
    {
    }
  }

  public void stop(int channel)
  {
    if (channels[channel] != null)
    {
      channels[channel].close();
      channels[channel] = null;
    }
  }
}
