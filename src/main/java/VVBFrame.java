import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.FileInputStream;
import java.net.URL;

/*
 *  A VVBFrame represents the relationship between a page and a 
 *  particular image file.
 *  Each page contains at least one frame. 
 */

public class VVBFrame {
    private String fileName;		// original name of input file
    private String directory;		// directory containing input file
    private String originalName;	// name of input file on hard disk
    private Image image;		// Internal version of full image
    private int position;		// frame's position within page
    private int height;
    private int width;
    private VVBMain parent;
    private boolean okimage = true;


    /**
     * Width and height stay -1 until an image has been loaded or set.
     */
    public VVBFrame(VVBMain parentApp) {
	fileName = null;
	originalName = null;
	directory = null;
	parent = parentApp;
	height = -1;
	width = -1;
    }
    public void setFileName(String s) {
	fileName = s;
    }
    /**
     * Names starting with "http:" load from the URL; any other name is joined directly to
     * directory, so directory must end with a separator.
     */
    public void readImageFile() {
	Image i = null;
	// a frame read again starts out okay
	okimage = true;
	if (fileName.startsWith("http:")) {
	    try {
		URL imageURL = new URL(fileName);
		i = Toolkit.getDefaultToolkit().getImage(imageURL);
	    }
	    catch (Exception exri) {
		System.out.println("####  exri="+exri);
	    }
  	} else {
	    String fullName = directory + fileName;
	    i = Toolkit.getDefaultToolkit().createImage(fullName);

	    /* Additional test for non-standard GIF file format */
	    try {
		FileInputStream fis = new FileInputStream(fullName);

		/* A GIF8 header whose packed byte lacks the global color table flag is non-standard */
		byte[] fbuff = new byte[11];
		// Byte 10 is the GIF packed field. As a signed Java byte it is negative only when the top
		// flag bit is set, so 0x80 reads as -128 and passes. A file shorter than 11 bytes leaves
		// zeros there.
		fis.read(fbuff , 0, 11);
		fis.close();
		if (fbuff[0] == 'G' && fbuff[1] == 'I' && fbuff[2] == 'F' &&
		    fbuff[3] == '8' && fbuff[10] >= 0) {
		    okimage = false;
		}
	    }
	    catch(Exception exr) {
		// An unreadable file is also marked as not okay.
		okimage = false;
	    }

	}
	setFullImage(i);
	// The source image can be flushed because only a scaled copy is kept. A URL that failed
	// leaves no image to flush.
	if (i != null) i.flush();
	i = null;

    }
    /**
     * A null image only flushes the current one. A load error leaves the image null and width and
     * height unchanged.
     */
    public void setFullImage(Image i) {

      	Graphics g;
      	MediaTracker tracker;

      	if (image != null) image.flush();
      	if (i == null) return;
        tracker = new MediaTracker(parent);
	tracker.addImage(i, 1);

        try {tracker.waitForID(1);}
	catch(Exception e) {
		System.out.println("exc:"+e);
	}

	if (tracker.isErrorID(1)) {
		image = null;
	}
	else {
          // The thumbnail is always 94x94 whatever the aspect ratio; width and height keep the
          // full size.
          image = parent.createImage(94, 94) ;
	  g = image.getGraphics();
	  g.drawImage(i, 0, 0, 94, 94, parent);
	  height = i.getHeight(parent);
	  width = i.getWidth(parent);

	  if (!okimage) {
	      // Add little warning to thumbnail
	      g.setColor(Color.red);
	      // Circle spans 27 to 67, centred at 47, the middle of the 94 box.
	      g.drawOval(27,27,40,40);
	      g.drawLine(33,33,61,61);
	      parent.showMoreStatus("     CAUTION! This image is in a non-standard GIF format!!");
	      System.out.println("\007GIF image file '"+fileName+"' is in a non-standard format and may not work with older browsers\007");
	  }
	  g.dispose();

	}

    }
    public void setDirectory(String s) {
	directory = s;
    }
    public void setImage(Image i, int w, int h) {
	image = i;
	width = w;
	height = h;
    }
    public void setPosition(int p) {
	position = p;
    }

    public String getFileName() {
	return fileName;
    }
    public String getDirectory() {
	return directory;
    }
    public Image getImage() {
	return image;
    }
    public int getPosition() {
	return position;
    }
    public int getHeight() {
	return height;
    }
    public int getWidth() {
	return width;
    }
    public void setOriginalName(String s) {
	originalName = s;
    }
    public String getOriginalName() {
	return originalName;
    }
    public boolean getOkayImage() {
	return okimage;
    }
    
}
