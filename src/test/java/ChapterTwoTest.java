/*
 * Plays chapter II through GameHarness: frames advance the run, left and right presses answer
 * crowd cues, and UP, DOWN and FIRE set power and shoot once the aim begins. The first test
 * follows a full win: the scrolling start, how wrong, missed and right answers change windLevel
 * and score, the shot, the saved best score and the unlock of chapter three. The other tests cover
 * a miss followed by a second shot until time runs out, and a run lost by giving no answers.
 * ArcheryGame keeps gameState, chapterIndex, bestScores and unlockedChapters in static fields, so
 * each test starts from a new harness.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ChapterTwoTest
{
  /** Answers each crowd cue with its key until the aim begins or the run is lost. */
  static void runAnswering(GameHarness h)
  {
    // The 2000-frame cap ends the loop even if the aim never begins; the loop also stops once
    // gameState leaves 15.
    for (int i = 0; i < 2000 && !h.game.aimPhase && ArcheryGame.gameState == 15; i++)
    {
      // A key is pressed only when the crowd animation and the cue on the same side agree:
      // animation 0 with leftCue, animation 1 with rightCue. Otherwise one frame passes while
      // waiting for the next cue.
      if (h.game.crowdAnim.getAnim() == 0 && h.game.leftCue != 0)
      {
        h.press(GameHarness.LEFT);
      }
      else if (h.game.crowdAnim.getAnim() == 1 && h.game.rightCue != 0)
      {
        h.press(GameHarness.RIGHT);
      }
      else
      {
        h.frames(1);
      }
    }
  }

  /** Frames until the power meter idles, ready to shoot. */
  static void waitForMeter(GameHarness h)
  {
    // Meter animations 10 to 14 count as idle; the loop stops early once the meter reaches that
    // range.
    for (int i = 0; i < 200 && (h.game.meterAnim.getAnim() < 10 || h.game.meterAnim.getAnim() > 14); i++)
    {
      h.frames(1);
    }
  }

  @Test
  public void runCuesCatchUpAimShootWinUnlocksChapterThree()
  {
    GameHarness h = new GameHarness(false).toChapter(1, false);
    assertEquals(15, ArcheryGame.gameState);
    assertEquals(1, ArcheryGame.chapterIndex);
    int far = h.game.farHillX1;
    h.frames(10);
    // farHillX1 decreasing over 10 frames shows that the far hills move left.
    assertTrue("the background scrolls", h.game.farHillX1 < far);
    assertTrue(h.game.distance > 0);

    while (h.game.leftCue == 0 && h.game.rightCue == 0)
    {
      h.frames(1);
    }
    // Pressing the side opposite the shown cue gives a wrong answer.
    h.press(h.game.leftCue != 0 ? GameHarness.RIGHT : GameHarness.LEFT);
    assertEquals("a wrong answer slows the run", 2, h.game.windLevel);
    assertEquals(0, h.game.score);
    // Waiting for both cues to clear lets the answered cue expire, and windLevel then drops from 2
    // to 1.
    while (h.game.leftCue != 0 || h.game.rightCue != 0)
    {
      h.frames(1);
    }
    assertEquals("the cue ran out unanswered: slower still", 1, h.game.windLevel);
    while (h.game.leftCue == 0 && h.game.rightCue == 0)
    {
      h.frames(1);
    }
    // The level is read before the right answer, so the check is relative: from 1 it goes to 2,
    // and score goes from 0 to 10.
    int wind = h.game.windLevel;
    h.press(h.game.leftCue != 0 ? GameHarness.LEFT : GameHarness.RIGHT);
    assertEquals("a right answer speeds it up", wind + 1, h.game.windLevel);
    assertEquals(10, h.game.score);

    runAnswering(h);
    assertTrue("caught up", h.game.aimPhase);
    waitForMeter(h);
    assertEquals(10, h.game.meterAnim.getAnim());
    // Three ups and one down leave powerLevel at 3. The miss test fires at power 1 without any
    // presses.
    h.press(GameHarness.UP);
    h.press(GameHarness.UP);
    h.press(GameHarness.UP);
    h.press(GameHarness.DOWN);
    assertEquals(3, h.game.powerLevel);
    h.press(GameHarness.FIRE);
    // Up to 100 frames are allowed for the arrow to land; a hit takes gameState to 19.
    for (int i = 0; i < 100 && ArcheryGame.gameState == 15; i++)
    {
      h.frames(1);
    }
    assertEquals(19, ArcheryGame.gameState);
    int score = h.game.score;
    // After 12 frames scoreShown is set, and the run's score has become the chapter II best.
    h.frames(12);
    assertTrue(h.game.scoreShown);
    assertEquals(score, ArcheryGame.bestScores[1]);
    // Two FIREs go through state 45 and then to 38, now with chapterIndex 2 and three chapters
    // open.
    h.press(GameHarness.FIRE);
    assertEquals(45, ArcheryGame.gameState);
    h.press(GameHarness.FIRE);
    assertEquals(38, ArcheryGame.gameState);
    assertEquals(2, ArcheryGame.chapterIndex);
    assertEquals(3, ArcheryGame.unlockedChapters);
  }

  @Test
  public void aMissShootsAgainUntilTheTimeIsUp()
  {
    GameHarness h = new GameHarness(false).toChapter(1, false);
    runAnswering(h);
    waitForMeter(h);
    h.press(GameHarness.FIRE);
    waitForMeter(h);
    for (int i = 0; i < 20; i++)
    {
      h.frames(1);
    }
    // Twenty frames after firing at the starting power, the run is still in state 15 and the
    // flight animation is back to 0.
    assertEquals("power 1 misses", 15, ArcheryGame.gameState);
    assertEquals(0, h.game.flightAnim.getAnim());
    h.press(GameHarness.UP);
    h.press(GameHarness.FIRE);
    // Right after the second FIRE, meterAnim is 6, which shows a second shot was taken.
    assertEquals("shoots again", 6, h.game.meterAnim.getAnim());
    // With no hit, up to 300 frames pass until state 20. FIRE then restarts the run in state 15
    // with aimPhase cleared.
    for (int i = 0; i < 300 && ArcheryGame.gameState == 15; i++)
    {
      h.frames(1);
    }
    assertEquals(20, ArcheryGame.gameState);
    h.press(GameHarness.FIRE);
    assertEquals("retry", 15, ArcheryGame.gameState);
    assertFalse(h.game.aimPhase);
  }

  @Test
  public void fallingBehindLosesTheRun() throws Exception
  {
    // Sound is on, so a music player exists. With no answers given, the run ends in state 20
    // before aiming, and RIGHT_SOFT leads to state 3.
    GameHarness h = new GameHarness(false).toChapter(1, true);
    assertNotNull("chapter II music", GameHarness.music());
    for (int i = 0; i < 2000 && ArcheryGame.gameState == 15; i++)
    {
      h.frames(1);
    }
    assertEquals(20, ArcheryGame.gameState);
    assertFalse(h.game.aimPhase);
    h.press(GameHarness.RIGHT_SOFT);
    assertEquals(3, ArcheryGame.gameState);
  }
}
