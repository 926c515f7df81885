import javax.microedition.lcdui.Image;

/** One picture of an image set: a region of a PNG. */
public class SpriteImage
{
  public Image image;
  /**
   * The picture's region of the image in pixels: top-left corner and size.
   */
  public int x, y, width, height;

  public SpriteImage(Image image, int x, int y, int width, int height)
  {
    this.image = image;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
