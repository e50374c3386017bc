/*
 * Shows a window where the user chooses which overlay pages are drawn over the current page's
 * image. The constructor fills parallel arrays from the overlay pages in vectors[2], preselects
 * the overlays already stored on the page, loads the base image and builds the controls. List
 * changes rebuild active[] and repaint an OverlayCanvas, which draws the base image and each
 * active overlay into a shared offscreen buffer and then copies it to the screen. Save & Quit
 * hands the chosen overlays to the parent. Cancel, or a base image that fails to load, hands over
 * -1 and null.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;
import java.util.Vector;

public class VVBChooseOverlays extends Frame
implements ItemListener, ActionListener{
    Image img;			// Image of picture
    Image offscreen;
    Image[] overlayImages;
    String[] name;
    String[] label;
    int[] xsize;
    int[] ysize;
    int numOverlays = 0;
    int activeOverlay = -1;
    /**
     * xbackground keeps the base image's real width, because xmax is later widened to at least 650
     * for the window layout.
     */
    int xmax, ymax, xbackground;

    /**
     * All six per-overlay arrays have length numOverlays and are indexed by the overlay's position
     * in vectors[2].
     */
    boolean[] active; // parallel to "name" above

    Canvas canvas;		// Canvas we draw picture on
    Graphics groff; 
    Button discardButt, quitButt;

    List listOfOverlays;

    Vector overlayVector;
    VVBPage curPage;
    VVBFrame frame0;
    int numFrames;		// number of frames on curPage
    VVBMain parent; 		// The application

    int currentPage;
    Label prompt;

    int transparency;
    int transparency2;
    TextField transVal;


    // Create a new frame to choose overlays
    public VVBChooseOverlays(VVBMain parent, int currentPage,
							Vector[] vectors) {
    
    
	// The title shows the page number counting from 1.
	super("VISITview Lesson Builder - Choose Overlays for Page "+
		(currentPage+1));
      	this.parent = parent;
	this.currentPage = currentPage;
	setBackground(new Color(250, 200, 100));
	setForeground(Color.black);
	curPage = (VVBPage)vectors[0].elementAt(currentPage);
	// !!! This code has to to know that there is exactly one frame per page!!
	frame0 = (VVBFrame)curPage.getFrameVector().elementAt(0);
	numFrames = curPage.getFrameVector().size();
	overlayVector = curPage.getOverlayVector();

  

  	listOfOverlays = new List(5, true);
	listOfOverlays.addItemListener(this);
	listOfOverlays.addActionListener(this);

	// Each overlay page supplies the image of its first frame and its page label.
	numOverlays = vectors[2].size();
	active = new boolean[numOverlays];
	name = new String[numOverlays];
	label = new String[numOverlays];
	overlayImages = new Image[numOverlays];
	xsize = new int[numOverlays];
	ysize = new int[numOverlays];


// ! Note: this assumes ONE FRAME per page:
	for (int i=0; i<vectors[2].size(); i++) {
	    active[i] = false;
	    name[i] = ((VVBPage)vectors[2].elementAt(i)).getPageLabel();
	    VVBFrame f = (VVBFrame)((VVBPage)
				vectors[2].elementAt(i)).getFrameVector().
				elementAt(0);


	    MediaTracker tracker = new MediaTracker(this);
	    overlayImages[i] = VVBPanel.readFullImage(f.getDirectory(),
				f.getFileName(),
				tracker);

	    // For example, i=0 with name "A" gives the list entry " 1. A".
	    label[i] = " " + (i+1) + ". " + name[i];
	    xsize[i] =  overlayImages[i].getWidth(this);
	    ysize[i] =  overlayImages[i].getHeight(this);
	    listOfOverlays.addItem(label[i]);
	
	}

	int kk;
	kk = 0;
	// A null overlay vector means no overlays are preselected.
	if (overlayVector != null) {kk = overlayVector.size();}

	// The transparency is decoded before the text field is built, because the field's text is made
	// from the decoded values.
	decodeTransparentLevel(parent.getTransparencyValue());

	// Mark the overlays already used on this page
	for (int k = 0; k<kk; k++) {
	    VVBOverlay po = (VVBOverlay)overlayVector.elementAt(k);
	    int op = po.getOverlayNumber();
	    name[op] = po.getName();
	    label[op] = " " + (op+1) + ". " + name[op];
	    active[op] = true;
	    listOfOverlays.select(op);
	}

	setLocation(30,30);


	show();

	MediaTracker tracker2 = new MediaTracker(this);

	img = VVBPanel.readFullImage(frame0.getDirectory(),
					frame0.getFileName(),
					tracker2);
	// A base image that did not load closes the window the way Cancel does.
	if (img == null || tracker2.isErrorID(0)) {
	    parent.overlaysUpdated(-1, null);
	    dispose();
	    return;
	}
	xmax = img.getWidth(this);
	xbackground = xmax;
	ymax = img.getHeight(this);

	// The offscreen buffer is also created xmax wide, so it can be wider than the base image.
	if (xmax < 650) {xmax = 650;}
	setSize(xmax+10, ymax+120);
	
	offscreen = createImage(xmax,ymax);
	groff = offscreen.getGraphics();


	canvas = new OverlayCanvas(this);
	

	discardButt = new Button(" Cancel ");
	discardButt.addActionListener(this);

	quitButt = new Button("Save & Quit");
	quitButt.addActionListener(this);
	
	// toHexString writes lowercase hex without leading zeros; for example, 0xFF00FF gives
	// "xff00ff".
	String TV = "x" + Integer.toHexString(transparency);	
	
	if(transparency != transparency2) {
	    TV+=(", x" + Integer.toHexString(transparency2));
	}
	
	transVal = new TextField(TV,10);
	transVal.setEditable(true);
	transVal.addActionListener(this);
	Panel southPanel = new Panel();
	southPanel.setLayout(new FlowLayout());
	Panel controlBox = new Panel();
	controlBox.setLayout(new BorderLayout(2, 2));
	prompt = new Label("Please click name in list to toggle overlays on/off ->", Label.CENTER);
	controlBox.add("North", prompt);
	Panel transBox = new Panel();
	transBox.setLayout(new FlowLayout());
	transBox.add(new Label("Transparency value (xRRGGBB) ->", Label.RIGHT));
	transBox.add(transVal);
	controlBox.add("Center", transBox);
	Panel buttonBox = new Panel();
	buttonBox.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 5));
	buttonBox.add(discardButt);
	buttonBox.add(quitButt);
	controlBox.add("South", buttonBox);
	southPanel.add(controlBox);
	Panel listBox = new Panel();
	listBox.setLayout(new FlowLayout());
	listBox.add(listOfOverlays);
	southPanel.add(listBox);
	
	setLayout(new BorderLayout());
	add("Center", canvas);
	add("South", southPanel);

	// Painting once here fills the offscreen buffer before any list event arrives.
	Graphics g = canvas.getGraphics();

	canvas.paint(g);

	g.dispose();

	setLocation(30,30);
	show();

    }

    /**
     * Reads "xRRGGBB" or "xRRGGBB, xRRGGBB", dropping each token's first character. For example,
     * "x00FF00, x0000FF" sets 0x00FF00 and 0x0000FF, and a single value sets both fields to it. An
     * empty string or any parse failure sets both to 0.
     */
    void decodeTransparentLevel(String s) {
	String s2;
	if (s.length() < 1) {
	    transparency = 0;
	    transparency2 = 0;
	    return;
	}
	try {
	    StringTokenizer stt = new StringTokenizer(s,",");
	    s2 = stt.nextToken().trim();
	    transparency = Integer.parseInt(s2.substring(1), 16);
	    if (stt.hasMoreTokens()) {
		s2 = stt.nextToken().trim();
		transparency2 = Integer.parseInt(s2.substring(1), 16);
	    }
	    else {transparency2 = transparency;}
	}
	catch(Exception e) {
	    transparency = 0;
	    transparency2 = 0;
	}
    }
     /**
      * Rebuilds active[] from the list selection and warns if any selected overlay's size differs
      * from the base image's width and height.
      */
     public void itemStateChanged(ItemEvent e){
	if(e.getSource().equals(listOfOverlays)) {	    
	    boolean allSameSize = true;
	    for (int i=0; i<numOverlays; i++) {
	    	    if(listOfOverlays.isIndexSelected(i)) {
			active[i] = true;
			if (xsize[i] != xbackground || ysize[i] != ymax) { 
			    allSameSize = false;
			}


		} else {
		    activeOverlay = -1;
		    active[i] = false;
		}
	    }
	    if (allSameSize) 
	   {prompt.setText("Please click name in list to toggle overlays on/off ->"); }
	    else    prompt.setText("Warning: overlay size different than background!");

	    canvas.repaint();
	}
     }
				 
    // An event has been generated from some widget
    public void actionPerformed(ActionEvent evt) {
      	Object source = evt.getSource();
	if (source.equals(discardButt)) {
	    parent.overlaysUpdated(-1, null);
	    dispose();
	} else if (source.equals(quitButt)) {
	    // Each active index becomes a VVBOverlay holding the page, the index and the current name.
	    Vector o = new Vector();
	    for (int i=0; i<numOverlays; i++) {
		if (active[i]) { o.addElement(new 
			VVBOverlay(currentPage, i, name[i]));}
	    }
	    parent.overlaysUpdated(currentPage, o);
	    dispose();
	} else if (source.equals(listOfOverlays)){ 
	    for (int i=0; i<numOverlays; i++) {
		if (listOfOverlays.isIndexSelected(i)) {
		    active[i] = true;
		} else {
		    activeOverlay = -1;
		    active[i] = false;
		}
	    }

	    canvas.repaint();


 	} else if (source.equals(transVal)){
	    try {
		String tv = transVal.getText();
		System.out.println("tv = "+tv);
		decodeTransparentLevel(tv);
		parent.setTransparencyValue(tv);
		canvas.repaint();
	    }
	    catch (Exception exc) {}

	} else {
	    System.out.println("???"+evt);
	}

   }
}

/**
 * Composites the owner's base image and active overlays into the owner's offscreen buffer on each
 * paint.
 */
class OverlayCanvas extends Canvas {
    private final VVBChooseOverlays owner;

    OverlayCanvas(VVBChooseOverlays owner) {
	this.owner = owner;

    }

    public void paint(Graphics g) {
	    owner.activeOverlay = -1;

	// The base image is drawn first, so the overlays are stacked on it in index order with the
	// highest index on top.
	owner.groff.drawImage(owner.img, 0, 0, owner);
	for (int i=0; i<owner.numOverlays; i++) {
	    if (owner.active[i]) {

	    	owner.groff.drawImage(owner.overlayImages[i], 0, 0, this);

	    }
		
		
	}
	owner.repaint();


	// Remember the first active overlay
	for (int i=0; i<owner.numOverlays; i++) {
	    if (owner.active[i]) {
		owner.activeOverlay = i;

		break;
	    }
	}
    // The whole buffer is copied to the canvas, including any width added for the 650 minimum.
    g.drawImage(owner.offscreen, 0, 0, this);
    }

}
