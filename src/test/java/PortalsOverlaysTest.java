/*
 * Drives the portal and overlay editors that VVBMain's buttons open and checks what reaches the
 * first lesson page. Each test makes PNG pages in the temp folder, selects page 0 by a press on
 * its thumbnail, presses Portals or Overlays and works the editor by dispatching AWT events
 * itself, so no real mouse or keyboard is needed. Results are read back through page(0, 0),
 * pageVector[0] element 0, which the editors update through portalsUpdated and overlaysUpdated.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;
import org.junit.Test;

/** Laying out portals and choosing overlays from VVBMain's buttons. */
public class PortalsOverlaysTest extends TestSupport {

  /**
   * select and deselect fire no ItemEvent of their own, so one is dispatched by hand; its state is
   * SELECTED even when the index was just deselected.
   */
  static void toggle(List list, int i) {
    if (list.isIndexSelected(i)) list.deselect(i); else list.select(i);
    list.dispatchEvent(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, i, ItemEvent.SELECTED));
  }

  /**
   * Fails with a null pointer if the page has no portal vector yet, as after a cancel.
   */
  VVBPortal portal(int i) {
    return (VVBPortal)page(0, 0).getPortalVector().elementAt(i);
  }

  @Test
  public void portalToggledOnIsSavedAndCancelKeepsPage() throws Exception {
    vm.addPage(0, new File[] {png("base.png", 200, 150)});
    vm.addPage(1, new File[] {png("sat.png", 60, 40)});
    selectPage(0);

    press(find(vm, Button.class, "Portals"));
    VVBLayoutPortals lp = window(VVBLayoutPortals.class);
    toggle(lp.listOfPortals, 0);
    press(lp.quitButt);
    // A portal toggled on is expected at 30,30 with size 50 by 50, not the portal page's 60 by 40,
    // keeping index 0 and the label sat.png.
    assertEquals(1, page(0, 0).getPortalVector().size());
    assertEquals(0, portal(0).getPortalNumber());
    assertEquals("sat.png", portal(0).getName());
    assertEquals(30, portal(0).getX());
    assertEquals(30, portal(0).getY());
    assertEquals(50, portal(0).getWidth());
    assertEquals(50, portal(0).getHeight());

    press(find(vm, Button.class, "Portals"));
    lp = window(VVBLayoutPortals.class);
    // Reopening must show the saved portal ticked; untoggling it and pressing discardButt must
    // leave the saved vector as it was.
    assertTrue(lp.listOfPortals.isIndexSelected(0));
    toggle(lp.listOfPortals, 0);
    press(lp.discardButt);
    assertEquals(1, page(0, 0).getPortalVector().size());
  }

  @Test
  public void dragOutOfPictureOrOntoAnotherPortalIsRefused() throws Exception {
    vm.addPage(0, new File[] {png("base.png", 200, 150)});
    vm.addPage(1, new File[] {png("sat.png", 60, 40)});
    vm.addPage(1, new File[] {png("ir.png", 60, 40)});
    Vector placed = new Vector();
    // Two 40x40 portals on one row, at x 10 and x 100, so a drag to the right can land a on b.
    VVBPortal a = new VVBPortal(0, 0, "sat.png"), b = new VVBPortal(0, 1, "ir.png");
    a.setLocation(10, 10); a.setSize(40, 40);
    b.setLocation(100, 10); b.setSize(40, 40);
    placed.addElement(a); placed.addElement(b);
    vm.portalsUpdated(0, placed);
    selectPage(0);

    press(find(vm, Button.class, "Portals"));
    VVBLayoutPortals lp = window(VVBLayoutPortals.class);
    // The press at 30,30 lies inside portal a (10 to 50); the first drag of 10 moves it to x 20,
    // and x[0] 20, y[0] 10 show that the drag onto b and the one to y 140, past the bottom of the
    // 150-pixel picture, were both refused.
    mouse(lp.c, MouseEvent.MOUSE_MOVED, 30, 30, 0);
    mouse(lp.c, MouseEvent.MOUSE_PRESSED, 30, 30, 0);
    mouse(lp.c, MouseEvent.MOUSE_DRAGGED, 40, 30, 0);   // moved to x 20
    mouse(lp.c, MouseEvent.MOUSE_DRAGGED, 100, 30, 0);  // onto the other portal
    mouse(lp.c, MouseEvent.MOUSE_DRAGGED, 40, 140, 0);  // below the picture
    assertEquals(20, VVBLayoutPortals.x[0]);
    assertEquals(10, VVBLayoutPortals.y[0]);

    // An alt-click is expected to reset a to the portal page's own 60 by 40 at its new x, while b
    // stays at x 100.
    mouse(lp.c, MouseEvent.MOUSE_CLICKED, 30, 30, InputEvent.ALT_DOWN_MASK); // original size
    press(lp.quitButt);
    assertEquals(20, portal(0).getX());
    assertEquals(60, portal(0).getWidth());
    assertEquals(40, portal(0).getHeight());
    assertEquals(100, portal(1).getX());
  }

  @Test
  public void baseImageThatDoesNotLoadClosesBothEditorsLikeCancel() throws Exception {
    // The GIF header with no image data after it gives a base page whose image cannot load.
    File bad = new File(dir, "bad.gif");
    java.nio.file.Files.write(bad.toPath(), "GIF89a not an image".getBytes());
    vm.addPage(0, new File[] {bad});
    vm.addPage(1, new File[] {png("sat.png", 60, 40)});
    vm.addPage(2, new File[] {png("front.png", 200, 150)});
    selectPage(0);

    press(find(vm, Button.class, "Portals"));
    press(find(vm, Button.class, "Overlays"));
    // Neither editor may be left showing, and both vectors stay null, as after Cancel, for which
    // VVBMain leaves the page untouched.
    for (java.awt.Window w : java.awt.Window.getWindows())
      assertFalse(w.isShowing() && (w instanceof VVBLayoutPortals || w instanceof VVBChooseOverlays));
    assertNull(page(0, 0).getPortalVector());
    assertNull(page(0, 0).getOverlayVector());
  }

  @Test
  public void chosenOverlayAndTransparencyReachMain() throws Exception {
    vm.addPage(0, new File[] {png("base.png", 200, 150)});
    vm.addPage(2, new File[] {png("front.png", 200, 150)});
    selectPage(0);

    press(find(vm, Button.class, "Overlays"));
    VVBChooseOverlays co = window(VVBChooseOverlays.class);
    toggle(co.listOfOverlays, 0);
    // setText fires no ActionEvent, so the one Enter would send is dispatched before Quit.
    co.transVal.setText("x00ff00");
    co.transVal.dispatchEvent(new ActionEvent(co.transVal, ActionEvent.ACTION_PERFORMED, "x00ff00"));
    press(co.quitButt);

    VVBOverlay o = (VVBOverlay)page(0, 0).getOverlayVector().elementAt(0);
    assertEquals(1, page(0, 0).getOverlayVector().size());
    assertEquals(0, o.getOverlayNumber());
    assertEquals("front.png", o.getName());
    assertEquals("x00ff00", vm.getTransparencyValue());
  }
}
