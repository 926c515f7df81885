import javax.microedition.lcdui.Graphics;

/** Pictures of an image set drawn at offsets from an anchor point. */
public class Sprite
{
  /** box from the anchor: left, top, size */
  public int x, y, width, height;
  /** image, dx, dy of each part */
  private int[] parts;
  private SpriteImage[] images;

  public Sprite(int[] parts)
  {
    this.parts = parts;
  }

  /** Gives the pictures and works out the box around them. */
  public void setImages(SpriteImage[] images)
  {
    this.images = images;
    int right = 0, bottom = 0;
    for (int i = 0; i < parts.length; i += 3)
    {
      SpriteImage image = images[parts[i]];
      // The first part seeds the box, so offsets may all be negative and the box never starts from
      // 0.
      if (i == 0 || parts[i + 1] < x)
      {
        x = parts[i + 1];
      }
      if (i == 0 || parts[i + 2] < y)
      {
        y = parts[i + 2];
      }
      if (i == 0 || parts[i + 1] + image.width > right)
      {
        right = parts[i + 1] + image.width;
      }
      if (i == 0 || parts[i + 2] + image.height > bottom)
      {
        bottom = parts[i + 2] + image.height;
      }
    }
    // Parts at dx -4 (8 wide) and dx 2 (6 wide) give x = -4, right = 8 and width 12.
    width = right - x;
    height = bottom - y;
  }

  /** transform: 0 as it is, 2 mirrored about the anchor */
  public void draw(Graphics g, int px, int py, int transform)
  {
    for (int i = 0; i < parts.length; i += 3)
    {
      SpriteImage image = images[parts[i]];
      // Mirroring works about the anchor, so a part at dx 3 that is 8 wide lands at -11 and is
      // drawn flipped.
      int dx = (transform == 2) ? -parts[i + 1] - image.width : parts[i + 1];
      g.drawRegion(image.image, image.x, image.y, image.width, image.height, transform, px + dx, py + parts[i + 2], Graphics.TOP | Graphics.LEFT);
    }
  }

  public int getWidth(int transform)
  {
    return width;
  }

  public int getHeight(int transform)
  {
    return height;
  }
}
