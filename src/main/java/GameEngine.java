/*
 * Runs the game on its own thread: each pass drains events posted from any thread, lets the
 * subclass update, paints into an offscreen 320x240 image and copies that to the canvas, then
 * sleeps out the rest of the frame delay. Key presses gather as bits between frames, and
 * updateKeys takes them once a frame. It also keeps one record in each numbered record store and
 * moves big-endian ints through shared static buffers.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game loop on its own thread: queued events, keys, one update and one painted frame a loop,
 * the record store and the int buffers of the save.
 */
public abstract class GameEngine extends Canvas implements Runnable
{
  /**
   * Callers set the buffer and reset the position before calling readInt; each call consumes four
   * bytes.
   */
  public static byte[] loadBuffer;
  public static int loadPos;
  public static byte[] saveBuffer;
  public static int savePos;

  private MIDlet midlet;
  private boolean running;
  private int frameDelay = 100;
  private int idleDelay = 1000;
  private long lastFrameTime;
  private int elapsedTime;
  private Vector events = new Vector();
  private int pendingKeys;
  private int frameKeys;
  private boolean keysRead;
  private boolean painted;
  Image screen = Image.createImage(320, 240);

  public GameEngine(MIDlet midlet)
  {
    this.midlet = midlet;
    setFullScreenMode(true);
    // Event 0 is queued now and reaches handleEvent on the first frame, on the game thread.
    postEvent(0);
  }

  public abstract void updateGame();

  public abstract void paintState(Graphics g);

//------------------------------------------------------------------------------
  /** 3 ends the MIDlet; the other events are the subclass's. */
  public void handleEvent(int eventID)
  {
    if (eventID == 3)
    {
      // The run loop ends after the current pass.
      running = false;
      midlet.notifyDestroyed();
    }
  }

  public synchronized void postEvent(int eventID)
  {
    events.addElement(new Integer(eventID));
  }

  public void start()
  {
    running = true;
    new Thread(this).start();
  }

  public void run()
  {
    while (running)
    {
      long now = System.currentTimeMillis();
      nextFrame(now);
      // Sleeps for the rest of the delay: a 30 ms pass with a 100 ms delay sleeps 70, and a pass
      // longer than the delay still sleeps 1 ms. A hidden canvas uses the idle delay instead.
      long wait = (isShown() ? frameDelay : idleDelay) - (System.currentTimeMillis() - now);
      try
      {
        Thread.sleep(wait > 1 ? wait : 1);
      }
      catch (InterruptedException e)
      {
      }
    }
  }

  /** One loop: the queued events, then the update, then one painted frame. */
  public void nextFrame(long now)
  {
    // The first frame reports 0 ms elapsed.
    elapsedTime = lastFrameTime == 0 ? 0 : (int) (now - lastFrameTime);
    lastFrameTime = now;
    while (events.size() > 0)
    {
      int eventID;
      synchronized (this)
      {
        eventID = ((Integer) events.elementAt(0)).intValue();
        events.removeElementAt(0);
      }
      // Handled outside the lock, so events that a handler posts are handled in this same pass.
      handleEvent(eventID);
    }
    // Cleared before the update so it can read keys and paint once; the paint below does nothing
    // if the update has already painted.
    keysRead = false;
    painted = false;
    updateGame();
    repaintNow();
  }

  public void setFrameDelay(int ms)
  {
    frameDelay = ms;
  }

  public void setIdleDelay(int ms)
  {
    idleDelay = ms;
  }

  /** Milliseconds since the previous frame. */
  public int getElapsedTime()
  {
    return elapsedTime;
  }

//------------------------------------------------------------------------------
  /** Paints the frame at once, once a loop. */
  public void repaintNow()
  {
    if (painted)
    {
      return;
    }
    painted = true;
    // Draws into the offscreen image; repaint followed by serviceRepaints has paint copy that
    // image to the canvas before this returns.
    Graphics g = screen.getGraphics();
    g.setClip(0, 0, 320, 240);
    paintState(g);
    repaint();
    serviceRepaints();
  }

  protected void paint(Graphics g)
  {
    g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  protected void showNotify()
  {
    postEvent(5);
  }

  protected void hideNotify()
  {
    postEvent(1);
  }

//------------------------------------------------------------------------------
  /** Key ids: the game actions, 16 + digit for the number keys, 27/29 soft keys, 3 '#'. */
  protected synchronized void keyPressed(int keyCode)
  {
    int id;
    if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
    {
      // KEY_NUM5 gives 16 + 5 = 21, so bit 21 is set; presses pile up as bits until a frame takes
      // them.
      id = 16 + keyCode - KEY_NUM0;
    }
    else if (keyCode == -6)
    {
      id = 27;
    }
    else if (keyCode == -7)
    {
      id = 29;
    }
    else if (keyCode == KEY_POUND)
    {
      id = 3;
    }
    else
    {
      id = getGameAction(keyCode);
    }
    pendingKeys |= 1 << id;
  }

  /** Takes the presses since the last frame; later calls in the same frame keep them. */
  public synchronized void updateKeys()
  {
    if (!keysRead)
    {
      // A press made between frames is seen for exactly one frame.
      frameKeys = pendingKeys;
      pendingKeys = 0;
      keysRead = true;
    }
  }

  public boolean isKeyPressed(byte id)
  {
    return (frameKeys & (1 << id)) != 0;
  }

//------------------------------------------------------------------------------
  public byte[] loadRecord(int id)
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore("save" + id, true);
      // The save lives in record 1; an empty store or any failure gives null.
      byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
      store.closeRecordStore();
      return data;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public void saveRecord(int id, byte[] data)
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore("save" + id, true);
      if (store.getNumRecords() > 0)
      {
        // Overwrites record 1 when it exists, otherwise adds the first record; failures are
        // dropped.
        store.setRecord(1, data, 0, data.length);
      }
      else
      {
        store.addRecord(data, 0, data.length);
      }
      store.closeRecordStore();
    }
    catch (Exception e)
    {
    }
  }

  public static int readInt()
  {
    int value = 0;
    for (int i = 0; i < 4; i++)
    {
      // Big-endian: the bytes 00 00 01 2C read as 300.
      value = (value << 8) | (loadBuffer[loadPos++] & 0xff);
    }
    return value;
  }

  public static void writeInt(int value)
  {
    for (int i = 24; i >= 0; i -= 8)
    {
      // Writes the high byte first, the order readInt expects.
      saveBuffer[savePos++] = (byte) (value >> i);
    }
  }
}
