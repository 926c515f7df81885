/*
 * Drives chapter III through the harness, finding enemies in the game's enemy list by their anim
 * set. The helpers shoot only while no arrow is in flight and otherwise step single frames, each
 * with a try limit so that an unmet expectation ends in a failed assertion. The tests cover waves
 * and the hits each enemy type takes, lost lives and defeat, the three specials, and the bowman's
 * win and loss.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ChapterThreeTest
{
  static Animator enemy(GameHarness h, AnimSet type)
  {
    // Returns the first enemy whose anim set is the given one, or null when none is on the field.
    for (int i = 0; i < h.game.enemyList.size(); i++)
    {
      Animator enemy = (Animator) h.game.enemyList.elementAt(i);
      if (enemy.getAnimSet() == type)
      {
        return enemy;
      }
    }
    return null;
  }

  /** Shoots at the enemy until it has taken one more hit or is gone. */
  static void hit(GameHarness h, Animator enemy)
  {
    int hits = enemy.counter;
    // Up to 60 tries: a shot is made only when no arrow is in flight and shootAt succeeds,
    // otherwise one frame passes. The loop stops as soon as the counter changes or the enemy
    // leaves the list.
    for (int i = 0; i < 60 && enemy.counter == hits && h.game.enemyList.contains(enemy); i++)
    {
      if (h.game.arrowList.size() > 0 || !h.shootAt(enemy, 0))
      {
        h.frames(1);
      }
    }
  }

  /** Frames until the next wave has come. */
  static void nextWave(GameHarness h)
  {
    int wave = ArcheryGame.waveIndex;
    // Waits while the wave index is unchanged or the list is empty, so it returns once the new
    // wave's enemies are present, or after 100 frames.
    for (int i = 0; i < 100 && (ArcheryGame.waveIndex == wave || h.game.enemyList.size() == 0); i++)
    {
      h.frames(1);
    }
  }

  @Test
  public void wavesShootAndWalkPastPlainArrowsKnockOut()
  {
    GameHarness h = new GameHarness(false).toChapter(2, false);
    assertEquals(15, ArcheryGame.gameState);
    assertEquals(2, ArcheryGame.chapterIndex);
    h.frames(1);
    Animator first = enemy(h, h.game.arrowLeftDef);
    assertEquals(160, first.posX);
    // Runs until the first life is lost, at most 200 frames.
    for (int i = 0; i < 200 && ArcheryGame.lifeLeft == 65; i++)
    {
      h.frames(1);
    }
    assertTrue("it walked down", first.posY > 30);

    hit(h, first);
    assertFalse("type 1: one hit", h.game.enemyList.contains(first));
    nextWave(h);
    Animator second = enemy(h, h.game.arrowRightDef);
    hit(h, second);
    assertFalse("type 2: one hit", h.game.enemyList.contains(second));
    nextWave(h);
    Animator third = enemy(h, h.game.arrowEnemyDef);
    // Each of the first four hits raises the counter by one; the fifth removes the enemy.
    for (int i = 1; i <= 4; i++)
    {
      hit(h, third);
      assertEquals(i, third.counter);
    }
    hit(h, third);
    assertFalse("type 3: five hits", h.game.enemyList.contains(third));

    nextWave(h);
    assertEquals(3, ArcheryGame.waveIndex);
    assertEquals(2, h.game.enemyList.size());
    int lives = ArcheryGame.lifeLeft;
    // Wave 3 is left alone: each of its two enemies walks past and costs one life, and the round
    // goes on.
    for (int i = 0; i < 400 && ArcheryGame.waveIndex == 3; i++)
    {
      h.frames(1);
    }
    assertEquals("two walked past", lives - 2, ArcheryGame.lifeLeft);
    assertEquals(15, ArcheryGame.gameState);
  }

  @Test
  public void reachedByAnEnemyOrOutOfLivesIsDefeat() throws Exception
  {
    GameHarness h = new GameHarness(false).toChapter(2, true);
    assertNotNull("chapter III music", GameHarness.music());
    for (int i = 0; i < 1000 && ArcheryGame.gameState == 15; i++)
    {
      h.frames(1);
    }
    assertEquals(24, ArcheryGame.gameState);
    assertTrue(ArcheryGame.lifeLeft > 0);
    h.press(GameHarness.FIRE);
    assertEquals("retry", 15, ArcheryGame.gameState);
    assertEquals(65, ArcheryGame.lifeLeft);
    ArcheryGame.lifeLeft = 1;
    for (int i = 0; i < 400 && ArcheryGame.gameState == 15; i++)
    {
      h.frames(1);
    }
    assertEquals(24, ArcheryGame.gameState);
    assertEquals(0, ArcheryGame.lifeLeft);
    h.press(GameHarness.RIGHT_SOFT);
    assertEquals(3, ArcheryGame.gameState);
  }

  @Test
  public void specialsCycleTrailBallSpread()
  {
    GameHarness h = new GameHarness(false).toChapter(2, false);
    // Setting the wave counters spawns a five-hit enemy at once.
    ArcheryGame.waveIndex = 2;
    ArcheryGame.waveToSpawn = 2;
    h.frames(1);
    Animator tough = enemy(h, h.game.arrowEnemyDef);
    h.press(GameHarness.POUND);
    assertEquals("trail", 1, ArcheryGame.specialMode);
    assertTrue("its icon", h.painted(298, 210, 20, 20, 0x60e0f0));
    hit(h, tough);
    // One trail hit leaves the counter at 3, and a second trail hit removes the enemy.
    assertEquals(3, tough.counter);
    hit(h, tough);
    assertFalse("type 3: two trail hits", h.game.enemyList.contains(tough));
    assertEquals(8, ArcheryGame.shotsLeftA);

    ArcheryGame.gameRound = 1;
    ArcheryGame.waveIndex = 8;
    ArcheryGame.waveToSpawn = 9;
    nextWave(h);
    assertEquals(6, h.game.enemyList.size());
    h.press(GameHarness.POUND);
    assertEquals("ball", 2, ArcheryGame.specialMode);
    assertTrue("its icon", h.painted(298, 210, 20, 20, 0xff9020));
    Animator front = (Animator) h.game.enemyList.elementAt(5);
    for (int i = 0; i < 60 && !h.shootAt(front, 0); i++)
    {
      h.frames(1);
    }
    // Waits for the ball to start anim 4 and then to leave it before counting what it knocked out.
    for (int i = 0; i < 60 && h.game.ballMover.getAnim() != 4; i++)
    {
      h.frames(1);
    }
    for (int i = 0; i < 60 && h.game.ballMover.getAnim() == 4; i++)
    {
      h.frames(1);
    }
    int left = 0;
    for (int i = 0; i < h.game.enemyList.size(); i++)
    {
      // Ball animators share the list with the enemies and are left out of the count.
      if (((Animator) h.game.enemyList.elementAt(i)).getAnimSet() != h.game.ballDef)
      {
        left++;
      }
    }
    assertTrue("the ball knocks out what it meets down the lanes", left <= 3);
    assertEquals(9, ArcheryGame.shotsLeftB);

    h.press(GameHarness.POUND);
    assertEquals("spread", 3, ArcheryGame.specialMode);
    assertTrue("its icon", h.painted(298, 210, 20, 20, 0xf0e0a0));
    h.turnTo(5);
    h.press(GameHarness.FIRE);
    int most = 0;
    for (int i = 0; i < 20; i++)
    {
      h.frames(1);
      // Tracks the largest number of arrows in flight at once over 20 frames after a single press.
      most = Math.max(most, h.game.arrowList.size());
    }
    assertTrue("side arrows, a bounded number", most > 1 && most <= 9);
    assertEquals(9, ArcheryGame.shotsLeftC);
    h.press(GameHarness.POUND);
    // A fourth press returns to plain arrows.
    assertEquals(0, ArcheryGame.specialMode);
  }

  static void toBowman(GameHarness h)
  {
    // Round 1 from wave 13 brings the bowman within two frames.
    ArcheryGame.gameRound = 1;
    ArcheryGame.waveIndex = 13;
    ArcheryGame.waveToSpawn = 14;
    h.frames(2);
  }

  @Test
  public void bowmanShootsAtItsPointsAndFallsAfterTenHits() throws Exception
  {
    GameHarness h = new GameHarness(false).toChapter(2, false);
    toBowman(h);
    Animator bowman = enemy(h, h.game.bowmanAnim);
    assertEquals(80, bowman.posY);
    boolean shotAtPoint = false, playerHit = false, effectShot = false;
    for (int i = 0; i < 3000 && ArcheryGame.gameState == 15; i++)
    {
      int anim = bowman.getAnim();
      shotAtPoint |= anim == 6 || anim == 1 || anim == 9 || anim == 7 || anim == 3;
      playerHit |= h.game.playerAnim.getAnim() == 22;
      Animator effect = enemy(h, h.game.hitEffectDef);
      // Passes an offset of 7 or -7 to shootAt while the bowman is in anim 8 or 4, and none
      // otherwise.
      int dx = anim == 8 ? 7 : anim == 4 ? -7 : 0;
      // Stops shooting once ten hits are taken and lets frames run to the result; a hit effect is
      // shot once when it appears.
      if (h.game.arrowList.size() > 0 || ArcheryGame.hitsTaken >= 10)
      {
        h.frames(1);
      }
      else if (!effectShot && effect != null && h.shootAt(effect, 0))
      {
        effectShot = true;
      }
      else if (!h.shootAt(bowman, dx))
      {
        h.frames(1);
      }
    }
    assertTrue(shotAtPoint);
    assertTrue(playerHit);
    assertTrue(effectShot);
    assertEquals(21, ArcheryGame.gameState);
    int shotsLeft = h.field("ravanShotsLeft");
    assertTrue(shotsLeft > 0 && shotsLeft < 20);
    h.frames(12);
    assertTrue(h.game.scoreShown);
    // The best score is 100 for each shot the bowman had left, so 7 shots left give 700.
    assertEquals(shotsLeft * 100, ArcheryGame.bestScores[2]);
    h.press(GameHarness.FIRE);
    assertEquals(45, ArcheryGame.gameState);
    h.press(GameHarness.FIRE);
    assertEquals("congratulations", 36, ArcheryGame.gameState);
    h.press(GameHarness.FIRE);
    // After the congratulations, FIRE goes on to state 7.
    assertEquals(7, ArcheryGame.gameState);
  }

  @Test
  public void bowmanShotsSpentIsDefeat() throws Exception
  {
    GameHarness h = new GameHarness(false).toChapter(2, false);
    toBowman(h);
    // Without any shots from the player, the bowman spends all its shots and the round is lost.
    for (int i = 0; i < 3000 && ArcheryGame.gameState == 15; i++)
    {
      h.frames(1);
    }
    assertEquals(24, ArcheryGame.gameState);
    assertEquals(0, h.field("ravanShotsLeft"));
  }
}
