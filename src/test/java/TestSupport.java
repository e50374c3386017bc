import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;

/**
 * Shared by the GUI tests: a shown VVBMain, a folder of images the test makes itself, and ways to
 * press, click and find components the way AWT hands the events on.
 */
public abstract class TestSupport {

  protected VVBMain vm;
  protected File dir;

  @Before
  public void showMain() throws Exception {
    dir = Files.createTempDirectory("lesson").toFile();
    vm = new VVBMain();
    vm.show();
  }

  @After
  public void closeWindows() {
    for (Window w : Window.getWindows()) w.dispose();
  }

  protected File png(String name, int w, int h) throws Exception {
    BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    b.getGraphics().fillRect(w/4, h/4, w/2, h/2);
    File f = new File(dir, name);
    ImageIO.write(b, "png", f);
    return f;
  }

  protected VVBPage page(int list, int i) {
    return (VVBPage)vm.pageVector[list].elementAt(i);
  }

  /** A press on a page's thumbnail, as VVBPanel receives it. */
  protected void selectPage(int i) {
    mouse(find((VVBPanel)vm.panels.elementAt(i), VVBCanvas.class, null), MouseEvent.MOUSE_PRESSED, 50, 50, 0);
  }

  protected static void press(Button b) {
    b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
  }

  protected static void mouse(Component c, int id, int x, int y, int modifiers) {
    c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false));
  }

  /** The first component of the class below c whose label or text holds text (any, for null). */
  protected static <T extends Component> T find(Container c, Class<T> k, String text) {
    for (Component child : c.getComponents()) {
      String s = child instanceof Button ? ((Button)child).getLabel()
               : child instanceof Label ? ((Label)child).getText() : "";
      if (k.isInstance(child) && (text == null || s.contains(text))) return k.cast(child);
      if (child instanceof Container) {
        T t = find((Container)child, k, text);
        if (t != null) return t;
      }
    }
    return null;
  }

  /** Waits up to ten seconds for a window of the class to show. */
  protected static <T extends Window> T window(Class<T> k) throws InterruptedException {
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows())
        if (k.isInstance(w) && w.isShowing()) return k.cast(w);
      Thread.sleep(100);
    }
    throw new AssertionError("no " + k.getName() + " showing");
  }
}
