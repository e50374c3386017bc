/*
 * Holds one lesson page's settings (label, text location, cursor position, looping, fade, loop
 * speed and file names) along with its frame, portal, overlay and sub-loop vectors. Several
 * setters decode strings in which "x" or "--" mean unset. The looping and fade flags record
 * whether a value was ever given, and when none was, the state getters infer it from the frame
 * count. The string getters re-encode values as "t"/"f", or add a "b:" prefix to an external text
 * location.
 */
import java.util.Vector;

public class VVBPage {

    private String pageLabel = null;
    private String textLocation = null;
    private boolean textExternal = false;
    private String cursorPos = null;
    /**
     * While false, getIsLoopingState derives looping from the number of frames.
     */
    private boolean loopingSet;  // indicates a value has been set
    private boolean isLooping = false;
    private boolean canFadeSet;  // indicates a value has been set
    private boolean canFade;
    private String loopSpeed;
    private Vector portalVector;
    private Vector overlayVector;
    private Vector frameVector;
    private Vector subLoops;

    private String auFilename;
    private String antFilename;
    private String archiveFilename;

    /**
     * constructor, initialize the sub-loop vector to avoid null pointers
     */

     public VVBPage() {
 	loopingSet = false;
 	canFade = false;
 	canFadeSet = false;
 	// The default of 200 matches the value setLoopSpeed falls back to.
 	loopSpeed = "200";
 	auFilename = null;
 	antFilename = null;
 	archiveFilename = null;

 	// Only subLoops starts non-null; the frame, portal and overlay getters return null until their
 	// setters run.
 	subLoops = new Vector();
     }

    // setstuff here
    // ----------------------
    public void setSubLoops(Vector subloops) {
        subLoops = subloops;
    }

    public void setFrameVector(Vector vframe) {
        frameVector = vframe;
    }

    public void setPortalVector(Vector vportal) {
        portalVector = vportal;
    }

    public void setOverlayVector(Vector voverlay) {
        overlayVector = voverlay;
    }

    public void setPageLabel(String name) {
        pageLabel = name;
    }

    public void setIsLooping(boolean b) {
        isLooping = b;
	// The boolean setter always marks the value as explicitly given.
	loopingSet = true;
    }

    public void setAntFilename(String name) {
        antFilename = name;
    }

    public void setAuFilename(String name) {
        auFilename = name;
    }

    public void setArchiveFilename(String name) {
        archiveFilename = name;
    }

    // encoded string values
    public void setIsLooping(String s) {
        // Decoding: null, "x" or "--" leave looping unset, "f" sets an explicit false, and any
        // other string, such as "t", sets an explicit true.
        if (s != null) {
	    isLooping = true;   // default (if can't read code!)
	    loopingSet = true;
	    if (s.trim().equalsIgnoreCase("x") ||
		s.trim().equalsIgnoreCase("--")) {
	        isLooping = false;
	        loopingSet = false;
	    }
	    if (s.trim().equalsIgnoreCase("f")) {
	        isLooping = false;
	    }
	} else {
	    loopingSet = false;
	}
    }

    public void setLoopSpeed(String s) {
        // null is treated as blank, which the branch below stores unchanged.
        if (s == null)
            s = " ";    // avoid parsing exception

        // A numeric value outside 1 to 400, or text that does not parse, becomes 200; for example,
        // "150" stays 150, while "0", "500" and "abc" all give 200.
        if (s.trim().length() > 0) {
	    int k = 200;   // Default speed
	    try {
		k = Integer.parseInt(s.trim());
	    } catch (Exception e) {
		k = 200;
	    }
	    if (k < 1 || k > 400) {
		k = 200;
	    }
	    loopSpeed = String.valueOf(k);
	} else {
	    // A blank value is stored as given, so getLoopSpeed can return a blank string.
	    loopSpeed = s;
	}
    }

    public String getLoopSpeed() {
        return loopSpeed;
    }

    /**
     * @param b The canfade value to set.
     * stored internally as a boolean
     */
    public void setCanFade(boolean b) {
        canFade = b;
	canFadeSet = true;
    }

    public void setCanFade(String s) {
        if (s != null) {
	    // Same decoding as setIsLooping(String): "f" means explicit false, "x" or "--" means
	    // unset, and anything else means explicit true.
	    canFade = true;   // default (if can't read code!)
	    canFadeSet = true;
	    if (s.trim().equalsIgnoreCase("x") ||
		s.trim().equalsIgnoreCase("--")) {
	        canFade = false;
	        canFadeSet = false;
	    }
	    if (s.trim().equalsIgnoreCase("f")) {
	        canFade = false;
	    }
	} else {
	    canFadeSet = false;
	}
    }

    /**
     * @param s
     */
    public void setCursorPos(String s) {
	cursorPos = s;
	// The value is kept only when it is null, is "off", or contains '&'; for example, "10&20" and
	// "off" are kept, while "10", "x" and "--" become null.
	if (cursorPos != null &&
	    !cursorPos.trim().equalsIgnoreCase("off") &&
	    (cursorPos.trim().equalsIgnoreCase("x") ||
	     cursorPos.indexOf("&") < 0 ||
	     cursorPos.trim().equalsIgnoreCase("--"))) {

	    cursorPos = null;  // disable cursor display
	}
    }

    /**
     * @param s
     */
    public void setTextLocation(String s) {
	textLocation = s;
	// "x" or "--", trimmed and ignoring case, mean no text and are stored as null.
	if (textLocation != null &&
	    (textLocation.trim().equalsIgnoreCase("x") || 
	     textLocation.trim().equalsIgnoreCase("--"))) {
	    // default to NO TEXT set to null
	    textLocation = null;
	}
    }

    public void setEncodedTextLocation(String s) {
	textLocation = s;
	textExternal = false;
	if (textLocation != null) {
	    if (textLocation.trim().equalsIgnoreCase("x") || 
		textLocation.trim().equalsIgnoreCase("--"))
		textLocation = null;
	    else if (textLocation.trim().startsWith("b:")) {
		// external (Binary) text file
		textLocation = textLocation.substring(2);
		textExternal = true;
	    }
	}
    }

    public void setTextExternal(boolean t) {
	textExternal = t;
    }

    // getstuff here
    // ----------------------
    public String getPageLabel() {
        return pageLabel;
    }

    public String getCursorPos() {
        return cursorPos;
    }

    public String getIsLooping() {
        if (getIsLoopingState())
	    return "t";
	else
	    return "f";
    }

    public boolean getCanFadeState() {
        // An explicit flag wins. Otherwise a page with 2 or 3 frames can fade, and any other frame
        // count, or no frame vector, gives false.
        if (canFadeSet)
            return canFade;

        // auto-detect whether can_fade is true
        // (when no flag has been set)
        if (frameVector != null) {
            if ((frameVector.size() == 2) || (frameVector.size() == 3)) 
		return true;
	    else
		return false;
	}

	// otherwise, default is false
	return false;
    }

    public boolean getIsLoopingState() {
        if (loopingSet)
            return isLooping;

        // auto-detect whether looping is true
        // (when no flag has been set)
        if (frameVector != null) {
            // With no explicit flag, a page loops when it has more than two frames.
            if (frameVector.size() > 2) 
		return true ;
	    else
		return false;
	}

	// otherwise, default is false
	return false;
    }

    public String getCanFade() {
        if (getCanFadeState())
	    return "t";
	else
	    return "f";
    }

    public String getTextLocation() {
	// A stored "x" is turned into null here and stays null for later calls.
	if (textLocation != null && textLocation.trim().equalsIgnoreCase("x"))
	    textLocation = null;
        return textLocation;
    }

    public String getEncodedTextLocation() {
        // This reverses setEncodedTextLocation, so external text gets its "b:" prefix back; for
        // example, "notes.txt" becomes "b:notes.txt".
        String str = textLocation;   // Default for internal file

	if (textLocation != null) {
	    if (textLocation.trim().equalsIgnoreCase("x"))
		str = null;
	    else if (textExternal)
		str = "b:" +textLocation;    // external (binary) file
        }
        return str;
    }

    public void editSubLoops() {
	// not implemented
    }

    public boolean getTextExternal() {
        return textExternal;
    }

    public Vector getSubLoops() {
        return subLoops;
    }

    public Vector getFrameVector() {
        return frameVector;
    }

    public Vector getPortalVector() {
        return portalVector;
    }

    public Vector getOverlayVector() {
        return overlayVector;
    }

    public String getAntFilename() {
        return antFilename;
    }

    public String getAuFilename() {
        return auFilename;
    }

    public String getArchiveFilename() {
        return archiveFilename;
    }
}
