/*
 * Breaks a text into lines of whole words that fit a pixel width in a bitmap font, remembering the
 * widest line so that draw can centre each line within that width.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** A text wrapped into lines no wider than a width. */
public class TextBox
{
  private BitmapFont font;
  private Vector lines = new Vector();
  private int textWidth;

  public TextBox(GameEngine engine)
  {
  }

  public void setText(BitmapFont font, String text, int width)
  {
    this.font = font;
    lines.removeAllElements();
    textWidth = 0;
    StringBuffer line = new StringBuffer();
    int i = 0;
    // Runs once past the last word, so an empty text yields one empty line and a trailing '\n'
    // yields an empty last line.
    while (i <= text.length())
    {
      int end = i;
      while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n')
      {
        end++;
      }
      String word = text.substring(i, end);
      // A word moves to a new line only when it would overflow a line that already holds text; a
      // lone word wider than the box keeps a line of its own.
      if (line.length() > 0 && font.stringWidth(line.toString() + " " + word) > width)
      {
        addLine(line);
      }
      if (line.length() > 0)
      {
        line.append(' ');
      }
      line.append(word);
      if (end == text.length() || text.charAt(end) == '\n')
      {
        addLine(line);
      }
      i = end + 1;
    }
  }

  private void addLine(StringBuffer line)
  {
    String s = line.toString();
    lines.addElement(s);
    if (font.stringWidth(s) > textWidth)
    {
      textWidth = font.stringWidth(s);
    }
    line.setLength(0);
  }

  public int getLineHeight()
  {
    return font.getHeight() + 2;
  }

  public int getLineCount()
  {
    return lines.size();
  }

  public int getTextWidth()
  {
    return textWidth;
  }

  /** x is the box's left edge; with HCENTER each line is centred in the box. */
  public void draw(Graphics g, int x, int y, int anchor)
  {
    for (int i = 0; i < lines.size(); i++)
    {
      String s = (String) lines.elementAt(i);
      int lineX = (anchor & Graphics.HCENTER) != 0 ? x + (textWidth - font.stringWidth(s)) / 2 : x;
      font.drawString(g, s, lineX, y + i * getLineHeight(), Graphics.TOP | Graphics.LEFT);
    }
  }
}
