import javax.microedition.lcdui.Graphics;

/**
 * Plays one anim of an AnimSet: at most one frame a step, each frame's move added to the position
 * when the frame is done.
 */
public class Animator
{
  public short posX, posY;
  public int counter;
  private AnimSet animSet;
  /**
   * loopsLeft is -1 for an endless anim, 0 once played out, else the plays left.
   */
  private int anim, frame, time, loopsLeft, transform;

  public Animator()
  {
  }

  public Animator(AnimSet animSet)
  {
    this.animSet = animSet;
  }

  public void setAnimSet(AnimSet animSet)
  {
    this.animSet = animSet;
  }

  public AnimSet getAnimSet()
  {
    return animSet;
  }

  /** Starts the anim from its first frame; the position stays. */
  public void setAnim(int anim)
  {
    this.anim = anim;
    frame = 0;
    time = 0;
    // A count of 0 in the data means endless; -1 keeps the countdown in update from ever reaching
    // 0.
    loopsLeft = animSet.anims[anim][0];
    if (loopsLeft == 0)
    {
      loopsLeft = -1;
    }
  }

  public int getAnim()
  {
    return anim;
  }

  /** Returns false once the anim has played out. */
  public boolean update(int ms)
  {
    if (loopsLeft == 0)
    {
      return false;
    }
    int[] frames = animSet.anims[anim];
    time += ms;
    // Slot 0 holds the loop count, so frame f starts at 1 + f * 4 with sprite, ms, dx, dy: frame
    // 2's ms is at 10.
    if (time < frames[2 + frame * 4])
    {
      return true;
    }
    time = 0;
    posX += frames[3 + frame * 4];
    posY += frames[4 + frame * 4];
    if (++frame < getFrameCount())
    {
      return true;
    }
    // On the last play the frame steps back, so the final frame stays shown and getCurrentSprite
    // stays in range.
    if (loopsLeft > 0 && --loopsLeft == 0)
    {
      frame--;
      return false;
    }
    frame = 0;
    return true;
  }

  public void paint(Graphics g)
  {
    getCurrentSprite().draw(g, posX, posY, transform);
  }

  public Sprite getCurrentSprite()
  {
    return animSet.sprites[animSet.anims[anim][1 + frame * 4]];
  }

  public int getFrame()
  {
    return frame;
  }

  public void setFrame(int frame)
  {
    this.frame = frame;
    time = 0;
  }

  public int getFrameCount()
  {
    // The length is 1 + 4 per frame, so the division drops the loop slot: 9 / 4 = 2 frames.
    return animSet.anims[anim].length / 4;
  }

  /** Plays left of the anim: 0 once it has played out, -1 for an endless one. */
  public int getLoopCount()
  {
    return loopsLeft;
  }

  public void getBounds(Rect r)
  {
    Sprite sprite = getCurrentSprite();
    // Mirrored (2), the box flips about the anchor: x 3 with width 10 becomes -13.
    r.x = posX + (transform == 2 ? -sprite.x - sprite.width : sprite.x);
    r.y = posY + sprite.y;
    r.width = sprite.width;
    r.height = sprite.height;
  }

  public int getWidth(int transform)
  {
    return getCurrentSprite().getWidth(transform);
  }

  public int getHeight(int transform)
  {
    return getCurrentSprite().getHeight(transform);
  }

  public void setTransform(int transform)
  {
    this.transform = transform;
  }

  public void setX(int x)
  {
    posX = (short) x;
  }

  public void setY(int y)
  {
    posY = (short) y;
  }

  public int getX()
  {
    return posX;
  }

  public int getY()
  {
    return posY;
  }
}
