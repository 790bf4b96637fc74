import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
* This is the main midlet class.
*/
public class SFlove_midlet extends MIDlet
{
  private GameCanvas mainScreen = null;
  public Display display = null;

/**
 * Construct a new instance and store a reference to our display.
 */
  public SFlove_midlet() {
    this.display = Display.getDisplay(this);
  }

/**
 * Create the main screen on first start and show it.
 */
  public void startApp() {
    // startApp runs again after each pause, so the screen is built only once and reused.
    if (mainScreen == null)
      mainScreen = new GameCanvas(this);

    display.setCurrent(this.mainScreen);
  }

/**
 * Currently not used.
 */
  public void pauseApp() {
  }

  public void resumeApp() {
    System.gc();
  }

/**
 * Nothing to release here.
 */
  public void destroyApp(boolean unconditional) {
  }

/**
 * The midlet is done, so exit.
 */
  public void exit()
  {
    // notifyDestroyed does not make the platform call destroyApp, so cleanup is invoked here
    // first.
    this.destroyApp(false);
    this.notifyDestroyed();
  }
}
// end class SFlove_midlet
