/*
 * Tests the menu screens reached from GameHarness.toMenu. Each step is checked by the gameState
 * value it leads to and, for screens with drawn content, by pixels read back from the last frame.
 * Most tests set ArcheryGame.menuSelection directly to jump to a row instead of pressing DOWN. The
 * checks cover the intro, the chapter list with its locks, the scrolling text screens, the
 * best-scores table, the sound and reset options, and the exit path that writes save record 0 and
 * destroys the MIDlet.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class MenuTest
{
  /**
   * Both colours are RGB without alpha, because painted masks each pixel with 0xffffff before
   * comparing.
   */
  static final int ARROW = 0xffd040, WHITE = 0xffffff;

  @Test
  public void playIntroPagesChaptersChapterScreenControls()
  {
    GameHarness h = new GameHarness(false).toMenu(false);
    // FIRE on row 0 opens state 5, and RIGHT_SOFT skips to the chapter list, state 4. A second
    // RIGHT_SOFT goes back to the menu, state 3.
    h.press(GameHarness.FIRE);
    assertEquals(5, ArcheryGame.gameState);
    h.press(GameHarness.RIGHT_SOFT);
    assertEquals("skip", 4, ArcheryGame.gameState);
    h.press(GameHarness.RIGHT_SOFT);
    assertEquals(3, ArcheryGame.gameState);
    // Three FIREs leave introPage at 3, and a fourth moves on to the chapter list.
    h.press(GameHarness.FIRE);
    h.press(GameHarness.FIRE);
    h.press(GameHarness.FIRE);
    assertEquals(3, h.game.introPage);
    h.press(GameHarness.FIRE);
    assertEquals(4, ArcheryGame.gameState);
    // Grey 0xc0c0c0 found in the 14 by 46 area is taken as the lock icons of the closed chapters.
    assertTrue("lock icons", h.painted(60, 110, 14, 46, 0xc0c0c0));
    h.press(GameHarness.DOWN);
    assertEquals("only chapter I is open", 0, ArcheryGame.menuSelection);
    // The selection is forced onto locked chapter II so the check falls on FIRE itself, not only
    // on DOWN refusing to move.
    ArcheryGame.menuSelection = 1;
    h.press(GameHarness.FIRE);
    assertEquals("a locked chapter does not start", 4, ArcheryGame.gameState);
    ArcheryGame.menuSelection = 0;
    h.press(GameHarness.FIRE);
    assertEquals(38, ArcheryGame.gameState);
    assertEquals(0, ArcheryGame.chapterIndex);
    // Six frames pass before FIRE on the chapter screen opens state 47. RIGHT_SOFT returns to 38,
    // and after six more frames RIGHT_SOFT again returns to the list.
    h.frames(6);
    h.press(GameHarness.FIRE);
    assertEquals(47, ArcheryGame.gameState);
    h.press(GameHarness.RIGHT_SOFT);
    assertEquals(38, ArcheryGame.gameState);
    h.frames(6);
    h.press(GameHarness.RIGHT_SOFT);
    assertEquals(4, ArcheryGame.gameState);
  }

  @Test
  public void storyHelpAboutScroll()
  {
    GameHarness h = new GameHarness(false).toMenu(false);
    // Parallel arrays pair menu rows with their states: row 1 with 43, row 4 with 10 and row 5
    // with 9.
    int[] rows = {1, 4, 5};
    int[] states = {43, 10, 9};
    for (int i = 0; i < rows.length; i++)
    {
      ArcheryGame.menuSelection = rows[i];
      h.press(GameHarness.FIRE);
      assertEquals(states[i], ArcheryGame.gameState);
      // Ten frames are run before the checks; maxScroll above scrollUnits means the text can
      // scroll. The down arrow appears at offset 0, and the up arrow at offset 1.
      h.frames(10);
      assertTrue("longer than the box", ArcheryGame.maxScroll > ArcheryGame.scrollUnits);
      assertTrue("down arrow", h.painted(146, 215, 12, 8, ARROW));
      h.press(GameHarness.DOWN);
      assertEquals(1, ArcheryGame.scrollOffset);
      assertTrue("up arrow", h.painted(158, 215, 10, 8, ARROW));
      h.press(GameHarness.UP);
      assertEquals(0, ArcheryGame.scrollOffset);
      h.press(GameHarness.RIGHT_SOFT);
      assertEquals(3, ArcheryGame.gameState);
    }
  }

  @Test
  public void bestScoresShowTheThreeChapters()
  {
    GameHarness h = new GameHarness(false).toMenu(false);
    // A chapter III score of 700 is set before the screen opens. The rows are 40 pixels apart: for
    // i = 2, the name is checked at y 165 and the score at y 180.
    ArcheryGame.bestScores[2] = 700;
    ArcheryGame.menuSelection = 3;
    h.press(GameHarness.FIRE);
    assertEquals(7, ArcheryGame.gameState);
    for (int i = 0; i < 3; i++)
    {
      assertTrue("name", h.painted(100, 85 + i * 40, 120, 12, WHITE));
      assertTrue("score", h.painted(150, 100 + i * 40, 20, 12, WHITE));
    }
    h.press(GameHarness.RIGHT_SOFT);
    assertEquals(3, ArcheryGame.gameState);
  }

  @Test
  public void optionsSoundAndResetScores()
  {
    GameHarness h = new GameHarness(false).toMenu(false);
    ArcheryGame.menuSelection = 2;
    h.press(GameHarness.FIRE);
    assertEquals(8, ArcheryGame.gameState);
    // Each FIRE on the sound row flips soundOn: off, then on, then off again.
    h.press(GameHarness.FIRE);
    assertTrue(ArcheryGame.soundOn);
    h.press(GameHarness.FIRE);
    assertFalse(ArcheryGame.soundOn);
    h.press(GameHarness.DOWN);
    // The reset row asks first, in state 25. RIGHT_SOFT answers no and returns to state 3, while
    // LEFT_SOFT answers yes, clears the 50 and shows the scores in state 7.
    h.press(GameHarness.FIRE);
    assertEquals(25, ArcheryGame.gameState);
    h.press(GameHarness.RIGHT_SOFT);
    assertEquals("no", 3, ArcheryGame.gameState);
    ArcheryGame.bestScores[1] = 50;
    ArcheryGame.menuSelection = 2;
    h.press(GameHarness.FIRE);
    h.press(GameHarness.DOWN);
    h.press(GameHarness.FIRE);
    h.press(GameHarness.LEFT_SOFT);
    assertEquals(7, ArcheryGame.gameState);
    assertEquals(0, ArcheryGame.bestScores[1]);
  }

  @Test
  public void exitAsksThenSavesAndCloses() throws Exception
  {
    GameHarness h = new GameHarness(false).toMenu(false);
    // UP wraps from row 0 to row 6; the first FIRE there opens state 11, and RIGHT_SOFT backs out
    // of it.
    h.press(GameHarness.UP);
    h.press(GameHarness.FIRE);
    assertEquals(11, ArcheryGame.gameState);
    h.press(GameHarness.RIGHT_SOFT);
    assertEquals(3, ArcheryGame.gameState);
    ArcheryGame.menuSelection = 6;
    h.press(GameHarness.FIRE);
    // The harness deleted save0, so no record exists until the second FIRE and one more frame. The
    // MIDlet's private destroyed flag is then read by reflection.
    assertNull(h.game.loadRecord(0));
    h.press(GameHarness.FIRE);
    h.frames(1);
    assertNotNull(h.game.loadRecord(0));
    Field destroyed = MIDlet.class.getDeclaredField("destroyed");
    destroyed.setAccessible(true);
    assertTrue(destroyed.getBoolean(h.midlet));
  }
}
