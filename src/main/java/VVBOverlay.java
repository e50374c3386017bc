/*
 *  A VVBOverlay is one overlay drawn over a page: the overlay page
 *  (its index in the list of overlay pages) and its label.
 */

public class VVBOverlay {
    private int page;			// page the overlay is drawn on
    private int overlayNumber;		// index of the overlay page
    private String name;		// label of the overlay page

    public VVBOverlay(int page, int overlayNumber, String name) {
	this.page = page;
	this.overlayNumber = overlayNumber;
	this.name = name;
    }

    public int getOverlayNumber() {
	return overlayNumber;
    }
    public String getName() {
	return name;
    }
}
