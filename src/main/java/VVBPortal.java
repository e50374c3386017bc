/*
 *  A VVBPortal is one portal placed on a page: the portal page it shows
 *  (its index in the list of portal pages) and the rectangle it fills.
 */

public class VVBPortal {
    private int page;			// page the portal is placed on
    private int portalNumber;		// index of the portal page
    private String name;		// label of the portal page
    private int x, y, width, height;

    public VVBPortal(int page, int portalNumber, String name) {
	this.page = page;
	this.portalNumber = portalNumber;
	this.name = name;
    }
    public void setLocation(int x, int y) {
	this.x = x;
	this.y = y;
    }
    public void setSize(int w, int h) {
	width = w;
	height = h;
    }

    public int getPortalNumber() {
	return portalNumber;
    }
    public String getName() {
	return name;
    }
    public int getX() {
	return x;
    }
    public int getY() {
	return y;
    }
    public int getWidth() {
	return width;
    }
    public int getHeight() {
	return height;
    }
}
