import javax.microedition.lcdui.Graphics;

/** Something flying over the chapter II run; the file creates none. */
public abstract class FlyingObject
{
  /**
   * The only shared state; any other position belongs to the subclass.
   */
  public int posX;

  public abstract void update();

  public abstract void paint(Graphics g);
}
