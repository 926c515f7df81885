/*
 * Tests the start-up path from the splash through the sound question and title to the menu, with
 * each step checked by its gameState. It also checks that the menu highlight wraps and how a key
 * press reaches the frame that reads it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
  @Test
  public void splashSoundQuestionTitleMenu()
  {
    GameHarness h = new GameHarness(false);
    // The splash is still showing after 5 frames, and the sound question appears by 35 frames;
    // RIGHT_SOFT answers no.
    h.frames(5);
    assertEquals(0, ArcheryGame.gameState);
    h.frames(30);
    assertEquals(1, ArcheryGame.gameState);
    h.press(GameHarness.RIGHT_SOFT);
    assertFalse(ArcheryGame.soundOn);
    assertEquals(2, ArcheryGame.gameState);
    h.press(GameHarness.FIRE);
    assertEquals("fire waits for the title", 2, ArcheryGame.gameState);
    h.frames(20);
    h.press(GameHarness.FIRE);
    assertEquals(3, ArcheryGame.gameState);
    // Two more frames leave the state at 3, so the single FIRE is not read again.
    h.frames(2);
    assertEquals("one press acts once", 3, ArcheryGame.gameState);
    // The first and last indices are inclusive, which gives the seven menu rows 0 to 6.
    assertEquals(7, ArcheryGame.menuLastIndex - ArcheryGame.menuFirstIndex + 1);
  }

  @Test
  public void soundQuestionYesTurnsSoundOn()
  {
    new GameHarness(false).toMenu(true);
    assertTrue(ArcheryGame.soundOn);
  }

  @Test
  public void menuHighlightWraps()
  {
    GameHarness h = new GameHarness(false).toMenu(false);
    h.press(GameHarness.UP);
    assertEquals(6, ArcheryGame.menuSelection);
    h.press(GameHarness.DOWN);
    assertEquals(0, ArcheryGame.menuSelection);
    h.press(GameHarness.DOWN);
    assertEquals(1, ArcheryGame.menuSelection);
  }

  @Test
  public void keyPressedDuringAFrameIsReadInTheNext()
  {
    GameHarness h = new GameHarness(false).toMenu(false);
    // Calling updateKeys directly after the press still shows DOWN as not pressed, yet the next
    // nextFrame moves the highlight to row 1.
    h.game.updateKeys();
    h.game.keyPressed(GameHarness.DOWN);
    h.game.updateKeys();
    assertFalse(h.game.isDownPressed());
    h.frames(1);
    assertEquals(1, ArcheryGame.menuSelection);
  }
}
