/*
 * Checks, without windows, the rules that saving and opening rest on: DoHTML's lines read back the
 * same and putParam keeps order, and VVBPage clamps, defaults and parses its encoded string
 * values.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Vector;
import org.junit.Test;

/** The rules that saving and opening rest on: the lesson page's PARAMs and a page's encoded values. */
public class RulesTest {

  @Test
  public void pageWrittenByGetHTMLReadsBackTheSame() throws Exception {
    DoHTML dh = new DoHTML();
    dh.putHeaderTag("<html> <title>Lesson</title><body>");
    dh.putAppletTag("code=\"ViewClient.class\" width=660 height=600");
    dh.putParam("Master", "true");
    dh.putParam("portal_x", "5&90,x");
    dh.putTrailerTag("</APPLET></body></html>");
    // Newline-joined, as DoHTML(InputStream) reads line by line; header and trailer are one line
    // each, so they come back whole.
    StringBuilder page = new StringBuilder();
    for (Object line : dh.getHTML()) page.append(line).append('\n');

    DoHTML back = new DoHTML(new ByteArrayInputStream(page.toString().getBytes()));
    assertEquals(dh.getHTML(), back.getHTML());
    // The & and comma survive since the reader takes the value up to the last quote.
    assertEquals("5&90,x", back.getParam("portal_x"));
    // Index 2 is the first PARAM, after the header and APPLET tag.
    assertEquals("<PARAM name=\"Master\" value=\"true\">", dh.getHTML().elementAt(2));
  }

  @Test
  public void putParamReplacesInPlaceAndRemoveParamDrops() {
    DoHTML dh = new DoHTML();
    dh.putParam("a", "1");
    dh.putParam("b", "2");
    dh.putParam("c", "3");
    // A repeated name replaces the value at index 1 rather than adding a fourth line.
    dh.putParam("b", "4");
    Vector html = dh.getHTML();
    assertEquals("<PARAM name=\"b\" value=\"4\">", html.elementAt(1));
    assertEquals(3, html.size());
    dh.removeParam("b");
    assertNull(dh.getParam("b"));
    assertEquals("<PARAM name=\"c\" value=\"3\">", dh.getHTML().elementAt(1));
  }

  @Test
  public void pageEncodedValues() {
    VVBPage p = new VVBPage();
    Vector three = new Vector();
    three.addElement("1"); three.addElement("2"); three.addElement("3");
    p.setFrameVector(three);

    p.setIsLooping("x");        // unset: more than 2 frames loop
    assertEquals("t", p.getIsLooping());
    p.setIsLooping("f");
    assertEquals("f", p.getIsLooping());
    p.setCanFade((String)null); // unset: only 2 or 3 frames fade
    assertEquals("t", p.getCanFade());
    p.setCanFade("f");
    assertEquals("f", p.getCanFade());

    // 500 and the non-number fast both read back as 200; a padded 150 is trimmed and kept.
    p.setLoopSpeed("500");
    assertEquals("200", p.getLoopSpeed());
    p.setLoopSpeed(" 150 ");
    assertEquals("150", p.getLoopSpeed());
    p.setLoopSpeed("fast");
    assertEquals("200", p.getLoopSpeed());

    // A lone number leaves the position null; x&y and off are kept.
    p.setCursorPos("12");
    assertNull(p.getCursorPos());
    p.setCursorPos("12&34");
    assertEquals("12&34", p.getCursorPos());
    p.setCursorPos("off");
    assertEquals("off", p.getCursorPos());

    // The b: prefix marks the text external and is kept only in the encoded form.
    p.setEncodedTextLocation("b:notes.txt");
    assertEquals("notes.txt", p.getTextLocation());
    assertTrue(p.getTextExternal());
    assertEquals("b:notes.txt", p.getEncodedTextLocation());
    p.setEncodedTextLocation("x");
    assertNull(p.getEncodedTextLocation());
  }
}
