/*
 * Modal dialog for viewing and editing the stored lesson parameters, with one text field per entry
 * of four parallel arrays of labels, parameter keys, defaults and prompts, which must keep the
 * same length and order. The height, width, group and overlay-transparency fields start from the
 * caller's values and the others from DoHTML; a missing value is filled from default.properties or
 * the built-in default and written back to DoHTML. Focusing a field shows its prompt in a bar
 * drawn at the bottom of the window. OK or closing the window runs updateParams, which sends
 * height, width and the checkbox choices to VVBFile and edited fields to DoHTML, and closes the
 * dialog only when the server group name is acceptable.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.io.FileInputStream;
import java.util.Properties;

public class VVBParams extends Dialog {
  /**
   * Index i here lines up with index i in paramNames, defaults and prompts; updateParams relies on
   * height and width being entries 0 and 1.
   */
  String[] paramLabels = {"Height", "Width", 
			  "Server hostname", "Alternate server(s)",
			  "Server group", "Require ID",
			  "Pause on last", "Pause on first",
			  "Background color", "Foreground color",
			  "Enhancement table file",
			  "Size of text annotation",
			  "Root name of batch files",
				"Transparancy value","Overlay Transparency value","Allow control tear-off", 
				"Phrases for text-on-screen",
				"TCP Port Number" };

  String[] paramNames = {"height", "width", 
			 "host", "althost",
			 "group", "register", 
			 "pause", "pause_on_first",
			 "backcolor", "forecolor",
			 "enhance", "font_size",
			 "batch_file_root", "transparent", "overlay_transparent", "tearoff","phrases",
			 "port"};
 
  /**
   * Used only when neither the caller, DoHTML nor default.properties supplies a value.
   */
  String[] defaults = {"480", "640", "primary-server.example", "none", "Unspecified","false", "0", 
			 "0", "#ffffff", "#000000", "enh.tab","12","visit","#ffffff","#ffffff","always"," ",
			 "1631"};

  String[] prompts = {"number of lines", "number of pixels across", 
		      "host name of primary server; e.g., primary-server.example", 
		      "Alternative IDs & servers; e.g., alt@alternate-server.example, nickname@your.host.machine.net",
		      "unique name; 5-20 letters, numbers and hyphens ONLY", "true or false",
		      "milliseconds to add to dwell on last frame (0 -> none)", 
		      "milliseconds to add to dwell on first frame (0 -> none)",
		      "Hexadecimal value in form: #RRGGBB", "Hexadecimal value in form: #RRGGBB",
		      "filename; e.g., enh.tab","Numeric value of character size (points)",
		      "letters and numbers only -- extensions are added automatically",
			  "Hexadecimal value in form: #RRGGBB","Hexadecimal value in form: #RRGGBB","true, false, or always",
			  "comma-separated list; e.g., thunderstorm, windshear, fog","value like 1631" };

  String[] paramValues;

  /**
   * The prompt bar is drawn at y 580, near the bottom of this height, so changing the height means
   * moving that drawing too.
   */
  static final int WINDOW_HGT = 600;
  String wid;
  String hgt;
  TextField[] tf;
  boolean[] changed;
  Button ok;
  int numParams;
  VVBFile mom;
  DoHTML dh;
  Checkbox saveJRE;
  Checkbox makeNotesTemplate;

	Properties defaultValues;

  public VVBParams(VVBMain parent, VVBFile mom, DoHTML dh, String h, String w, String ft) {
    super(parent, "VISITview - set/change saved lesson parameters", true);

    this.mom = mom;
    this.dh = dh;
    wid = w;
    hgt = h;

    setLocation(100,30);
    setBackground(Color.lightGray);
    resize(560,WINDOW_HGT); 

    numParams = paramNames.length;
    paramValues = new String[numParams];
    changed = new boolean[numParams];
    tf = new TextField[numParams]; 

    // set up controls and put them together
    Panel panel = new Panel();
    panel.setLayout(new BorderLayout(10,10));
    setLayout(new FlowLayout());

    Panel ctrlp1 = new Panel();
    ctrlp1.setLayout(new GridLayout(0,1,5,5));

    Panel ctrlp2 = new Panel();
    ctrlp2.setLayout(new GridLayout(0,1,5,5));

    ok = new Button("OK");

		// A missing or unreadable default.properties is ignored, leaving the Properties empty so
		// the built-in defaults apply.
		defaultValues = new Properties();
		try {
			FileInputStream in = new FileInputStream("default.properties");
			defaultValues.load(in);
			in.close();
		} catch (Exception e) { }

    for(int i=0;i<numParams;i++) {

      changed[i] = false;

      // For each field, the caller's value wins for height, width, group and overlay_transparent,
      // then the DoHTML value, then default.properties, then the defaults array; e.g. a lesson
      // with no "port" param gets "1631" unless the properties file names one.
      String pv = dh.getParam(paramNames[i]);

      if(paramNames[i].equals("height")) 
			pv = h;
      if(paramNames[i].equals("width")) 
			pv = w;
      if(paramNames[i].equals("group")) 
			pv = ft;

      if(paramNames[i].equals("overlay_transparent")) 
			pv = parent.getTransparencyValue();

			if(pv == null) {
				pv = defaultValues.getProperty(paramNames[i],defaults[i]);
				// Writing the default back means DoHTML holds the parameter even if the user never
				// edits it.
				dh.putParam(paramNames[i],pv);
			}

      // The trimmed start value is kept so updateParams can tell which fields were edited.
      paramValues[i] = pv.trim();

      tf[i] = new TextField(paramValues[i],30);
      // the last parameter gets a field but is not shown
      if(i != numParams-1) {
	// Each visible row pairs a right-aligned label, showing both the readable name and the
	// parameter key, with its text field in the other column.
	Label l1 = new Label(paramLabels[i]+" ("+paramNames[i]+")",Label.RIGHT);
	Panel p2 = new Panel();
	p2.setLayout(new BorderLayout());
	p2.add("North",tf[i]);
	ctrlp1.add(p2);
	ctrlp2.add(l1);
      }
    }

    panel.add("West",ctrlp2);
    panel.add("East",ctrlp1);

    // add the OK button on the bottom of the dialog
    Panel btns = new Panel();
    btns.add(ok);
    
    Panel bp = new Panel();
    bp.setLayout(new FlowLayout(FlowLayout.CENTER,15,2));
    // On by default, so VVBFile is told to include the runtime unless the box is unticked.
    saveJRE = new Checkbox("Include Java Runtime in Lesson");
    saveJRE.setState(true);
    bp.add(saveJRE);
    makeNotesTemplate = new Checkbox("Create Instructor Notes template file");
    makeNotesTemplate.setState(false);
    bp.add(makeNotesTemplate);
    Panel s = new Panel();
    s.setLayout (new BorderLayout());
    s.add ("North",bp);
    s.add ("South",btns);
    panel.add ("South", s);
    add(panel);

    // display the parameters dialog
    show();
    // Prompt 0 is drawn once the dialog is on screen, since drawing needs a live Graphics.
    showPrompt(0);
  }

  public boolean action(Event evt, Object what) {
    if (evt.target == ok) {
      updateParams();
      return true;
    }
    return false;
  }

  /**
   * A repaint only restores the prompt bar, always with the first prompt, whichever field has
   * focus.
   */
  public void paint(Graphics g) {
    showPrompt(0);
  }

  /**
   * Draws prompt i as white text on a black bar across the bottom of the dialog; failures such as
   * getGraphics returning null before the window is shown are swallowed.
   */
  public void showPrompt(int i) {
    try {
      Graphics g = getGraphics();

      Color oldCol = g.getColor();
      g.setColor(Color.black);
      g.fillRect(0,580,560,19);
      g.setColor(Color.white);
      g.drawString(prompts[i],10,592);
      g.setColor(oldCol);
      g.dispose();
    } catch(Exception eg) { }
  }

  public boolean handleEvent(Event evt) {
    // Closing the window is treated like OK, so the same checks apply and an invalid group keeps
    // the dialog open.
    if (evt.id == Event.WINDOW_DESTROY) {
			updateParams();
      return true;
    }
    if (evt.id == Event.GOT_FOCUS) {
      // Matches the focused component against the fields to show its prompt; events from other
      // components fall through to the default handling.
      for(int i=0;i<numParams;i++) 
	if(evt.target == tf[i]) {
	  showPrompt(i);
	  return true;
	}
    }

    return super.handleEvent(evt);
  }

	void updateParams() {
    // Text that is not an integer keeps the dialog open, before anything is stored, and shows
    // the prompt of that field.
    int h, w, field = 0;
    // field records which parse is running: a bad height leaves it at 0, a bad width finds it at
    // 1, so the matching prompt is shown.
    try {
      h = Integer.parseInt(tf[0].getText().trim());
      field = 1;
      w = Integer.parseInt(tf[1].getText().trim());
    } catch (NumberFormatException e) { showPrompt(field); return; }
		// Height and width go to VVBFile rather than DoHTML, which is why the loop below starts at
		// index 2.
		mom.setHW(h,w);
    mom.setDoJRE( saveJRE.getState() );
    mom.setDoMakeInstructorNotes( makeNotesTemplate.getState() );
		boolean dispose = true;

    for(int i=2;i<numParams;i++) {
      String t = tf[i].getText().trim();

			// check that the server group name is legal
			if(paramNames[i].equals("group")) {
				// A group of fewer than 3 characters, or "unspecified" in any case, blocks
				// closing, but the loop still stores every field.
				if(t.length() < 3 || t.equalsIgnoreCase("unspecified")) dispose = false;
			}

      // Only edited fields are written, except overlay_transparent and group, which are written
      // every time because their start values came from the caller rather than from DoHTML.
      if(!paramValues[i].equals(t) || paramNames[i].equals("overlay_transparent") || paramNames[i].equals("group")) { 
			dh.putParam(paramNames[i],t);
		}
		// Any tearoff value longer than three characters, such as "true" or "always", is put again
		// whether or not it was edited.
		if(paramNames[i].equals("tearoff") && t != null && t.length() > 3)
			dh.putParam("tearoff",t);
    }
		if(dispose) dispose();
		else {
			// The red bar covers the prompt bar at the bottom of the window until the next prompt
			// is drawn.
			Graphics g = getGraphics();
			Color oldCol = g.getColor();
			g.setColor(Color.red);
			g.fillRect(0,580,500,19);
			g.setColor(Color.white);
			g.drawString("You must specify a valid Sever Group name ! ! !",90,592);
			g.setColor(oldCol);
			g.dispose();
		}
  }

} // end class VVBParams
