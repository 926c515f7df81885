/** Sounds in slots, played on channels. */
public interface SoundManager
{
  /** loops: -1 repeats, n plays n times */
  void addSound(int slot, int resourceId, int loops, int flags);

  void setEnabled(boolean enabled);

  /**
   * The slot picks a sound given by addSound, and the channel is where it plays.
   */
  void play(int channel, int slot);

  void stop(int channel);
}
