import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

/**
 * The 100x100 canvas of a VVBPanel: the 94x94 thumbnail in the middle, inside a 3-pixel border
 * that is red while the panel is selected.
 */
public class VVBCanvas extends Canvas {

  private Image img;
  private boolean isSelected;

  public void setImage(Image i) {
    img = i;
    repaint();
  }

  public void setSelected(boolean b) {
    isSelected = b;
    repaint();
  }

  public void paint(Graphics g) {
    // An unselected panel gets its border in the background colour, which wipes an old red one.
    g.setColor(isSelected ? Color.red : getBackground());
    for (int i = 0; i < 3; i++)
      g.drawRect(i, i, 99-2*i, 99-2*i);
    if (img != null) g.drawImage(img, 3, 3, this);
  }

} // end class VVBCanvas
