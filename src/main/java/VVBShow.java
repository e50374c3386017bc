import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A window that shows one frame at full size. A click on the picture marks the spot and hands its
 * image coordinates to the VVBPanel that opened the window.
 */
public class VVBShow extends Frame {

  private VVBPanel parent;
  private Image img;
  private Canvas can;
  private int xmark = -1, ymark = -1;

  public VVBShow(VVBPanel p, String filename, String directory, boolean okimage) {
    super(filename);
    parent = p;
    img = VVBPanel.readFullImage(directory, filename, new MediaTracker(this));

    can = new Canvas() {
      public void paint(Graphics g) {
        g.drawImage(img, 0, 0, this);
        // a small red cross on the last spot clicked
        if (xmark >= 0) {
          g.setColor(Color.red);
          g.drawLine(xmark-5, ymark, xmark+5, ymark);
          g.drawLine(xmark, ymark-5, xmark, ymark+5);
        }
      }
    };
    can.setSize(img.getWidth(this), img.getHeight(this));
    can.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        xmark = e.getX();
        ymark = e.getY();
        if (parent != null) parent.setXY(xmark, ymark);
        can.repaint();
      }
    });

    setLayout(new BorderLayout());
    add("Center", can);
    if (!okimage) {
      Label caution = new Label("CAUTION! This image is in a non-standard GIF format!!", Label.CENTER);
      caution.setForeground(Color.red);
      add("South", caution);
    }
    // The panel disposes of this window and forgets it, so that it can open a new one.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        parent.doneShowingFrame();
      }
    });
    pack();
    show();
  }

  /**
   * Used when the panel is given another frame: the link is dropped and the window closed.
   */
  public void nullOutParent() {
    parent = null;
    dispose();
  }

} // end class VVBShow
