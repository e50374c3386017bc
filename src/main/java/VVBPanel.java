/*
 * Shows one image thumbnail on a canvas, with an optional page label above and the file name
 * below, and tracks whether the thumbnail is selected. setFrame copies the image, name and
 * directory of a VVBFrame into the panel and canvas. A press on the canvas marks the panel
 * selected and sends one ActionEvent to the single registered listener. showFrame opens a VVBShow
 * window for the current image, and the showing flag stops a second one while one is tracked;
 * setFrame and doneShowingFrame clear it. A static helper reads a full-size image from a URL, a
 * ZIP archive or a directory and blocks until it is loaded.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VVBPanel extends Panel
implements MouseListener {

  private VVBCanvas can = new VVBCanvas();
  private Label fileNameLabel;
  private Label panelLabel;
  private Image img;
  private String filename; // no path
  private String directory; // path without filename
  private boolean isSelected;
  /**
   * Only one listener is kept; a later addActionListener replaces the earlier one.
   */
  private ActionListener aL;
  private VVBMain parent;
  private VVBFrame frame;
  private boolean showing;
  /**
   * Carried from the VVBFrame into VVBShow when a full view is opened; set to true when no frame
   * is set.
   */
  private boolean okimage;
  private VVBShow vs;
  private FontMetrics fm;
  /**
   * Last position handed in by setXY; -1 in either value means no position has been set, so
   * getXYCursor returns null and nothing is forwarded.
   */
  private int xloc, yloc;

  public VVBPanel(boolean showPageLabel) {
    this(showPageLabel, null);
  }

  public VVBPanel(boolean showPageLabel, VVBMain p) {
    super();
    can.setSize(100,100);
    can.addMouseListener(this);
	
    parent = p;
		xloc = -1;
		yloc = -1;
		showing = false;
    fileNameLabel = new Label("File Name Label", Label.CENTER);
		panelLabel = new Label("  Page Number  ", Label.CENTER);
    img = null;
    filename = null;
    isSelected = false;
    aL = null;
		vs = null;

    this.setLayout(new BorderLayout());
    // The page label goes on top only when asked for; without it the North area stays empty.
    if (showPageLabel)
      this.add("North",panelLabel);
    // The canvas sits in its own FlowLayout panel in the centre, so it keeps its own size instead
    // of being stretched by the BorderLayout.
    Panel ctrls = new Panel();
    ctrls.setLayout(new FlowLayout());
    ctrls.add(can);
    this.add("Center",ctrls);

    this.add("South",fileNameLabel);

  }

  /**
   * Re-fits the file-name alignment to the current width, then paints without the background clear
   * that the default AWT update does first.
   */
  public void update(Graphics g) {
    redoLabel(this.getWidth());
    paint(g);
  }

  /**
   * Draws only the canvas, through a Graphics taken from the canvas itself, which is disposed
   * because getGraphics hands out a new context on each call.
   */
  public void paint(Graphics g) {
    if(can == null) return;
    Graphics g2 = can.getGraphics();
    can.paint(g2);
    g2.dispose();
  }

  public void setFrame(VVBFrame vvbf) {

		// kill off an image if it is showing
		if((vvbf == null || ! vvbf.equals(frame)) && vs != null) {
			// Clearing the flag lets showFrame open a window for the new frame, and the old
			// VVBShow gets nullOutParent.
			showing = false;
			vs.nullOutParent();
		}

    frame = vvbf;

    // The old image's resources are released before the reference is replaced.
    if(img != null) img.flush();
    if(vvbf == null) {
      filename = null;
      directory = null;
      // With no frame the panel shows "- - -" and holds no image, so showFrame then does nothing.
      fileNameLabel.setText("- - -");
      img = null;
			okimage = true;
    } else {
      img = vvbf.getImage();
      filename = vvbf.getFileName();
      directory = vvbf.getDirectory();
      fileNameLabel.setText(filename);
			okimage = vvbf.getOkayImage();
    }
    can.setImage(img);
    repaint();
    validate();
  }

  public void reshape(int x, int y, int w, int h) {
    super.reshape(x,y,w,h);
    redoLabel(w);
  }

  /**
   * Right-aligns the file name when its width plus a 10-pixel margin exceeds w, so the end of a
   * long name stays visible; e.g. w=100 with a 120-pixel name gives RIGHT, an 80-pixel name gives
   * CENTER. It returns early until a font is available and while no frame is set.
   */
  void redoLabel(int w) {
    if(getFont() == null) return;
    fm = getFontMetrics(getFont());
    if(fm == null) return;
    if(filename == null) return;
    if(fm.stringWidth(fileNameLabel.getText()) + 10 > w)
      fileNameLabel.setAlignment(Label.RIGHT);
    else
      fileNameLabel.setAlignment(Label.CENTER);
  }
    
  public Image getImage() { return img; }
  public String getFileName() { return filename; }
  public boolean getSelected() { return isSelected; }
  public void setSelected(boolean b) {
    isSelected = b;
    can.setSelected(isSelected);
  }

  public void addActionListener(ActionListener al) { aL = al; }

  public void setPanelLabel(String s) {
    panelLabel.setText(s);
    validate();
  }
    
  public String getPanelLabel() { return panelLabel.getText(); }

  public void setDirectory(String s) { directory = s; }
  public String getDirectory() { return directory; }


  /**
   * Opens the full view only when none is tracked and there is an image.
   */
  public void showFrame() {
    if(showing) return;
    if(img == null) return;
    showing = true;
    vs = new VVBShow(this, filename, directory, okimage);
  }

	public void doneShowingFrame() {
		showing = false;
		if(vs != null) vs.dispose();
		vs = null;
	}

  /**
   * Stores the position and forwards it as an "x&y" string, e.g. "12&40", only when this panel is
   * selected, a VVBShow is open, a VVBMain was given and both values are non-negative.
   */
  public void setXY(int x, int y) { 
    xloc = x;
    yloc = y;
    
    if (isSelected && vs!=null && parent!=null && xloc>=0 && yloc>=0) {
      parent.forceCursorPos(xloc + "&" + yloc);
    }

  }

  public String getXYCursor() {
    if(xloc >= 0 && yloc >= 0) {
      return xloc + "&" + yloc;
    } else { return null; }
  }

  // test harness
  public static void main(String args[]) {
    Frame f = new Frame("test of VVBPanel");
    VVBPanel vp = new VVBPanel(true); // TRUE->page numbers on thumbnails
    f.add(vp);
    f.show();
    Dimension d = vp.getPreferredSize();
    d.height += 20;
    f.setSize(d);
  }

  public void mouseClicked(MouseEvent e) { }
  public void mouseEntered(MouseEvent e) { }
  public void mouseExited(MouseEvent e) { }

  /**
   * Only presses on the canvas count; the listener gets an ActionEvent whose source is this panel
   * and whose command is "panel", so it can tell which thumbnail was picked.
   */
  public void mousePressed(MouseEvent e) {
    // click on canvas => select this panel
    if(e.getSource().equals(can)) {
      isSelected = true;
      if(aL != null) {
	ActionEvent ae = new ActionEvent(this,ActionEvent.ACTION_FIRST,"panel");
	aL.actionPerformed(ae);
			}
    }
  }
  public void mouseReleased(MouseEvent e) { }
    

  /**
   * Reads a full-size image from a URL, a ZIP archive ("ZIP:" prefix) or a directory,
   * and waits until it is loaded.
   */
	
  public static Image readFullImage(String f, String s, MediaTracker mt) {
    // f is a directory path or "ZIP:" plus an archive path, and s is the file or entry name, or a
    // full http: URL, in which case f is not used. Any exception is printed and whatever image was
    // read so far is returned.
    Image im = null;
    ZipFile zipf = null;
    try {

      // URL begins "http"
      if(s.startsWith("http:")) {
	// Toolkit loads URL images in the background; the MediaTracker wait below is what makes the
	// method return a loaded image.
	URL u = new URL(s);
	im = Toolkit.getDefaultToolkit().getImage(u);
      }
      // otherwise read from a ZIP archive or a plain file
      else {
	InputStream is = null;
	if (f.startsWith("ZIP:")) {
	  // Strips the 4-character prefix: "ZIP:lessons/a.zip" opens "lessons/a.zip" and looks up s as
	  // the entry name.
	  String zipfile = f.substring(4);
	  zipf = new ZipFile(zipfile);
	  ZipEntry ze = zipf.getEntry(s);
	  is = zipf.getInputStream(ze);
	} else {
	  File dir = new File(f);
	  File jpgfile = new File(dir,s);
	  is = new FileInputStream(jpgfile);
	}
	// The archive entry and the plain file both go through the same decoder.
	im = VVBFile.readZIPImage(is,s);
	is.close();
	if (zipf!=null) {
	  zipf.close();
	}
      }
    } catch(Exception e) {
      System.out.println(e);
      // the archive is closed even when the entry is missing from it
      try { if (zipf != null) zipf.close(); } catch(Exception ec) { }
    }

    // Waits on tracker ID 0 for this image; an interrupted wait is printed and the image is
    // returned anyway.
    mt.addImage(im,0);
    try { mt.waitForID(0);
    } catch(Exception ei){ System.out.println("exc:"+ei); }

    return im;
  }


	
} // end class VVBPanel
