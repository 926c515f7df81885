/** A rectangle: collision boxes of the animations. */
public class Rect
{
  public int x, y, width, height;

  /** An array of n rectangles, keeping those of the given array. */
  public static Rect[] createArray(Rect[] rects, int n)
  {
    Rect[] array = new Rect[n];
    for (int i = 0; i < n; i++)
    {
      // Old rectangles are kept as the same objects, and new slots get empty ones. Those past n
      // are dropped.
      array[i] = (rects != null && i < rects.length) ? rects[i] : new Rect();
    }
    return array;
  }

  public boolean intersects(Rect r)
  {
    return intersectsArea(r.x, r.y, r.width, r.height);
  }

  /** Whether the two areas share a pixel: an empty one meets nothing. */
  public boolean intersectsArea(int ax, int ay, int aw, int ah)
  {
    // Edges are exclusive, so boxes at x 0..10 and 10..20 touch but do not meet.
    return width > 0 && height > 0 && aw > 0 && ah > 0 && x < ax + aw && ax < x + width && y < ay + ah && ay < y + height;
  }
}
