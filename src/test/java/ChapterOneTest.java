import static org.junit.Assert.*;

import org.junit.Test;

public class ChapterOneTest
{
  @Test
  public void aimShootHitResultDialogUnlocksChapterTwo() throws Exception
  {
    GameHarness h = new GameHarness(false).toChapter(0, false);
    assertEquals(15, ArcheryGame.gameState);
    assertEquals(5, h.game.aimIndex);
    // Aim starts at 5, and surplus presses clamp it to the range 2 to 8.
    for (int i = 0; i < 5; i++)
    {
      h.press(GameHarness.LEFT);
    }
    assertEquals("aim stops at 2", 2, h.game.aimIndex);
    for (int i = 0; i < 8; i++)
    {
      h.press(GameHarness.RIGHT);
    }
    assertEquals("aim stops at 8", 8, h.game.aimIndex);

    assertTrue(h.shootAtTarget() > 0);
    h.frames(4);
    assertEquals("one arrow a press", 1, h.game.arrowList.size());
    int health = h.field("ravanHealth");
    h.frames(12);
    assertEquals(23, ArcheryGame.gameState);
    // The score is a positive multiple of 10, at most ten times the health read before the hit
    // landed.
    assertTrue(ArcheryGame.minigameScore > 0 && ArcheryGame.minigameScore <= health * 10);
    assertEquals(0, ArcheryGame.minigameScore % 10);
    h.frames(12);
    assertTrue("the score shows", h.game.scoreShown);
    h.press(GameHarness.FIRE);
    assertEquals(45, ArcheryGame.gameState);
    // Two confirmations pass from state 45 to 38, moving to chapter index 1 with two chapters
    // unlocked.
    h.press(GameHarness.FIRE);
    assertEquals(38, ArcheryGame.gameState);
    assertEquals(1, ArcheryGame.chapterIndex);
    assertEquals(2, ArcheryGame.unlockedChapters);
  }

  @Test
  public void missOrTimeUpIsDefeatFireRetriesSoftKeyLeaves() throws Exception
  {
    GameHarness h = new GameHarness(false).toChapter(0, false);
    // Aims to the side opposite the target's x so that the arrow misses.
    h.turnTo(h.field("ravanX") < 160 ? 8 : 2);
    h.press(GameHarness.FIRE);
    h.frames(20);
    assertEquals(24, ArcheryGame.gameState);
    h.press(GameHarness.FIRE);
    assertEquals("retry", 15, ArcheryGame.gameState);
    // Retry restores the full health of 200.
    assertEquals(200, h.field("ravanHealth"));
    // 202 frames with no shot let the clock run out.
    h.frames(202);
    assertEquals("time is up", 24, ArcheryGame.gameState);
    h.press(GameHarness.RIGHT_SOFT);
    assertEquals(3, ArcheryGame.gameState);
  }

  @Test
  public void aLowerScoreOrAWinAgainChangesNothing() throws Exception
  {
    GameHarness h = new GameHarness(false).toChapter(0, false);
    // Presets a higher best score and an unlocked count that a new win must leave alone.
    ArcheryGame.bestScores[0] = 5000;
    ArcheryGame.unlockedChapters = 2;
    h.shootAtTarget();
    h.frames(30);
    assertEquals(23, ArcheryGame.gameState);
    h.press(GameHarness.FIRE);
    h.press(GameHarness.FIRE);
    assertEquals(5000, ArcheryGame.bestScores[0]);
    assertEquals("chapter III stays locked", 2, ArcheryGame.unlockedChapters);
  }

  @Test
  public void pauseResumeSoundQuitAndHiding() throws Exception
  {
    GameHarness h = new GameHarness(false).toChapter(0, true);
    // With true, music is expected from the start of the chapter.
    assertNotNull("chapter I music", GameHarness.music());
    h.frames(10);
    int health = h.field("ravanHealth");
    h.press(GameHarness.RIGHT_SOFT);
    assertEquals(12, ArcheryGame.gameState);
    assertNull("the pause menu starts none", GameHarness.music());
    h.press(GameHarness.DOWN);
    h.press(GameHarness.FIRE);
    assertFalse(ArcheryGame.soundOn);
    h.press(GameHarness.FIRE);
    assertTrue(ArcheryGame.soundOn);
    h.press(GameHarness.UP);
    h.press(GameHarness.FIRE);
    assertEquals(15, ArcheryGame.gameState);
    assertNotNull(GameHarness.music());
    h.frames(1);
    // One more frame costs 2 health from the value before the pause, so resuming continues the
    // same round.
    assertEquals("the same round", health - 2, h.field("ravanHealth"));

    h.game.hideNotify();
    h.frames(1);
    assertEquals(12, ArcheryGame.gameState);
    assertNull(GameHarness.music());
    h.game.showNotify();
    h.frames(1);
    // Showing the canvas again stays paused and silent until FIRE resumes.
    assertNull(GameHarness.music());
    h.press(GameHarness.FIRE);
    assertEquals(15, ArcheryGame.gameState);
    assertNotNull(GameHarness.music());

    h.press(GameHarness.RIGHT_SOFT);
    // Two right soft presses from play reach state 46, and a third returns to the pause menu; from
    // there, right soft and then FIRE leaves to state 3.
    h.press(GameHarness.RIGHT_SOFT);
    assertEquals(46, ArcheryGame.gameState);
    h.press(GameHarness.RIGHT_SOFT);
    assertEquals(12, ArcheryGame.gameState);
    h.press(GameHarness.RIGHT_SOFT);
    h.press(GameHarness.FIRE);
    assertEquals(3, ArcheryGame.gameState);
  }
}
