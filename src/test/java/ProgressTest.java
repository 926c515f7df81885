/*
 * Tests what outlives a single game object, and which music plays on each screen. Progress is
 * written through the exit path and read back by a second harness that keeps the record. Music is
 * checked through GameHarness.music, which reads channel 0 of the sound manager by reflection.
 * assertPlays checks both that the player is started and its loop count.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class ProgressTest
{
  @Test
  public void progressSurvivesARestart()
  {
    GameHarness h = new GameHarness(false);
    h.frames(1);
    assertEquals("no record: only chapter I", 1, ArcheryGame.unlockedChapters);
    h.toMenu(false);
    ArcheryGame.unlockedChapters = 2;
    ArcheryGame.bestScores[0] = 1500;
    // Row 6, FIRE and FIRE again, then one frame, writes the record, as in the menu exit test.
    ArcheryGame.menuSelection = 6;
    h.press(GameHarness.FIRE);
    h.press(GameHarness.FIRE);
    h.frames(1);

    // The statics survive the first harness, so they are zeroed here; the values asserted next can
    // then come only from the saved record.
    ArcheryGame.unlockedChapters = 0;
    ArcheryGame.bestScores[0] = 0;
    GameHarness next = new GameHarness(true).toMenu(false);
    assertEquals(2, ArcheryGame.unlockedChapters);
    assertEquals(1500, ArcheryGame.bestScores[0]);
    next.press(GameHarness.FIRE);
    next.press(GameHarness.RIGHT_SOFT);
    next.press(GameHarness.DOWN);
    assertEquals("chapter II is open", 1, ArcheryGame.menuSelection);
  }

  static void assertPlays(int loops) throws Exception
  {
    Player player = GameHarness.music();
    assertEquals(Player.STARTED, player.getState());
    // iLoopCount is a private field of the player class, read by reflection. Every call here
    // expects -1, which a Player takes as looping without end.
    Field loopCount = player.getClass().getDeclaredField("iLoopCount");
    loopCount.setAccessible(true);
    assertEquals(loops, loopCount.getInt(player));
  }

  @Test
  public void eachScreenStartsItsTrackAndStopsTheOneBefore() throws Exception
  {
    GameHarness h = new GameHarness(false);
    h.frames(35);
    h.press(GameHarness.LEFT_SOFT);
    assertPlays(-1);
    // The title player is kept so the check can show it is closed once the menu track starts.
    Player title = GameHarness.music();
    h.frames(20);
    h.press(GameHarness.FIRE);
    assertPlays(-1);
    assertEquals(Player.CLOSED, title.getState());
    // hideNotify stops the channel by the next frame, and showNotify starts a track again.
    h.game.hideNotify();
    h.frames(1);
    assertNull("hidden: stopped", GameHarness.music());
    h.game.showNotify();
    h.frames(1);
    assertPlays(-1);
    h.press(GameHarness.FIRE);
    assertPlays(-1);
    h.press(GameHarness.RIGHT_SOFT);
    assertNull("the chapter list has none", GameHarness.music());
    h.press(GameHarness.FIRE);
    assertPlays(-1);
  }

  @Test
  public void soundOffStartsNoneUntilOptionsTurnItOn() throws Exception
  {
    GameHarness h = new GameHarness(false).toMenu(false);
    assertNull(GameHarness.music());
    ArcheryGame.menuSelection = 2;
    h.press(GameHarness.FIRE);
    // The options FIRE turns sound on, but no track starts until RIGHT_SOFT leaves the options
    // screen.
    h.press(GameHarness.FIRE);
    assertNull(GameHarness.music());
    h.press(GameHarness.RIGHT_SOFT);
    assertPlays(-1);
  }
}
