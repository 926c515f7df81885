import java.util.Vector;

/** The strings of a text resource, one a line, line n being string n. */
public class StringTable
{
  private Vector strings = new Vector();

  public StringTable(int id)
  {
    String text = Resources.readText(id);
    int start = 0;
    // The <= makes a trailing newline give a final empty string and empty text give one, so line n
    // stays string n.
    while (start <= text.length())
    {
      int end = text.indexOf('\n', start);
      if (end < 0)
      {
        end = text.length();
      }
      String line = text.substring(start, end);
      // CR LF line ends lose their CR.
      strings.addElement(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
      start = end + 1;
    }
  }

  public String get(int index)
  {
    return (String) strings.elementAt(index);
  }
}
