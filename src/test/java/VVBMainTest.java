/*
 * Starts the builder and checks its window, adding pages from image files, the cursor position set
 * by clicks in a shown frame, and VVBPanel's own test window. TestSupport gives each test a shown
 * VVBMain and an empty temp folder; main starts a second builder, told apart from vm by identity.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** The start, adding pages, the cursor position and the panel's own window. */
public class VVBMainTest extends TestSupport {

  // a 1x1 GIF with only a local colour table: the packed byte (index 10) lacks the global flag
  static final byte[] LOCAL_TABLE_GIF = {'G','I','F','8','9','a', 1,0, 1,0, 0, 0, 0,
    0x2C, 0,0, 0,0, 1,0, 1,0, (byte)0x80, 0,0,0, (byte)0xFF,(byte)0xFF,(byte)0xFF,
    2, 2, 0x44, 1, 0, 0x3B};

  @Test
  public void mainShowsButtonsAndStatusLine() throws Exception {
    VVBMain.main(new String[0]);
    VVBMain started = null;
    // main keeps no reference, so the new builder is any showing VVBMain other than vm.
    for (Frame f : Frame.getFrames())
      if (f instanceof VVBMain && f != vm && f.isShowing()) started = (VVBMain)f;
    assertEquals("VISITview Lesson Builder", started.getTitle());
    for (String b : new String[] {"Add page", "Add portal page", "Add overlay page", "Show frame",
                                  "Portals", "Overlays", "Open lesson", "Add lesson", "Save lesson"})
      assertNotNull(b, find(started, Button.class, b));
    assertNotNull(find(started, Label.class, "open a lesson"));
  }

  @Test
  public void addPageMakesOneFramePerFileInNameOrder() throws Exception {
    // Given b2 before a1, so the asserts show addPage sorts by name: a1.png becomes frame 0 and
    // the page label.
    File b = png("b2.png", 120, 90), a = png("a1.png", 120, 90);
    vm.addPage(0, new File[] {b, a});
    vm.addPage(0, new File[0]); // a cancelled dialog adds nothing

    assertEquals(1, vm.pageVector[0].size());
    assertEquals(1, vm.panels.size());
    assertEquals("a1.png", page(0, 0).getPageLabel());
    VVBFrame first = (VVBFrame)page(0, 0).getFrameVector().elementAt(0);
    VVBFrame second = (VVBFrame)page(0, 0).getFrameVector().elementAt(1);
    assertEquals("a1.png", first.getFileName());
    assertEquals("b2.png", second.getFileName());
    // The stored image is expected to be the 94-pixel thumbnail, while getWidth and getHeight keep
    // the file's 120 by 90.
    assertEquals(94, first.getImage().getWidth(null));
    assertEquals(120, first.getWidth());
    assertEquals(90, first.getHeight());
    assertTrue(first.getOkayImage());

    File gif = new File(dir, "odd.gif");
    Files.write(gif.toPath(), LOCAL_TABLE_GIF);
    // Put in list 2 so it adds no thumbnail; the CAUTION label is still expected in vm's window.
    vm.addPage(2, new File[] {gif});
    VVBFrame odd = (VVBFrame)page(2, 0).getFrameVector().elementAt(0);
    assertFalse(odd.getOkayImage());
    assertNotNull(odd.getImage());
    assertNotNull(find(vm, Label.class, "CAUTION"));
    assertEquals(1, vm.panels.size()); // overlay pages get no thumbnail
  }

  @Test
  public void clickInShownFrameSetsCursorOfSelectedPage() throws Exception {
    vm.addPage(0, new File[] {png("a.png", 120, 90)});
    vm.addPage(0, new File[] {png("b.png", 120, 90)});
    // selected is still -1, so the press only sets the status line.
    press(find(vm, Button.class, "Show frame")); // nothing selected: the status line says so
    assertNotNull(find(vm, Label.class, "click a page"));

    selectPage(0);
    press(find(vm, Button.class, "Show frame"));
    VVBShow show = window(VVBShow.class);
    assertEquals("a.png", show.getTitle());
    Component picture = show.getComponent(0);
    // The click on VVBShow's canvas is expected to land on the selected page as 40&25.
    mouse(picture, MouseEvent.MOUSE_PRESSED, 40, 25, 0);
    assertEquals("40&25", page(0, 0).getCursorPos());

    // Once page 1 is selected, a click in page 0's still-open window is expected to change neither
    // page.
    selectPage(1); // the first panel is no longer selected
    mouse(picture, MouseEvent.MOUSE_PRESSED, 7, 8, 0);
    assertEquals("40&25", page(0, 0).getCursorPos());
    assertNull(page(0, 1).getCursorPos());

    // On closing, the panel disposes of the window, so it is no longer displayable.
    show.dispatchEvent(new WindowEvent(show, WindowEvent.WINDOW_CLOSING));
    assertFalse(show.isDisplayable());
  }

  @Test
  public void panelTestWindowShowsOneThumbnailCell() throws Exception {
    // The test frame is found by its title; its canvas should be the 100-pixel cell.
    VVBPanel.main(new String[0]);
    Frame f = null;
    for (Frame w : Frame.getFrames())
      if (w.getTitle().equals("test of VVBPanel") && w.isShowing()) f = w;
    assertEquals(100, find(f, VVBCanvas.class, null).getWidth());
    assertNotNull(find(f, Label.class, "File Name Label"));
  }
}
