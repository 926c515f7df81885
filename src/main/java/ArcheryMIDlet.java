import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The start: shows the game and sets its engine going. */
public class ArcheryMIDlet extends MIDlet
{
  private ArcheryGame game;

  protected void startApp()
  {
    // startApp runs again after each pause, so the game is made and started only the first time.
    if (game == null)
    {
      game = new ArcheryGame(this);
      Display.getDisplay(this).setCurrent(game);
      game.start();
    }
  }

  protected void pauseApp()
  {
    game.postEvent(1);
  }

  protected void destroyApp(boolean unconditional)
  {
    game.handleEvent(3);
  }
}
