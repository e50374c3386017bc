import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The HTML page that launches a lesson: a header, the APPLET tag, the applet's PARAMs in the order
 * they were first put, and a trailer. getHTML gives the page as lines, and DoHTML(InputStream)
 * reads such a page back.
 */
public class DoHTML {
    private String header;
    private String appletTag;		// attributes of the APPLET tag
    private String trailer;
    private Vector names = new Vector();
    private Vector values = new Vector();	// parallel to names

    public DoHTML() {
    }

    /**
     * Lines before the APPLET tag make the header, and lines after it that are not PARAMs make
     * the trailer. The stream is left open for the caller.
     */
    public DoHTML(InputStream is) throws IOException {
	BufferedReader br = new BufferedReader(new InputStreamReader(is));
	String line;
	while ((line = br.readLine()) != null) {
	    if (line.startsWith("<APPLET ")) {
		appletTag = line.substring(8, line.lastIndexOf(">"));
	    } else if (line.startsWith("<PARAM name=\"")) {
		// <PARAM name="N" value="V">; the value runs to the last quote
		int n = line.indexOf("\"") + 1;
		int v = line.indexOf("value=\"") + 7;
		putParam(line.substring(n, line.indexOf("\"", n)), line.substring(v, line.lastIndexOf("\"")));
	    } else if (appletTag == null) {
		header = (header == null) ? line : header + "\n" + line;
	    } else {
		trailer = (trailer == null) ? line : trailer + "\n" + line;
	    }
	}
    }

    public void putHeaderTag(String s) {
	header = s;
    }
    public void putAppletTag(String attributes) {
	appletTag = attributes;
    }
    public void putTrailerTag(String s) {
	trailer = s;
    }

    /**
     * A PARAM of the same name keeps its place and gets the new value; a new one goes at the end.
     */
    public void putParam(String name, String value) {
	int i = names.indexOf(name);
	if (i < 0) {
	    names.addElement(name);
	    values.addElement(value);
	} else {
	    values.setElementAt(value, i);
	}
    }
    public String getParam(String name) {
	int i = names.indexOf(name);
	if (i < 0) return null;
	return (String)values.elementAt(i);
    }
    public void removeParam(String name) {
	int i = names.indexOf(name);
	if (i >= 0) {
	    names.removeElementAt(i);
	    values.removeElementAt(i);
	}
    }

    public Vector getHTML() {
	Vector v = new Vector();
	if (header != null) v.addElement(header);
	if (appletTag != null) v.addElement("<APPLET " + appletTag + ">");
	for (int i = 0; i < names.size(); i++)
	    v.addElement("<PARAM name=\"" + names.elementAt(i) + "\" value=\"" + values.elementAt(i) + "\">");
	if (trailer != null) v.addElement(trailer);
	return v;
    }
}
