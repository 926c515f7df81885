import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Resources by id: /id.png a picture, /id.txt the numbers of an image set (x y width height of
 * each picture of /id.png) or of an anim set, or the lines of a string table, /id.mid music.
 */
public class Resources
{
  /**
   * Images stay cached by id until releaseCache.
   */
  private static Hashtable cache = new Hashtable();

  public static InputStream open(int id, String extension) throws IOException
  {
    InputStream in = Resources.class.getResourceAsStream("/" + id + extension);
    if (in == null)
    {
      throw new IOException("no resource " + id + extension);
    }
    return in;
  }

  public static Image getImage(int id)
  {
    Integer key = new Integer(id);
    Image image = (Image) cache.get(key);
    if (image == null)
    {
      try
      {
        InputStream in = open(id, ".png");
        image = Image.createImage(in);
        in.close();
      }
      catch (IOException e)
      {
        // A missing or unreadable resource becomes an unchecked error carrying the message.
        throw new RuntimeException(e.getMessage());
      }
      cache.put(key, image);
    }
    return image;
  }

  public static void releaseCache()
  {
    cache.clear();
  }

  public static SpriteImage[] loadImages(int id)
  {
    Image image = getImage(id);
    int[] v = readNumbers(id);
    // Each picture takes four numbers, and a short tail is dropped, so 10 numbers give 2 pictures.
    SpriteImage[] images = new SpriteImage[v.length / 4];
    for (int i = 0; i < images.length; i++)
    {
      images[i] = new SpriteImage(image, v[i * 4], v[i * 4 + 1], v[i * 4 + 2], v[i * 4 + 3]);
    }
    return images;
  }

  /**
   * The sprite count, then for each sprite its part count and the image, dx, dy of each part;
   * the anim count, then for each anim its loops (0 endless), its frame count and the sprite,
   * ms, dx, dy of each frame.
   */
  public static AnimSet loadAnimSet(int id)
  {
    int[] v = readNumbers(id);
    int pos = 0;
    Sprite[] sprites = new Sprite[v[pos++]];
    for (int i = 0; i < sprites.length; i++)
    {
      // Each part takes three numbers, so 2 parts read 6.
      int[] parts = new int[v[pos++] * 3];
      System.arraycopy(v, pos, parts, 0, parts.length);
      pos += parts.length;
      sprites[i] = new Sprite(parts);
    }
    int[][] anims = new int[v[pos++]][];
    for (int i = 0; i < anims.length; i++)
    {
      int loops = v[pos++];
      // The frame count is read but not stored, and getFrameCount recovers it from the length: 3
      // frames give 1 + 3 * 4 = 13.
      anims[i] = new int[1 + v[pos++] * 4];
      anims[i][0] = loops;
      System.arraycopy(v, pos, anims[i], 1, anims[i].length - 1);
      pos += anims[i].length - 1;
    }
    return new AnimSet(sprites, anims);
  }

  public static String readText(int id)
  {
    try
    {
      InputStream in = open(id, ".txt");
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int b;
      while ((b = in.read()) != -1)
      {
        out.write(b);
      }
      in.close();
      // The bytes decode as UTF-8.
      return new String(out.toByteArray(), "UTF-8");
    }
    catch (IOException e)
    {
      throw new RuntimeException(e.getMessage());
    }
  }

  /** The whole numbers of /id.txt; '#' starts a comment to the end of the line. */
  static int[] readNumbers(int id)
  {
    String text = readText(id);
    // Each number after the first needs at least two characters, so half the length plus one
    // always has room.
    int[] numbers = new int[text.length() / 2 + 1];
    int count = 0;
    int i = 0;
    while (i < text.length())
    {
      char c = text.charAt(i);
      // The comment is skipped up to the newline, so numbers inside it are not read.
      if (c == '#')
      {
        while (i < text.length() && text.charAt(i) != '\n')
        {
          i++;
        }
      }
      else if (c == '-' || (c >= '0' && c <= '9'))
      {
        // A '-' is taken only as the first character, so "5-3" reads as 5 and -3.
        int start = i++;
        while (i < text.length() && text.charAt(i) >= '0' && text.charAt(i) <= '9')
        {
          i++;
        }
        numbers[count++] = Integer.parseInt(text.substring(start, i));
      }
      else
      {
        i++;
      }
    }
    int[] result = new int[count];
    System.arraycopy(numbers, 0, result, 0, count);
    return result;
  }
}
