import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/** Runs ArcheryGame headless in MicroEmulator, a frame of 100 ms at a time. */
public class GameHarness
{
  /**
   * Key codes as the emulator sends them; 35 is the character '#'.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
  static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, POUND = 35;

  static
  {
    // The headless emulator starts once, when the class loads, before any MIDlet is built.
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
        // With the store deleted the game starts as with no save; the failure when none exists is
        // ignored.
        RecordStore.deleteRecordStore("save0");
      }
      catch (Exception e)
      {
      }
    }
    // gameState is static, so a state left by an earlier test would carry over without this reset.
    ArcheryGame.gameState = 0;
    game = new ArcheryGame(midlet);
  }

  void frames(int n)
  {
    for (int i = 0; i < n; i++)
    {
      // Each frame's time is 100 ms after the last one's, starting from 1100.
      game.nextFrame(time += 100);
    }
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
      // The mask drops alpha so only the RGB part is compared.
      if ((pixels[i] & 0xffffff) == rgb)
      {
        return true;
      }
    }
    return false;
  }

  /** The player of the music channel, or null. */
  static Player music() throws Exception
  {
    Field field = ArcheryGame.class.getDeclaredField("soundPlayer");
    field.setAccessible(true);
    // Read with null: the field is static.
    Object manager = field.get(null);
    field = DeviceSoundManager.class.getDeclaredField("channels");
    field.setAccessible(true);
    return ((Player[]) field.get(manager))[0];
  }

  /** A field of the game as the code keeps it; booleans as 0 and 1. */
  Object value(String name) throws Exception
  {
    Field field = ArcheryGame.class.getDeclaredField(name);
    field.setAccessible(true);
    Object value = field.get(game);
    // Booleans become Integers so field() can cast any result.
    return value instanceof Boolean ? new Integer(((Boolean) value).booleanValue() ? 1 : 0) : value;
  }

  int field(String name) throws Exception
  {
    return ((Integer) value(name)).intValue();
  }

  /**
   * Menu, Play, skip the intro, the chapter (opened as by the wins before it), its screen, its
   * controls: play.
   */
  GameHarness toChapter(int index, boolean sound)
  {
    toMenu(sound);
    // Opens every chapter up to index, so one can be picked without winning those before it.
    ArcheryGame.unlockedChapters = index + 1;
    press(FIRE);
    press(RIGHT_SOFT);
    for (int i = 0; i < index; i++)
    {
      press(DOWN);
    }
    press(FIRE);
    // The chapter screen waits before it answers fire.
    frames(12);
    press(FIRE);
    press(FIRE);
    return this;
  }

  /**
   * The aim from minAim to maxAim whose arrow, flying 15 up and 4 x (aim - 5) across a frame from
   * 60 above the player, meets a box that moves dx a frame, the arrow leaving 4 frames after fire;
   * -1 if none does.
   */
  int aimAt(int x, int y, int width, int height, int dx, int minAim, int maxAim)
  {
    for (int a = minAim; a <= maxAim; a++)
    {
      for (int n = 0; n < 14; n++)
      {
        // For aim 7 at n = 2 the arrow is 2 x 2 x 4 = 16 right and 60 + 30 = 90 up from the
        // player.
        int ax = game.playerAnim.posX + n * (a - 5) * 4, ay = game.playerAnim.posY - 60 - n * 15;
        // The box moves 4 frames plus one per turn step; aim 3 from index 5, dx 2, n 0 gives 2 x
        // (4 + 2) = 12.
        int bx = x + dx * (n + 4 + Math.abs(a - game.aimIndex));
        // The arrow counts as 4 wide and 12 tall.
        if (ax + 2 > bx && ax - 2 < bx + width && ay + 12 > y && ay < y + height)
        {
          return a;
        }
      }
    }
    return -1;
  }

  /** The chapter I aim that meets the target resting at a path point. */
  int aimAt(int point) throws Exception
  {
    int[] xy = ((int[][]) value("ravanPath"))[point];
    // The target box is 24 by 30, centred on the point's x with its bottom at the point's y; it
    // stands still.
    return aimAt(xy[0] - 12, xy[1] - 30, 24, 30, 0, 2, 8);
  }

  /** Chapter III: shoots at an enemy when an aim meets it; false when none does yet. */
  boolean shootAt(Animator enemy, int dx)
  {
    Rect box = new Rect();
    enemy.getBounds(box);
    int aim = aimAt(box.x, box.y, box.width, box.height, dx, 0, 10);
    // Fires only while the player animation shows the current aim, 11 + aimIndex.
    if (aim < 0 || game.playerAnim.getAnim() != 11 + game.aimIndex)
    {
      return false;
    }
    turnTo(aim);
    press(FIRE);
    return true;
  }

  /** Aims while the target walks to a point it can be hit at, and shoots as it stops there. */
  int shootAtTarget() throws Exception
  {
    while (ArcheryGame.gameState == 15)
    {
      while (field("ravanMoving") == 1 && ArcheryGame.gameState == 15)
      {
        frames(1);
      }
      // An aim of -1 leaves the aim as it is, and the loop waits for the next stop.
      int aim = aimAt(field("ravanPathTo"));
      turnTo(aim);
      while (field("ravanMoving") == 0 && ArcheryGame.gameState == 15)
      {
        frames(1);
      }
      if (aim >= 0)
      {
        press(FIRE);
        return aim;
      }
    }
    return -1;
  }

  void turnTo(int aim)
  {
    // Each press moves the aim one step; the loops also stop when play ends.
    while (aim >= 0 && game.aimIndex < aim && ArcheryGame.gameState == 15)
    {
      press(RIGHT);
    }
    while (aim >= 0 && game.aimIndex > aim && ArcheryGame.gameState == 15)
    {
      press(LEFT);
    }
  }

  /** From the splash through the sound question and the title to the menu, with a fixed random. */
  GameHarness toMenu(boolean sound)
  {
    frames(35);
    // Left soft answers yes to sound.
    press(sound ? LEFT_SOFT : RIGHT_SOFT);
    frames(20);
    press(FIRE);
    // A fixed seed and cleared shot counters make the game's random choices repeat from run to
    // run.
    ArcheryGame.random = new Random(1);
    ArcheryGame.shotCount = 0;
    ArcheryGame.usedShotMask = 0;
    return this;
  }
}
