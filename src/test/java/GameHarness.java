import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/** Runs ArcheryGame headless in MicroEmulator, a frame of 100 ms at a time. */
public class GameHarness
{
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

  static
  {
    Headless.main(new String[0]);
  }

  ArcheryMIDlet midlet = new ArcheryMIDlet();
  ArcheryGame game;
  long time = 1000;

  /** A new start: no saved record unless kept, splash on. */
  GameHarness(boolean keepSave)
  {
    if (!keepSave)
    {
      try
      {
        RecordStore.deleteRecordStore("save0");
      }
      catch (Exception e)
      {
      }
    }
    ArcheryGame.gameState = 0;
    game = new ArcheryGame(midlet);
  }

  void frames(int n)
  {
    for (int i = 0; i < n; i++)
      game.nextFrame(time += 100);
  }

  /** A key pressed between two frames, then the frame that reads it. */
  void press(int keyCode)
  {
    game.keyPressed(keyCode);
    frames(1);
  }

  /** Whether a pixel of the colour was painted in the area of the last frame. */
  boolean painted(int x, int y, int width, int height, int rgb)
  {
    int[] pixels = new int[width * height];
    game.screen.getRGB(pixels, 0, width, x, y, width, height);
    for (int i = 0; i < pixels.length; i++)
    {
      if ((pixels[i] & 0xffffff) == rgb)
        return true;
    }
    return false;
  }

  /** The player of the music channel, or null. */
  static Player music() throws Exception
  {
    Field field = ArcheryGame.class.getDeclaredField("soundPlayer");
    field.setAccessible(true);
    Object manager = field.get(null);
    field = DeviceSoundManager.class.getDeclaredField("channels");
    field.setAccessible(true);
    return ((Player[]) field.get(manager))[0];
  }

  /** From the splash through the sound question (fire: on) and the title to the menu. */
  GameHarness toMenu(boolean sound)
  {
    frames(35);
    press(sound ? LEFT_SOFT : RIGHT_SOFT);
    frames(20);
    press(FIRE);
    return this;
  }
}
