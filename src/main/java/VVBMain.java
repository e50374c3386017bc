import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/**
 * The builder's main window: a row of buttons, a thumbnail of each lesson page and a status line.
 * pageVector[0] holds the lesson pages, pageVector[1] the portal pages and pageVector[2] the
 * overlay pages; VVBFile and the portal and overlay windows work on this same array.
 */
public class VVBMain extends Frame
implements ActionListener {

  Vector[] pageVector = {new Vector(), new Vector(), new Vector()};
  VVBFile vvbFile = new VVBFile(pageVector, this);
  Vector panels = new Vector(); // one VVBPanel per lesson page
  int selected = -1; // index of the selected page, -1 for none
  private String transparencyValue = "#ffffff";
  private Panel thumbnails = new Panel();
  private Label status = new Label("Add pages of image files, or open a lesson");

  private static final String[] buttonNames = {"Add page", "Add portal page", "Add overlay page",
    "Show frame", "Portals", "Overlays", "Open lesson", "Add lesson", "Save lesson"};

  public static void main(String args[]) {
    VVBMain vm = new VVBMain();
    vm.show();
  }

  public VVBMain() {
    super("VISITview Lesson Builder");
    Panel buttons = new Panel();
    buttons.setLayout(new FlowLayout());
    for (int i = 0; i < buttonNames.length; i++) {
      Button b = new Button(buttonNames[i]);
      b.addActionListener(this);
      buttons.add(b);
    }
    thumbnails.setLayout(new GridLayout(0, 6));
    // the grid keeps its own height at the top of the scrolling area
    Panel top = new Panel();
    top.setLayout(new BorderLayout());
    top.add("North", thumbnails);
    ScrollPane sp = new ScrollPane();
    sp.add(top);

    setLayout(new BorderLayout());
    add("North", buttons);
    add("Center", sp);
    add("South", status);
    setSize(900, 600);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { System.exit(0); }
    });
  }

  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    if (e.getSource() instanceof VVBPanel) {
      // a thumbnail was clicked: select its page only
      selected = panels.indexOf(e.getSource());
      for (int i = 0; i < panels.size(); i++)
        ((VVBPanel)panels.elementAt(i)).setSelected(i == selected);
    } else if (cmd.endsWith(" page")) {
      FileDialog fd = new FileDialog(this, cmd + " - choose its image files", FileDialog.LOAD);
      fd.setMultipleMode(true);
      fd.show();
      addPage(cmd.equals("Add page") ? 0 : cmd.equals("Add portal page") ? 1 : 2, fd.getFiles());
    } else if (cmd.endsWith(" lesson")) {
      FileDialog fd = new FileDialog(this, cmd + " - lesson ZIP file",
                                     cmd.equals("Save lesson") ? FileDialog.SAVE : FileDialog.LOAD);
      fd.show();
      // both are null when the dialog is cancelled
      if (fd.getDirectory() == null || fd.getFile() == null) return;
      String path = fd.getDirectory() + fd.getFile();
      if (cmd.equals("Save lesson")) vvbFile.makeHTML(path);
      else openLesson(path, cmd.equals("Add lesson"));
    } else if (selected < 0) {
      showMoreStatus("Please click a page first");
    } else if (cmd.equals("Show frame")) {
      ((VVBPanel)panels.elementAt(selected)).showFrame();
    } else if (cmd.equals("Portals")) {
      new VVBLayoutPortals(this, selected, pageVector);
    } else {
      new VVBChooseOverlays(this, selected, pageVector);
    }
  }

  /**
   * The files, in name order, become the frames of one new page in list 0 (lesson pages),
   * 1 (portal pages) or 2 (overlay pages). No files (a cancelled dialog) adds nothing.
   */
  void addPage(int list, File[] files) {
    if (files.length == 0) return;
    Arrays.sort(files);
    Vector frameVector = new Vector();
    for (int i = 0; i < files.length; i++) {
      VVBFrame f = new VVBFrame(this);
      f.setDirectory(files[i].getParent() + File.separator);
      f.setFileName(files[i].getName());
      f.setOriginalName(files[i].getName());
      f.readImageFile();
      frameVector.addElement(f);
    }
    VVBPage p = new VVBPage();
    p.setPageLabel(files[0].getName());
    p.setFrameVector(frameVector);
    pageVector[list].addElement(p);
    showPages();
  }

  /**
   * Opening replaces the pages; adding puts the lesson's pages after those already there.
   */
  void openLesson(String path, boolean add) {
    vvbFile.loadLesson(path, add);
    if (!add) selected = -1;
    showPages();
  }

  // one thumbnail panel per lesson page, showing its first frame
  void showPages() {
    for (int i = 0; i < panels.size(); i++)
      ((VVBPanel)panels.elementAt(i)).setFrame(null); // closes a frame still showing
    panels.removeAllElements();
    thumbnails.removeAll();
    for (int i = 0; i < pageVector[0].size(); i++) {
      VVBPage p = (VVBPage)pageVector[0].elementAt(i);
      VVBPanel vp = new VVBPanel(true, this);
      vp.setFrame((VVBFrame)p.getFrameVector().elementAt(0));
      vp.setPanelLabel((i+1) + ". " + p.getPageLabel());
      vp.setSelected(i == selected);
      vp.addActionListener(this);
      panels.addElement(vp);
      thumbnails.add(vp);
    }
    validate();
  }

  public void showMoreStatus(String s) {
    status.setText(s);
  }

  public void showProgress(int percent) {
    status.setText(percent + "% done");
  }

  public String getTransparencyValue() {
    return transparencyValue;
  }

  public void setTransparencyValue(String s) {
    transparencyValue = s;
  }

  // page -1 means Cancel: nothing changes
  public void portalsUpdated(int page, Vector portals) {
    if (page >= 0) ((VVBPage)pageVector[0].elementAt(page)).setPortalVector(portals);
  }

  public void overlaysUpdated(int page, Vector overlays) {
    if (page >= 0) ((VVBPage)pageVector[0].elementAt(page)).setOverlayVector(overlays);
  }

  // a click in a shown frame sets the cursor position of the selected page
  public void forceCursorPos(String s) {
    ((VVBPage)pageVector[0].elementAt(selected)).setCursorPos(s);
  }

} // end class VVBMain
