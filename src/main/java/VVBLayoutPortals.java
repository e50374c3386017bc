/*
 * Opens an AWT window for placing and sizing portal rectangles over the base image of one lesson
 * page. The constructor takes the candidate portals from pageVector[1] and any existing portals
 * from the edited page, loads that page's first frame image, and builds a double-buffered canvas,
 * a multi-select list and two buttons. List selections switch portals on and off. mouseMoved picks
 * the portal under the pointer and a move or corner mode, mousePressed records the grab offset,
 * and mouseDragged reshapes within the image without overlap. Save & Quit returns the active
 * portals through parent.portalsUpdated, while Cancel or a failed image load returns -1.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;
import java.util.zip.ZipFile;

/******************************************************************************
 *     				class VVBLayoutPortals
 *****************************************************************************/
public class VVBLayoutPortals extends Frame implements MouseListener,
                              MouseMotionListener, ItemListener, ActionListener
   {                           
   //
   // Constants and variables
   //
   Image img;     
   Image offscreen;     
   static int   index[]; 
   /**
    * Portal rectangles indexed by portal number. They are static, so every instance shares them
    * and each constructor reallocates them; the anonymous canvas reads x and y through the class
    * name.
    */
   static int   x[], y[], w[], h[]; 
   /**
    * Natural size of each portal's image, read from its first frame; ALT-click restores a portal
    * to this size.
    */
   static int   imgHeight[], imgWidth[]; 
   Image portalImages[];     
   String name[];     
   String label[];     
   /**
    * One entry per candidate page in pageVector[1]; all the per-portal arrays have this length.
    */
   int numPortals=0;
   /**
    * Index of the portal under the pointer, or -1 when there is none. It is set by mouseMoved,
    * used by the press, drag and click handlers, and drawn in red.
    */
   int activePortal=-1;
   /**
    * True for the portals selected in the list; only these are drawn, tested for overlap and
    * saved.
    */
   boolean active[];
   /**
    * Offset from the portal's top-left corner to the pointer at press time, so a move keeps the
    * grabbed point under the pointer.
    */
   int xoff, yoff;
   /**
    * Drag mode chosen by mouseMoved: 0 moves the portal, and 1 to 4 drag the bottom-right,
    * top-right, top-left and bottom-left corner.
    */
   int mode=0;
       
   Canvas c;
   Cursor cur;
   Cursor defcur;
   Cursor movcur;
   Cursor secur;
   Cursor necur;
   Cursor nwcur;
   Cursor swcur;
   Graphics groff;

   /**
    * Canvas size: the base image's width, raised to at least 600, and its height; both the drag
    * bounds and the offscreen buffer use it.
    */
   int xmax, ymax;

   Button discardButt, quitButt;
   List listOfPortals;
   Vector portalVector;
   VVBPage curPage;
   VVBFrame frame0; // curPage.getFrameVector().elementAt(0)
   int numFrames; // frameVector.size()
   VVBMain parent;
   int currentPage;
   Label coords, prompt;

   /*************************************************************************
    *   constructor                       
    ************************************************************************/
   public VVBLayoutPortals(VVBMain parent, int currentPage, 
                        Vector[] pageVector) 
      {
      super("VISITview Lesson Builder - Edit portals for Page "
                                       + (currentPage + 1));

      this.parent = parent;
      this.currentPage = currentPage;
      setBackground(new Color(250,200,100));
      setForeground(Color.black);
      defcur = new Cursor(Cursor.DEFAULT_CURSOR);
      movcur = new Cursor(Cursor.MOVE_CURSOR);
      secur = new Cursor(Cursor.SE_RESIZE_CURSOR);
      necur = new Cursor(Cursor.NE_RESIZE_CURSOR);
      nwcur = new Cursor(Cursor.NW_RESIZE_CURSOR);
      swcur = new Cursor(Cursor.SW_RESIZE_CURSOR);
      cur = defcur;

      // The page being edited is found in pageVector[0] at index currentPage, and its first frame
      // supplies the base image.
      curPage  = (VVBPage)pageVector[0].elementAt(currentPage);
      frame0 = (VVBFrame) curPage.getFrameVector().elementAt(0);
      numFrames = curPage.getFrameVector().size();
      portalVector = curPage.getPortalVector();
        
      // set up the list for portal selections
      listOfPortals = new List(5,true);
      // The list allows multiple selections, and both its item events and its double-click action
      // events come back to this window.
      listOfPortals.addItemListener(this);
      listOfPortals.addActionListener(this);
      numPortals = pageVector[1].size();
      
      // allocate the arrays
      active = new boolean[numPortals];
      x = new int[numPortals];
      y = new int[numPortals];
      w = new int[numPortals];
      h = new int[numPortals];
      imgHeight = new int[numPortals];
      imgWidth = new int[numPortals];
      name = new String[numPortals];
      label = new String[numPortals];
      portalImages = new Image[numPortals];

      // Get the image, name and dimension information for each possible
      // portal and initialize rectangle coords to something reasonable.
      for (int i=0; i<pageVector[1].size(); i++)
          {
          active[i] = false;
          // Each candidate page gives its label as the portal name and its first frame's image and
          // size as the portal's picture.
          name[i] = ((VVBPage)pageVector[1].elementAt(i)).getPageLabel();
          VVBFrame frameX =
                  (VVBFrame)((VVBPage)pageVector[1].elementAt(i)).getFrameVector()
                           .elementAt(0);
          portalImages[i] = frameX.getImage();
          imgHeight[i] = frameX.getHeight();
          imgWidth[i] = frameX.getWidth();
          label[i] = " "+(i+1)+". "+name[i];
          listOfPortals.addItem(label[i]);
          // Defaults step by 4 pixels per entry so unplaced portals do not stack exactly; for
          // example, entry 2 starts at (38,38) with size 50x50.
          x[i] = 30+4*i;
          y[i] = 30+4*i;
          w[i] = 50;
          h[i] = 50;
          }

      // Now check any existing portals on this page and set defaults
      int kount = 0;
      // A page with no portal vector keeps every default and starts with nothing selected.
      if (portalVector != null)
         kount = portalVector.size();
      for (int j = 0; j < kount; j++)
         {
         VVBPortal portal = (VVBPortal)portalVector.elementAt(j);
         // The stored portal number indexes the arrays, so it must be below numPortals. The saved
         // geometry and name replace the defaults, and the list entry is preselected so the portal
         // starts active.
         int k = portal.getPortalNumber();
         x[k] = portal.getX();
         y[k] = portal.getY();
         w[k] = portal.getWidth();
         h[k] = portal.getHeight();
         name[k] = portal.getName();
         label[k] = " "+(k+1)+". "+name[k];
         active[k] = true;
         listOfPortals.select(k);
         } 

      xoff = 0;
      yoff = 0;
      xmax = 0;
      ymax = 0;

      addMouseListener(this);
      addMouseMotionListener(this);

      setLocation(30, 30);
      // The frame is shown before the image is loaded so that it has a peer; createImage and the
      // MediaTracker below depend on it.
      show();

      //
      // Get image from base frame
      //
      img = null;
      String dir = frame0.getDirectory();
      // This local name hides the name array field for the rest of the constructor.
      String name = frame0.getFileName();

      ZipFile zipFile = null;
      try
         {
         // A directory starting with "ZIP:" holds an archive path after the prefix, and the file
         // name is an entry inside it unless it is an http URL.
         if (dir.startsWith("ZIP:") && !name.startsWith("http://"))
            {
            String zipFname = dir.substring (4);
            zipFile = new ZipFile (zipFname);
            InputStream istream = zipFile.getInputStream 
                                       (zipFile.getEntry (name));

            // Archive entries and plain files alike are decoded from a stream by
            // VVBFile.readZIPImage.
            img = VVBFile.readZIPImage (istream, name);
            istream.close ();
            if (zipFile != null)
               zipFile.close ();
            }
         else   // read from individual image file only
            {
            if (name.startsWith("http://"))
               {
               // Toolkit images load lazily, so the MediaTracker below is what waits for the data.
               img = Toolkit.getDefaultToolkit().getImage (new URL(name));
               }
            else               // not http and not ZIP, so read from directory
               {
               File file = new File(new File(dir), name);
               InputStream istream = new FileInputStream (file);

               img = VVBFile.readZIPImage (istream, name);
               istream.close ();
               }
            }

         // Wait for the image to load
         //
         MediaTracker mt = new MediaTracker(this);
         mt.addImage(img, 0);
         // waitForID blocks until the image has loaded or failed, so the width and height read
         // later are known.
         mt.waitForID(0);
         // An image that fails to load, such as a corrupt file, counts as no image.
         if (mt.isErrorID(0))
            img = null;
         }
      catch (Exception e)
         {
         // Any exception leaves img null, or as far as it got before the failure; a null img leads
         // to the early exit below.
         System.out.println("exc:"+e);
         // The archive is closed here too when its entry is missing.
         try { if (zipFile != null) zipFile.close (); } catch (Exception ce) { }
         }

      // if no image loaded, quit
      if (img == null)
         {
         // Without a base image the editor sends the same -1 signal as Cancel and closes before
         // any layout is built.
         parent.portalsUpdated(-1, null);
         this.dispose();
         return;
         }

      xmax = img.getWidth(this);
      ymax = img.getHeight(this);

      // A narrow image still gets a 600-pixel-wide canvas. The window adds 10 pixels of width and
      // 120 of height around it for the controls.
      if (xmax < 600)
         {
         xmax = 600;
         }
      setSize(xmax+10, ymax+120);

      offscreen = createImage(xmax, ymax);
      groff = offscreen.getGraphics();

      // canvas showing the base image with the active portals on top
      c = new Canvas()
         {
         // update is overridden so the default clear is skipped and every repaint draws straight
         // from the buffer.
         public void update(Graphics g)
            {
            paint(g);
            }

         public void paint(Graphics g)
            {
            // paint can run before the buffer exists, or with a null Graphics from getGraphics.
            if (groff == null || g == null)
               return;
            groff.setColor(getBackground());
            groff.fillRect(0, 0, xmax, ymax);
            // Every paint rebuilds the buffer from scratch: background, base image, then each
            // active portal's image scaled to its rectangle with an outline, red for the portal
            // under the pointer and yellow for the others.
            groff.drawImage(img, 0, 0, this);
            for (int i = 0; i < numPortals; i++)
               if (active[i])
                  {
                  if (portalImages[i] != null)
                     groff.drawImage(portalImages[i], VVBLayoutPortals.x[i],
                                     VVBLayoutPortals.y[i], w[i], h[i], this);
                  groff.setColor(i == activePortal ? Color.red : Color.yellow);
                  groff.drawRect(VVBLayoutPortals.x[i], VVBLayoutPortals.y[i],
                                 w[i], h[i]);
                  }
            g.drawImage(offscreen, 0, 0, this);
            }
         };
        
      discardButt = new Button(" Cancel ");
      discardButt.addActionListener(this);
      quitButt = new Button("Save & Quit");
      quitButt.addActionListener(this);
     
      Panel p0 = new Panel();
      p0.setLayout(new FlowLayout());

      Panel p1 = new Panel();
      p1.setLayout(new BorderLayout(2,2));

      prompt = new Label(" Please click name in list to toggle portals on/off",
                           Label.CENTER);

      p1.add("North",prompt);
      Panel p1a = new Panel();
      p1a.setLayout(new FlowLayout());
      coords = new Label("x=     y=    w=    h=     ",Label.CENTER);
      p1a.add(coords);
      p1.add("Center",coords);

      //bottom panel of quit buttons
      Panel p1b = new Panel();
      p1b.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 5));
      p1b.add(discardButt);
      p1b.add(quitButt);
      p1.add("South",p1b);
      
      p0.add(p1);
        
      Panel p2 = new Panel();
      p2.setLayout(new FlowLayout( ));
      p2.add(listOfPortals);
      p0.add(p2);
        
      setLayout(new BorderLayout());
      add("Center",c);
      add("South",p0);
        
      c.addMouseListener(this);
      c.addMouseMotionListener(this);

      // The canvas is painted once directly so the image appears without waiting for a repaint
      // event.
      Graphics g = c.getGraphics();
      c.paint(g);
      g.dispose();
      setLocation(30, 30);
      show();
      }   //end of constructor	
    // ITEM change event (select portal name in list) 
    public void itemStateChanged(ItemEvent e)
       {
       // active is rebuilt from the whole selection state, not just the changed item. Any
       // deselected entry also clears activePortal, so the pointer must move again to pick a
       // portal.
       if (e.getSource().equals(listOfPortals))
          {
          for (int i = 0; i<numPortals; i++)
             if (listOfPortals.isIndexSelected(i))
                active[i] = true;
             else
                {
                activePortal = -1;
                active[i] = false;
                }
          prompt.setText("ALT+click inside image to use original size");
          c.repaint();
          }
       } // end of itemStatechanged
    // button pushed
    public void actionPerformed(ActionEvent e)
       {
       // parm=-1 means don't update user portal parms
       if (e.getSource().equals(discardButt)) 
          {
          parent.portalsUpdated(-1, null);
          dispose();  
          }

       // parm=currentPage means update portals
       else if (e.getSource().equals(quitButt)) 
          {
          // Each active portal is saved as a new VVBPortal carrying the page index, its portal
          // number and its name, with the edited size and location.
          Vector vpx = new Vector();
          for (int i =0; i<numPortals; i++)
              if (active[i])
                  {
                  VVBPortal p = new VVBPortal(currentPage,i,name[i]);
                  p.setSize(w[i],h[i]); 
                  p.setLocation(x[i],y[i]); 
                  vpx.addElement(p);
                  }
          parent.portalsUpdated(currentPage, vpx);
          dispose();  
          }

       // if they clicked on a name (un)select it
       else if (e.getSource().equals(listOfPortals))
          {
          for (int i=0; i<numPortals; i++)
              if (listOfPortals.isIndexSelected(i))
                  {
                  active[i] = true;
                  }
              else
                  {
                  activePortal = -1;
                  active[i]=false;
                  }
          c.repaint();
          }
       else
       System.out.println("???"+e);   
       } // end of actionPerformed

    // mouse move handler
    public void mouseMoved(MouseEvent e)
       {
       // Corner zones reach 10 pixels on both axes; for example, a portal at (30,30) with size
       // 50x50 gives bottom-right mode at pointer (75,75), because |75-80| = 5 < 11.
       int radius = 11;
       int xmouse = e.getX();
       int ymouse = e.getY();

       // Scanning from the last index down gives higher-numbered portals priority where they
       // overlap, and the first hit returns.
       for (int i = numPortals-1; i >=0; i--) 
           {
           if (active[i])
              {
              // The +1 lets the outline's right and bottom pixels count as inside, because
              // drawRect covers w+1 by h+1 pixels.
              if (xmouse >= x[i] && xmouse <= x[i]+w[i]+1 &&
                  ymouse >= y[i] && ymouse <= y[i]+h[i]+1)
                 {
                 // Corners are tested in the order bottom-right, top-right, top-left, bottom-left,
                 // so on small portals, where zones overlap, the earlier corner wins; anywhere
                 // else in the portal means move.
                 if (java.lang.Math.abs(xmouse - (x[i]+w[i])) < radius &&
                     java.lang.Math.abs(ymouse - (y[i]+h[i])) < radius)
                    {
                    setCursor(secur);
                    mode = 1;
                    }
                 else if (java.lang.Math.abs(xmouse - (x[i]+w[i])) < radius &&
                          java.lang.Math.abs(ymouse - y[i]) < radius)
                    {
                    setCursor(necur);
                    mode = 2;
                    }
                 else if (java.lang.Math.abs(xmouse - x[i]) < radius &&
                          java.lang.Math.abs(ymouse - y[i]) < radius)
                    {
                    setCursor(nwcur);
                    mode = 3;
                    }
                 else if (java.lang.Math.abs(xmouse - x[i]) < radius &&
                          java.lang.Math.abs(ymouse - (y[i]+h[i])) < radius)
                    {
                    setCursor(swcur);
                    mode = 4;
                    }
                 else
                    {
                    setCursor(movcur);
                    mode = 0;
                    }
                 // Cursor and mode are updated on every move, but the labels and repaint only
                 // change when a different portal comes under the pointer.
                 if (activePortal != i) 
                    {
                    activePortal = i;
                    c.repaint();
                    coords.setText("x= "+x[activePortal]+"  y= "+
                                        y[activePortal]+"  w= "+
                                        w[activePortal]+"  h= "+h[activePortal]);
                    prompt.setText("Drag to move or reshape");
                    }
                 return;
                 }
              }
           }
       // mouse not on portal
       if (activePortal >= 0) 
          {
          activePortal = -1;
          setCursor(defcur);
          coords.setText("x=     y=    w=    h=     ");
          prompt.setText("Click to name in list toggle portals on/off");
          c.repaint();
          }
       }  // end of mouseMoved

    //drag mouse handler
    public void mouseDragged(MouseEvent e)
       {
       int newx = 0;
       int newy = 0;
       int newh = 0;
       int neww = 0;
       // While a button is held AWT sends drags, not moves, so activePortal and mode stay as they
       // were at the press.
       if (activePortal < 0) 
          return;

       if (mode == 0) 
          {
          // Move: the new top-left is the pointer minus the grab offset, and the size is kept.
          newx = e.getX() - xoff;
          newy = e.getY() - yoff;
          neww = w[activePortal];
          newh = h[activePortal];
          setCursor(movcur);
          } 
       else if (mode == 1) 
          {
          // Bottom-right: the top-left stays put and the width and height follow the pointer.
          neww = e.getX() - x[activePortal];
          newh = e.getY() - y[activePortal];
          newx = x[activePortal];
          newy = y[activePortal];
          setCursor(secur);
          } 
       else if (mode == 2) 
          {
          // Top-right: the top edge follows the pointer and the height changes by the opposite
          // amount, so the bottom stays; for example, y=30, h=50, yoff=2 and pointer y=22 give
          // newy=20 and newh=60.
          neww = e.getX() - x[activePortal];
          newy = e.getY() - yoff;
          newh = h[activePortal] - (newy - y[activePortal]);
          newx = x[activePortal];
          setCursor(necur);
          } 
       else if (mode == 3) 
          {
          // Top-left: the top and left edges both follow the pointer, while the right and bottom
          // edges stay fixed.
          newx = e.getX() - xoff;
          newy = e.getY() - yoff;
          newh = h[activePortal] - (newy - y[activePortal]);
          neww = w[activePortal] - (newx - x[activePortal]);
          setCursor(nwcur);
          } 
       else if (mode == 4) 
          {
          // Bottom-left: the left edge follows the pointer and the bottom follows its y, while the
          // top stays fixed.
          newh = e.getY() - y[activePortal];
          newx = e.getX() - xoff;
          neww = w[activePortal] - (newx - x[activePortal]);
          newy = y[activePortal];
          setCursor(swcur);
          } 

       //check bounds
       if (newx < 0 || newx+neww > xmax || newy < 0 || newy+newh > ymax ||
                                     neww <= 20 || newh <= 20)
           {
           return;
           }

       //check for overlaps
     int collision = 0;
     for (int i = 0; i<numPortals; i++)
         if (active[i] && i != activePortal)
            {
            if (newx >= x[i] && newx <= x[i]+w[i] &&  //case 1
                newy >= y[i] && newy <= y[i]+h[i])
                  {
                  collision = 1;
                  break;
                  }

            else if (newx+neww >= x[i] && newx+neww <= x[i]+w[i] && //case 2
                newy+newh >= y[i] && newy+newh <= y[i]+h[i])
                  {
                  collision = 1;
                  break;
                  }

            else if (newx+neww >= x[i] && newx+neww <= x[i]+w[i] && //case 3
                newy >= y[i] && newy <= y[i]+h[i])
                  {
                  collision = 1;
                  break;
                  }
  
            else if (newx >= x[i] && newx <= x[i]+w[i] && //case 4
                newy+newh >= y[i] && newy+newh <= y[i]+h[i])
                  {
                  collision = 1;
                  break;
                  }

           if (x[i] >= newx && x[i] <= newx+neww && //case 5
               y[i] >= newy && y[i] <= newy+newh)
                  {
                  collision = 1;
                  break;
               }
           else if (x[i]+w[i] >= newx && x[i]+w[i] <= newx+neww && //case 6
                y[i]+h[i] >= newy && y[i]+h[i] <= newy+newh)
               {
                collision = 1;
                break;
                }
         }

      // All four values are committed together, and only when no collision was found.
      if (collision == 0) 
         {
         h[activePortal] = newh;
         w[activePortal] = neww;
         y[activePortal] = newy;
         x[activePortal] = newx;
         coords.setText("x= "+x[activePortal]+"  y= "+
                                   y[activePortal]+"  w= "+
                                   w[activePortal]+"  h= "+h[activePortal]);
        c.repaint();
        }
    } //dragmouse

 public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mousePressed(MouseEvent e) 
        {
        if (activePortal >= 0) 
            {
            // For example, with a portal at (30,30), a press at (45,50) gives offsets 15 and 20;
            // dragging to (100,100) then moves the portal to (85,80).
            xoff = e.getX() - x[activePortal];
            yoff = e.getY() - y[activePortal];
            }
        }

    // ALT/META+click resets the active portal to its image's original size
    public void mouseClicked(MouseEvent e) 
       {
       if ((e.isAltDown() || e.isMetaDown()) && activePortal != -1) 
           {
           // The natural size is applied only when it fits inside the canvas with a 50-pixel
           // margin. A portal pushed past the right or bottom edge is moved to 25 on that axis.
           if (imgHeight[activePortal] < (ymax-50) &&
               imgWidth[activePortal] < (xmax-50) ) 
               {
               h[activePortal] = imgHeight[activePortal];
               w[activePortal] = imgWidth[activePortal];
               if ((x[activePortal]+w[activePortal]) > xmax) 
                   x[activePortal] = 25; 
               if ((y[activePortal]+h[activePortal]) > ymax) 
                   y[activePortal] = 25;
               coords.setText("x= "+x[activePortal]+"  y= "+
                                   y[activePortal]+"  w= "+
                                   w[activePortal]+"  h= "+h[activePortal]);
               } 
           else
           prompt.setText("Portal image is too big!!");
           // The canvas is repainted whether the size was applied or refused.
           c.repaint();  
           }
       }
    } // end of class VVBLayoutPortals
