/*
 * Draws strings from a table of glyph pictures indexed by character code minus ' ', measuring a
 * string by summing its glyph widths and shifting the start left for centred or right anchors.
 */
import javax.microedition.lcdui.Graphics;

/** A font of glyph pictures, one for each character from ' ' on. */
public class BitmapFont
{
  private SpriteImage[] glyphs;

  public static BitmapFont create(SpriteImage[] glyphs)
  {
    BitmapFont font = new BitmapFont();
    font.glyphs = glyphs;
    return font;
  }

  private SpriteImage glyph(char c)
  {
    // Codes below ' ' or past the end of the table, such as '\n', draw as the '?' glyph.
    return (c >= ' ' && c - ' ' < glyphs.length) ? glyphs[c - ' '] : glyphs['?' - ' '];
  }

  public int getHeight()
  {
    // The line height comes from the space glyph alone.
    return glyphs[0].height;
  }

  public int stringWidth(String s)
  {
    int width = 0;
    for (int i = 0; i < s.length(); i++)
    {
      width += glyph(s.charAt(i)).width;
    }
    return width;
  }

  /** anchor: LEFT, HCENTER or RIGHT with TOP */
  public void drawString(Graphics g, String s, int x, int y, int anchor)
  {
    if ((anchor & Graphics.HCENTER) != 0)
    {
      // Integer halving: a 9-pixel string starts 4 pixels left of x.
      x -= stringWidth(s) / 2;
    }
    else if ((anchor & Graphics.RIGHT) != 0)
    {
      x -= stringWidth(s);
    }
    for (int i = 0; i < s.length(); i++)
    {
      SpriteImage image = glyph(s.charAt(i));
      g.drawRegion(image.image, image.x, image.y, image.width, image.height, 0, x, y, Graphics.TOP | Graphics.LEFT);
      x += image.width;
    }
  }
}
