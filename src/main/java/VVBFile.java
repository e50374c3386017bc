/*
 * Packs a lesson's pages, portal pages and overlay pages into one ZIP archive, and reads such an
 * archive back into page lists. Saving runs through makeHTML: frame images are copied under short
 * indexed names while comma-separated parameter lists are collected into the DoHTML object dh, a
 * VVBParams dialog gets the chance to edit them, and then three HTML launch pages, batch and shell
 * scripts and extra support files are written. Loading runs through loadLesson, which parses those
 * same lists from viewmaster.html and rebuilds pageVector in place. Both directions share
 * pageVector (index 0 main pages, 1 portal pages, 2 overlay pages), dh, attachedFilesVector and
 * the maximum image size fields. During a save the main pages must be handled first, because they
 * set the image size and the portal and overlay name lists the later steps use.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

// Processing of VISITview Builder ZIP file routines

public	class	VVBFile
{
    // ZIP file class
	ZipFile		zf;
    // variables needed for storing lessons
	Vector[]	pageVector;
	/**
	 * Flat list of alternating directory and file name strings, so each attached file takes two
	 * slots; a directory that starts with "ZIP:" names an earlier lesson archive that holds the
	 * file.
	 */
	Vector		attachedFilesVector;
    int         indexNumFrames;
    int         indexLabels;
    int         indexFilenames;
    // HTML parameters of the lesson
    DoHTML      dh = null;
    // share VVBMain GUI Frame
    VVBMain     parent;
    // maximum height and width of the lesson images
    int         maxHeight;
    /**
     * Both start at zero on each save, are raised by makeLabelsAndFilenames to the largest first
     * frame of any main page, may be replaced through setHW, and end up as the applet tag's width
     * and height.
     */
    int         maxWidth;
    // name of host (TCP socket server) specfied in Master page
    String      lessonHost;
    /**
     * Comma-separated entries from the "althost" parameter, each "name@address" or a bare address;
     * set to "none" when the parameter is absent so writeViewmaster can skip the per-host scripts.
     */
    String      althosts;
    // root name of batch and shell script file (e.g., "visit")
    String      batchFileRoot;
    // version of VISITview builder
    String      version;
    // JRE support to batch or shell scripts
    boolean     doJRE = true;
    // create optional Instructor Notes template
    boolean     doMakeInstructorNotes = false;

    /**
     * The array is kept by reference, not copied, and must have at least three slots, because the
     * save and load code index slots 0, 1 and 2 directly; loadLesson fills this same array.
     */
    public	VVBFile(Vector[] pageVector, VVBMain parent)
    {
        this.pageVector = pageVector;
        this.attachedFilesVector = null;
        indexNumFrames = -1;
        indexLabels = -1;
        indexFilenames = -1;
        this.parent = parent;
        // Stays "unknown" until setVersion is called; makeHTML writes it into every saved lesson
        // as the VISITview_Version parameter.
        version = "unknown";
    }

    public void setVersion(String version)
    {
        this.version = version;
    }
    
    /**
     * Replaces the whole three-slot array; later saves and loads use the new one.
     */
    void setPageVector(Vector[] pageVector)
    {
        this.pageVector = pageVector;
    }

    /**
     * The vector must follow the directory-then-name pair layout, because makeLabelsAndFilenames
     * reads it two elements at a time.
     */
    public void setAttachedFilesVector(Vector attachedFilesVector)
    {
        this.attachedFilesVector = attachedFilesVector;
    }

    public Vector getAttachedFilesVector()
    {
        return(attachedFilesVector);
    }

    public void setDoJRE(boolean doJRE)
    {
        this.doJRE = doJRE;
    }

    public void setDoMakeInstructorNotes(boolean doMakeInstructorNotes)
    {
        this.doMakeInstructorNotes = doMakeInstructorNotes;
    }

    // main processing loop for creating HTML and copying image files
    void	makeHTML(String	filename)
    {
        // no pages to process
    	if (pageVector == null) return;

        // Any exception in the steps below ends the save at that point; it is only printed, and
        // the steps after it do not run.
        try
        {
            // Create a Zip output stream to hold the HTML/image data
            File	zipFile = new File(filename);
            // Opening the stream creates the file or overwrites an existing one before any entry
            // is written.
            FileOutputStream    fo = new FileOutputStream(zipFile);
            ZipOutputStream zipOut = new ZipOutputStream(fo);

            parent.showMoreStatus("Save: Copying image files...");
            // compute maximum dimensions of all images in lesson
            this.maxHeight = 0;
            // Reset here so the recorded size reflects only the images of this save, not an
            // earlier save or load.
            this.maxWidth = 0;

            // The group name is the archive file name up to its first dot: "storm.v2.zip" gives
            // "storm". A name with no dot, or whose only dot is at index 0, is used whole.
            String group = zipFile.getName();
            int		intDash = group.indexOf(".");
			if (intDash > 0)
          		group = group.substring(0, intDash);
            // create ViewMaster HTML (with lesson imbedded)

            if (dh == null)
            {
                // A fresh parameter set is built only when no lesson was loaded; after loadLesson,
                // dh already holds the loaded parameters, and the values computed below are put
                // into that object.
                dh = new DoHTML();

                dh.putHeaderTag("<html> <title>VisitView Lesson</title><body>");
                dh.putParam("Master", "true");
                dh.putParam("group", group);
                dh.putParam("enhance", "enh.tab");
   	            dh.putTrailerTag("</APPLET></body></html>");
            }
            // Written on every save, whether dh was new or loaded.
            dh.putParam("VISITview_Version", version);
           
            // convert HTML into proper labels and filenames
            makeLabelsAndFilenames(zipOut);
            // makeLabelsAndFilenames has now copied the main page images and raised maxWidth and
            // maxHeight; the portal and overlay pages are handled after it, in that order.
            System.out.println("max width & height of images = "+this.maxWidth+" "+this.maxHeight);
            // make the portal labels and filenames
            makePortalLabelsAndFilenames(zipOut);
            // Each of these two calls either writes its three parameter lists or removes them when
            // its page list is empty.
            makeOverlayLabelsAndFilenames(zipOut);
            // change any HTML parameter values before making viewmaster page
            String  tempMaxHeight = String.valueOf(this.maxHeight);
            String  tempMaxWidth = String.valueOf(this.maxWidth);
            
            parent.showMoreStatus("Save: change any values, then click OK");
            // The values before the dialog are kept so the code below can tell whether the dialog
            // changed the size, since only an unchanged size gets padded.
            int oldMaxHeight = this.maxHeight;
            int oldMaxWidth = this.maxWidth;
            // The checks below read tearoff, host and the size fields as they stand once this
            // constructor returns, so any change made in the dialog has to be in dh or the fields
            // by then.
            new VVBParams(parent, this, dh, tempMaxHeight, tempMaxWidth, group);
            parent.repaint();
            String tearoff = dh.getParam("tearoff");
            // Padding applies unless tearoff is "always" (any case). Example: 640 by 480 images
            // left unchanged in the dialog give an applet of 660 by 600; if the dialog set the
            // width to 800, the width stays 800 while the unchanged height still gets 120 more.
            if (tearoff == null || !tearoff.equalsIgnoreCase("always"))
            {
            	if ((oldMaxWidth == this.maxWidth) && (this.maxWidth < 660)) 
            		this.maxWidth = 660;
            	if (oldMaxHeight == this.maxHeight)
            		this.maxHeight += 120;
            }
            System.out.println("max width & height written as = "+this.maxWidth+" "+this.maxHeight);
            // The applet tag takes the final size, so the size must be settled before
            // writeViewmaster runs.
            dh.putAppletTag("code=\"ViewClient.class\" width="+this.maxWidth+" height="+this.maxHeight);
            lessonHost = dh.getParam("host");
            // alternate hosts
            althosts = dh.getParam("althost");
            // root name of batch or shell script
            batchFileRoot = dh.getParam("batch_file_root");
            // A missing root, or one with a space, falls back to "visit", because the root becomes
            // the start of every script entry name and of the commands inside them.
            if (batchFileRoot == null) batchFileRoot = "visit";
            if (batchFileRoot.indexOf(" ") >= 0) batchFileRoot = "visit";
            if (althosts == null) althosts = "none";
            // Defaults are filled in here because writeViewmaster puts lessonHost and althosts
            // straight into script text and compares althosts with "none".
            if (lessonHost == null) lessonHost = "lesson-host.example";

            parent.showMoreStatus("Save: making HTML...");
            // Needs dh complete and lessonHost, althosts and batchFileRoot set, which is why it
            // runs only after all the steps above.
            writeViewmaster(zipOut);
            parent.showMoreStatus("Save: copying Java files...");
            // Support files go in after the lesson entries; this method catches its own errors, so
            // a failure there does not stop the archive from being closed.
            writeOtherFiles(zipOut);

            // Closing writes the ZIP central directory; it is reached only when no exception
            // occurred earlier in the save.
            zipOut.close();
            System.out.println("ZIP file " + filename + " written...");
            parent.showMoreStatus("ZIP file " + filename + " written...");

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

	/**
	 * Adds the lesson's support files in three independent steps: the entries listed in
	 * VVBfilelist.txt, the whole jre directory tree when doJRE is set, and a generated instructor
	 * notes page when doMakeInstructorNotes is set. A failure in one step is printed and the next
	 * step still runs.
	 */
	void writeOtherFiles(ZipOutputStream zipOut)
	{
		// copy the files listed in VVBfilelist.txt into the ZIP file
		try
        {
			// The list is read relative to the working directory; when it cannot be opened the
			// catch below prints the error and the JRE step still runs.
			BufferedReader reader = new BufferedReader(new FileReader("VVBfilelist.txt"));

			// One entry per line; each line is trimmed, lines starting with "#" are skipped, and
			// every other line is copied under its own text as the entry name.
			while (true)
			{
				String	line = reader.readLine();
				if (line == null)
					break;
                // remove leading or trailing spaces
                line = line.trim();
                // ignore lines starting with '#'
                if (line.startsWith("#"))
                    continue;

				// Each line has its own try, so one unreadable file is reported and the rest of
				// the list is still copied. A blank line trims to an empty path, which
				// FileInputStream cannot open, so it is reported and skipped this way.
				try
                {
					// A line ending in "/" becomes an empty directory entry in the archive; no
					// file is read for it.
					if (line.endsWith("/"))
					{
                        // put "directory" in zip file
						zipOut.putNextEntry(new ZipEntry(line));
                        zipOut.flush();
						zipOut.closeEntry();
					}
                    else
                    {
                        // put file - processing similar copy image files
						FileInputStream	fi = new FileInputStream(new File(line));
                        // The path as written in the list becomes the entry name, so relative
                        // paths keep their folders inside the archive.
                        fileToZIP(fi, zipOut, line);
                        fi.close();
                    }
				}
				catch (Exception e)
				{
					System.out.println("during copy:"+e);
				}
            }
			reader.close();
		}
		catch (Exception e)
		{
            System.out.println("File copy exception:"+e);
		}
        // copy the JRE files into the ZIP file
        if (doJRE)
        {
            try
            {
                // listFiles returns null when there is no "jre" directory; addJreFiles then throws
                // on the null array, the catch below prints it, and no JRE file is added.
                File[]   files = (new File("jre")).listFiles();
                Vector   vFiles = new Vector();

                addJreFiles(vFiles, files);

                // All files are collected first and then copied; an exception on any file stops
                // the remaining JRE files but not the instructor notes.
                for (int i = 0; i < vFiles.size(); i++)
                {
                    File tempFile = (File)vFiles.elementAt(i);
                    parent.showMoreStatus("Save: copying Java file: " + tempFile.toString());
                    FileInputStream	fi = new FileInputStream(tempFile);
                    // Backslashes become forward slashes so a path such as "jre\bin\java.exe"
                    // becomes the entry "jre/bin/java.exe", using the ZIP separator.
                    fileToZIP(fi, zipOut, (tempFile.toString()).replace('\\','/'));
                    fi.close();
                }
            }
            catch(Exception e)
            {
                System.out.println("\n***Java file copy error:" + e);
            }
        }

        // create optional Instructor Notes template
        if (doMakeInstructorNotes)
        {
            // Written only from the main page list; portal and overlay pages get no section.
            ZipEntry zentry = new ZipEntry("InstructorNotes_template.html");

            try
            {
                zipOut.putNextEntry(zentry);
                byte[]  toBytes;
                toBytes = "<html><body><p>\n".getBytes();
                zipOut.write(toBytes, 0, toBytes.length);
                // One numbered anchor per main page with two empty list items to fill in. Example:
                // the third page, labeled "Fronts", gives an anchor named "3" reading "3. Fronts".
                for (int i = 0; i < pageVector[0].size(); i++)
                {
                    VVBPage p = (VVBPage)pageVector[0].elementAt(i);
                    toBytes = (("<a NAME=\"" + (i + 1) + "\"> " + (i + 1) + ". " + p.getPageLabel() + "</a>" +
                        "\n <br>\n<ul>\n<li>  </li>\n<li>  </li>\n</ul>\n<p><hr><p>\n\n\n")).getBytes();
                    zipOut.write(toBytes, 0, toBytes.length);
                }
                toBytes = "<p></body></html>\n\n".getBytes();
                zipOut.write(toBytes, 0, toBytes.length);
                zipOut.flush();
    			zipOut.closeEntry();
            }
            catch(Exception e)
            {
                // A failure here leaves the entry partly written; the rest of the archive is
                // unaffected apart from this entry.
                System.out.println("Cannot write Instructor Notes template!");
            }
        }
    }

	/**
	 * Walks the tree depth-first and adds only plain files, in the order listFiles gives;
	 * directories themselves never become entries, their folder path shows up in each file's entry
	 * name instead.
	 */
	void addJreFiles(Vector v, File[] files)
	{
		// recursively collect all files below the JRE directory
		int		len = files.length;
		for (int i = 0; i < len; i++)
		{
			if (files[i].isDirectory())
				addJreFiles(v, files[i].listFiles());
			else
				v.add(files[i]);
		}
    }

    /**
     * Height below 1 becomes 480 and width below 1 becomes 640. makeHTML compares the stored
     * values with those before the dialog, so setting a value equal to the old one still counts as
     * unchanged and gets padded.
     */
    void setHW(int	h, int	w)
    {
    	if (h < 1)
            h = 480;
        this.maxHeight = h;

        if (w < 1)
            w = 640;
        this.maxWidth = w;
    }

    /**
     * The command line runs the bundled runtime at ".\jre\bin\java" when doJRE is set and the java
     * on the path otherwise. Example: root "visit" with host H writes "visit.bat" as
     * ".\jre\bin\java -Xmx256m -cp .\ VisitFrame viewstudent.html H". No line ending is added
     * unless the applet text carries one.
     */
    void writeBatchFile(ZipOutputStream zipOut, String filename, String applet) throws Exception
    {
        zipOut.putNextEntry(new ZipEntry(filename));
        String     content = ".\\jre\\bin\\java -Xmx256m -cp .\\ " + applet;
        if (!doJRE)
            content = "java -Xmx256m -cp .\\ " + applet;
        byte[] a = content.getBytes();
        zipOut.write(a, 0, a.length);
        zipOut.flush();
        zipOut.closeEntry();
    }

    /**
     * Writes a two-line sh script with a newline after each line; it always calls the java on the
     * path, whatever doJRE says.
     */
    void writeScriptFile(ZipOutputStream zipOut, String filename, String applet) throws Exception
    {
        zipOut.putNextEntry(new ZipEntry(filename));
        byte[] a = ("#!/bin/sh\n").getBytes();
        zipOut.write(a, 0, a.length);
        a = ("java -Xmx256m -cp ./ " + applet + "\n").getBytes();
        zipOut.write(a, 0, a.length);
        zipOut.flush();
        zipOut.closeEntry();
    }

    /**
     * Writes viewmaster.html, then a student and a listener variant filtered from the same lines,
     * then the launch scripts. The scripts use lessonHost, althosts and batchFileRoot, so makeHTML
     * must set those first.
     */
    void    writeViewmaster(ZipOutputStream zipOut)
    {
        try
        {
            // write viewmaster.html file
            zipOut.putNextEntry(new ZipEntry("viewmaster.html"));
            // The same line list is written three times; only the filtering differs.
            Vector  vHtml = dh.getHTML();
            for (int i = 0; i < vHtml.size(); i++)
            {
                String  line = (String)vHtml.elementAt(i) + "\n";
                byte [] a = line.getBytes();
                zipOut.write(a, 0, a.length);
            }
            zipOut.flush();
			zipOut.closeEntry();

            // write viewstudent.html file
			zipOut.putNextEntry(new ZipEntry("viewstudent.html"));
            for (int i = 0; i < vHtml.size(); i++)
            {
                String  line = (String)vHtml.elementAt(i) + "\n";
                // Only a line holding exactly name="Master" with a trailing space, found past
                // index 0, is swapped for the Student parameter; every other line is copied
                // unchanged.
                if (line.indexOf("name=\"Master\" ") > 0)
                    line = "<PARAM name=\"Student\" value=\"true\">\n";
                byte [] a = line.getBytes();
                zipOut.write(a, 0, a.length);
            }
            zipOut.flush();
			zipOut.closeEntry();

            // write a bare-bones listener only file
			zipOut.putNextEntry(new ZipEntry("viewlistener.html"));
            for (int i = 0; i < vHtml.size(); i++)
            {
                String  line = (String)vHtml.elementAt(i) + "\n";
                // The listener page keeps only the lines that name the listed display parameters,
                // any applet tag line and any line containing "html" that is not the
                // attached_files line. The page, portal and overlay lists are dropped. Each test
                // is "> 0", so a match at the very start of a line does not count.
                if ((line.indexOf("name=\"group\" ") > 0) ||
            	    (line.indexOf("name=\"backcolor\" ") > 0) ||
	                (line.indexOf("name=\"forecolor\" ") > 0) ||
                    (line.indexOf("name=\"transparent\" ") > 0) ||
	                (line.indexOf("name=\"overlay_transparent\" ") > 0) ||
                    (line.indexOf("name=\"enhance\" ") > 0) ||
                    (line.indexOf("name=\"loop_speed\" ") > 0) ||
                    (line.indexOf("name=\"font_size\" ") > 0) ||
                    (line.indexOf("name=\"pause\" ") > 0) ||
                    (line.indexOf("name=\"delay_action\" ") > 0) ||
                    (line.indexOf("APPLET") > 0) ||
                    (line.indexOf("applet") > 0) ||
            	    ((line.indexOf("html") > 0) && (line.indexOf("attached_files") <= 0)))
                {
                    byte [] a = line.getBytes();
                    zipOut.write(a, 0, a.length);
                }
            }
            zipOut.flush();
			zipOut.closeEntry();

            // write batch and shell script files
            writeBatchFile(zipOut, batchFileRoot+"listen.bat", "VisitFrame viewlistener.html "+lessonHost);
            writeScriptFile(zipOut, batchFileRoot+"listen.sh", "VisitFrame viewlistener.html "+lessonHost);
            writeBatchFile(zipOut, batchFileRoot+".bat", "VisitFrame viewstudent.html "+lessonHost);
            writeScriptFile(zipOut, batchFileRoot+".sh", "VisitFrame viewstudent.html "+lessonHost);
            writeBatchFile(zipOut, batchFileRoot+"m.bat", "VisitFrame viewmaster.html "+lessonHost);
            writeScriptFile(zipOut, batchFileRoot+"m.sh", "VisitFrame viewmaster.html "+lessonHost);
            // The batch text carries its own CRLF here, so these batch files end with a line break
            // while the host-based ones do not.
            writeBatchFile(zipOut, batchFileRoot+"local.bat", "VisitFrame viewmaster.html localhost \r\n");
            writeScriptFile(zipOut, batchFileRoot+"local.sh", "VisitFrame viewmaster.html localhost");
            writeBatchFile(zipOut, batchFileRoot+"play.bat", "VisitFrame viewlistener.html autoplay \r\n");
            writeScriptFile(zipOut, batchFileRoot+"play.sh", "VisitFrame viewlistener.html autoplay");
            // also write the files under the default "visit" root name
            if (!batchFileRoot.equals("visit"))
            {
                writeBatchFile(zipOut, "visitlisten.bat", "VisitFrame viewlistener.html "+lessonHost);
                writeScriptFile(zipOut, "visitlisten.sh", "VisitFrame viewlistener.html "+lessonHost);
                writeBatchFile(zipOut, "visit.bat", "VisitFrame viewstudent.html "+lessonHost);
                writeScriptFile(zipOut, "visit.sh", "VisitFrame viewstudent.html "+lessonHost);
                writeBatchFile(zipOut, "visitm.bat", "VisitFrame viewmaster.html "+lessonHost);
                writeScriptFile(zipOut, "visitm.sh", "VisitFrame viewmaster.html "+lessonHost);
                writeBatchFile(zipOut, "visitlocal.bat", "VisitFrame viewmaster.html localhost \r\n");
                writeScriptFile(zipOut, "visitlocal.sh", "VisitFrame viewmaster.html localhost");
                writeBatchFile(zipOut, "visitplay.bat", "VisitFrame viewlistener.html playback \r\n");
                writeScriptFile(zipOut, "visitplay.sh", "VisitFrame viewlistener.html playback");
            }
            // write master and student files for each alternate host ("name@address" or "address")
            if (!althosts.equalsIgnoreCase("none"))
            {
                int     iThost, nThost;
                // Example: "alpha@hostA, hostB" gives entry 0 named alpha with address hostA, and
                // entry 1 with no "@" named "server1" with address hostB; each name gets a master
                // and a student script pair.
                StringTokenizer sToken = new StringTokenizer(althosts, ",");
                nThost = sToken.countTokens();
                for (iThost=0;iThost < nThost;iThost++)
                {
                    String      sThost = sToken.nextToken().trim();
                    // "@" must come after at least one character; a leading "@" leaves the default
                    // "server" name and the whole token, "@" included, as the address.
                    int         at = sThost.indexOf("@");
                    String      hostName = "server"+iThost;
                    String      netAddr = sThost;
                    if (at > 0)
                    {
                        hostName = sThost.substring(0, at);
                        netAddr = sThost.substring(at+1);
                    }
                    String      sfnBat = batchFileRoot+"m-"+hostName+".bat";
                    String      sfnSh = batchFileRoot+"m-"+hostName+".sh";
                    String      sHtml = "viewmaster.html";
                    // The first pass writes the master scripts (root + "m-" + name), then the
                    // names and page switch so the second pass writes the student scripts (root +
                    // "-" + name).
                    for (int i=0;i < 2;i++)
                    {
                        writeBatchFile(zipOut, sfnBat, "VisitFrame "+sHtml+" "+netAddr);
                        writeScriptFile(zipOut, sfnSh, "VisitFrame "+sHtml+" "+netAddr);
                        sfnBat = batchFileRoot+"-"+hostName+".bat";
                        sfnSh = batchFileRoot+"-"+hostName+".sh";
                        sHtml = "viewstudent.html";
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // main routine for making labels and filenames used in ViewServer HTML
    void makeLabelsAndFilenames(ZipOutputStream zipOut)
    {
        // Builds, in page order, one comma-separated entry per main page for every lesson
        // parameter list, copies each page's frame images under short names, rewrites any recorded
        // autoplay files with the new names, copies attached files, and finally stores all lists
        // in dh. sep is empty for the first page and "," afterwards, so each list gets exactly one
        // entry per page.
        String sep = "";
        StringBuffer labels = new StringBuffer();
        StringBuffer urls = new StringBuffer();
        StringBuffer cursorPos = new StringBuffer();
        StringBuffer filenames = new StringBuffer();
        StringBuffer canFade = new StringBuffer();
        StringBuffer isLooping = new StringBuffer();
        StringBuffer loopSpeed = new StringBuffer();
        StringBuffer numFrames = new StringBuffer();
        StringBuffer portalLinks = new StringBuffer();
        StringBuffer portalFiles = new StringBuffer();
        StringBuffer portalX = new StringBuffer();
        StringBuffer portalY = new StringBuffer();
        StringBuffer portalHeight = new StringBuffer();
        StringBuffer portalWidth = new StringBuffer();
        StringBuffer overlays = new StringBuffer();
        StringBuffer overlayLinks = new StringBuffer();
        StringBuffer overlayLabels = new StringBuffer();
        StringBuffer attachedFiles = new StringBuffer();
        int			 pagecount;

        // pagecount is used for the progress bar
        pagecount = pageVector[0].size();
        // Counts finished pages for the progress bar; pagecount is the number of main pages.
        int completedpagecount = 0;

        // convert input image files into smaller file names and copy them into the ZIP file
        this.parent.showProgress(0);
        // Pages are numbered i + 1 in labels and autoplay entries and padded from i in file names,
        // so the saved names follow the current page order.
        for (int i = 0; i < pageVector[0].size(); i++)
        {
            VVBPage	p = (VVBPage)pageVector[0].elementAt(i);
            Vector	frameVector = p.getFrameVector();
            String	num = String.valueOf(i+1);

            // Padding tests the index, not the number: i = 0 gives "001", i = 8 gives "009", i = 9
            // gives "0010", i = 99 gives "0100" and i = 100 gives "101".
            if (i < 100)
                num = "0"+num;
    		if (i < 10)
                num = "0"+num;
            int		nFrames = frameVector.size();
            // Holds the frame count of each page; loadLesson uses it to know how many numbered
            // image entries to read back.
            numFrames.append(sep+nFrames);
            // write HTML labels
            labels.append(sep+(i + 1)+". "+p.getPageLabel());
            // "x" stands in for a missing value so the entry is never empty; the list is split
            // with StringTokenizer when loading, which skips empty entries and would shift every
            // later page.
            String  tempX = p.getEncodedTextLocation();
            if (tempX == null)
                tempX = "x";
            urls.append(sep+tempX);
            String  tempCursorPos = p.getCursorPos();
            if (tempCursorPos == null)
                tempCursorPos = "x";
            cursorPos.append(sep+tempCursorPos);
            String	temp = p.getCanFade();
            canFade.append(sep+temp);
            temp = p.getIsLooping();
            isLooping.append(sep+temp);
            temp = p.getLoopSpeed();
            // A missing loop speed, or one that is a single space, is saved as 200.
            if (temp == null || temp.equals(" "))
                temp = "200";
            loopSpeed.append(sep+temp);
            // get base filename without extension
            String	fn = ((VVBFrame)frameVector.elementAt(0)).getFileName();
            String	basefn;
            // Example: "radar.gif" becomes "radarV", ends in a non-digit so nothing is stripped,
            // and with i = 0 gives "radarV001". Digits are stripped only when there is no
            // extension: "img123" gives "img" plus the number. A name made only of digits after
            // its first character, such as "1234", never breaks the loop and becomes "1234V" plus
            // the number.
            if (!fn.startsWith("http://"))
            {
                int		dotIndex = fn.lastIndexOf('.');
                if (dotIndex > 0)
                    fn = fn.substring(0, dotIndex) + "V";
                // strip numbers off end of main images
                int		len = fn.length();
                boolean nofiddlingneeded = false;
                for (int j = len - 1; j > 0; j--)
                {
                    if (!Character.isDigit(fn.charAt(j)))
                    {
                        // strip the digits off the end so the page number can be added
                        fn = fn.substring(0, j+1);
                        nofiddlingneeded = true;
                        break;
                    }
                }
                if (nofiddlingneeded == false)
                    fn += "V";
                // basefn is reused below as the ZIP entry prefix for every frame, as the filenames
                // entry and in the rewritten autoplay lines.
                basefn = fn+num;
            }
            else
                basefn = ((VVBFrame)frameVector.elementAt(0)).getOriginalName();
            // Spaces become underscores because the lists are separated by commas, and the
            // autoplay lines by spaces.
            basefn = basefn.trim().replace(' ', '_');
            // filename of FULL IMAGE (pixel map)
            int height = ((VVBFrame)frameVector.elementAt(0)).getHeight();
            // The maximum uses only each page's first frame; the other frames are assumed to have
            // the same size.
            int width = ((VVBFrame)frameVector.elementAt(0)).getWidth();
            if (height > this.maxHeight)
                this.maxHeight = height;
            if (width > this.maxWidth)
                this.maxWidth = width;
            // write HTML filenames
            filenames.append(sep + basefn);

            // copy the frame images into the ZIP file
            for (int j = 0; j < frameVector.size(); j++)
            {
                // Frame j of the page is stored as basefn + j, for example "radarV0012" for frame
                // 2 of the first page; loadLesson rebuilds exactly this name.
                VVBFrame vf = (VVBFrame)frameVector.elementAt(j);
                String	fullName = vf.getFileName();
                String	directory = vf.getDirectory();

                ZipFile zfTest = null;
                try
                {
                    if ((directory != null) && !(fullName.startsWith("http://")))
                    {
                        InputStream	fi = null;
                        // A "ZIP:" directory means the image is inside an earlier lesson archive,
                        // which is opened here and closed again for each frame.
                        if (directory.startsWith("ZIP:"))
                        {
                            String lessonName = directory.substring(4);
                            zfTest = new ZipFile(lessonName);
                            // ZipFile.getInputStream throws on the null that getEntry returns for
                            // a missing entry, so a missing image goes to the catch below, is
                            // reported, and the next frame is tried.
                            fi = zfTest.getInputStream(zfTest.getEntry(fullName));
                        }
                        else
                            fi = new FileInputStream(new File(new File(directory), fullName));

                        String tname = basefn + j;
                        fileToZIP(fi, zipOut, tname);
                        fi.close();
                        if (zfTest != null)
                            zfTest.close();
                        System.out.println("Copying file " + directory + " " + fullName + " to ZIPname=" + tname);
                    }
                }
                catch (Exception e)
                {
                    System.out.println("ZIP out exception:"+e);
                    // the archive is closed even when the entry is missing from it
                    try { if (zfTest != null) zfTest.close(); } catch (Exception ce) { }
                }
            }

            // build the portal names and locations of this page
            String              tempSep = "";
            // These per-page buffers are kept apart from the lesson-wide lists because the
            // autoplay rewrite below puts this page's own portal and overlay values into the
            // recorded lines.
            Vector              portalVector = p.getPortalVector();
            StringBuffer        portalSeparatedFilenames = new StringBuffer();
            StringBuffer        portalSeparatedNumber = new StringBuffer();
            StringBuffer        portalSeparatedX = new StringBuffer();
            StringBuffer        portalSeparatedY = new StringBuffer();
            StringBuffer        portalSeparatedHeight = new StringBuffer();
            StringBuffer        portalSeparatedWidth = new StringBuffer();

            // do all the portal processing
            // if this page has portals ...
            if ((portalVector != null) && (portalVector.size() > 0))
            {

                // process each portal on this page
                for (int j = 0; j < portalVector.size(); j++)
                {
                    // Each portal holds the index x of its portal page in pageVector[1]; the main
                    // page's own frame count is compared with that page's below.
                    VVBPortal   portal = (VVBPortal)portalVector.elementAt(j);
                    // get this portal's page number
                    int     x = portal.getPortalNumber();
                    // append this portal's location to string (used later)
                    portalSeparatedNumber.append(tempSep+x);
                    // X, y, height and width of each portal are collected in the same order as the
                    // portal numbers, so the same position in each list belongs to the same
                    // portal.
                    portalSeparatedX.append(tempSep+portal.getX());
                    portalSeparatedY.append(tempSep+portal.getY());
                    portalSeparatedHeight.append(tempSep+portal.getHeight());
                    portalSeparatedWidth.append(tempSep+portal.getWidth());
                    // pad with leading zeros
                    String  pnum = String.valueOf(x + 1);
                    // Same index-based padding as for pages: x = 0 gives "001" and x = 9 gives
                    // "0010".
                    if (x < 100)
                        pnum = "0" + pnum;
    		        if (x < 10)
                        pnum = "0" + pnum;
                    // get the portals and place in proper order
                    Vector	pv = ((VVBPage)pageVector[1].elementAt(x)).getFrameVector();
                    // Each mismatch opens a modal Alert, so the save waits until it is dismissed;
                    // the save then goes on with the counts as they are.
                    if (pv.size() != nFrames)
                    {
                        String  portalalert = "WARNING: number of frames on Page "+(i+1)+
                            " is **not** equal to the number of frames on portal "+(x+1);
                        new Alert(this, parent, portalalert);
                    }
                    // get base filename without extension
                    fn = ((VVBFrame)pv.elementAt(0)).getFileName();
                    String  pbasefn;
                    // Same naming rule as for main pages but with "P", which for local names
                    // yields the same name makePortalLabelsAndFilenames gives portal page x, so
                    // this list points at the images that method copies.
                    if (!fn.startsWith("http://"))
                    {
                        int		dotIndex = fn.lastIndexOf('.');
                        if (dotIndex > 0)
                            fn = fn.substring(0, dotIndex) + "P";
                        // strip numbers off end of main images
                        int		len = fn.length();
                        boolean nofiddlingneeded = false;
                        for (int k = len - 1; k > 0; k--)
                        {
                            if (!Character.isDigit(fn.charAt(k)))
                            {
                                // strip the digits off the end so the portal number can be added
                                fn = fn.substring(0, k+1);
                                nofiddlingneeded = true;
                                break;
                            }
                        }
                        if (nofiddlingneeded == false)
                            fn += "P";
                        pbasefn = fn+pnum;
                    }
                    else
                        pbasefn = ((VVBFrame)pv.elementAt(0)).getOriginalName();
                    String	portalbasefn = pbasefn.trim().replace(' ', '_');
                    // now append to frame filename
                    portalSeparatedFilenames.append(tempSep+portalbasefn);
                    // "&" separates portals within one page's entry and "," separates pages.
                    // Example: a page with portals 2 and 4 adds "2&4" to portalLinks.
                    tempSep = "&";
                }
                // now append to all others
                portalLinks.append(sep+portalSeparatedNumber.toString());
                portalFiles.append(sep+portalSeparatedFilenames.toString());
                portalX.append(sep+portalSeparatedX.toString());
                portalY.append(sep+portalSeparatedY.toString());
                portalHeight.append(sep+portalSeparatedHeight.toString());
                portalWidth.append(sep+portalSeparatedWidth.toString());
            }
            else
            {
                // A page without portals gets "x" in every portal list so list positions stay
                // aligned; the "x" buffers also go into this page's rewritten autoplay lines.
                portalSeparatedNumber.append("x");
                portalSeparatedFilenames.append("x");
                portalSeparatedX.append("x");
                portalSeparatedY.append("x");
                portalSeparatedHeight.append("x");
                portalSeparatedWidth.append("x");
                // now append to all others
                portalLinks.append(sep+"x");
                portalFiles.append(sep+"x");
                portalX.append(sep+"x");
                portalY.append(sep+"x");
                portalHeight.append(sep+"x");
                portalWidth.append(sep+"x");
            }

            // build the overlay names and labels of this page
            tempSep = "";
            // Overlays follow the same scheme as portals, using "Y" in names and the labels of the
            // overlay pages in pageVector[2].
            Vector              overlayVector = p.getOverlayVector();
            StringBuffer        overlaySeparatedFilenames = new StringBuffer();
            StringBuffer        overlaySeparatedNumber = new StringBuffer();
            StringBuffer        overlaySeparatedLabels = new StringBuffer();
            // do all the overlay processing
            // if this page has overlays ...
            if ((overlayVector != null) && (overlayVector.size() > 0))
            {
                // process each overlay on this page
                for (int j = 0; j < overlayVector.size(); j++)
                {
                    VVBOverlay    o = (VVBOverlay)overlayVector.elementAt(j);
                    // get this overlay's page number location
                    int     x = o.getOverlayNumber();
                    // append this overlay's location to string (used later)
                    overlaySeparatedNumber.append(tempSep+x);
                    // pad with leading zeros
                    String  onum = String.valueOf(x + 1);
                    if (x < 100)
                        onum = "0" + onum;
    		        if (x < 10)
                        onum = "0" + onum;
                    // get the overlays page and frames and place in proper order
                    VVBPage v = (VVBPage)pageVector[2].elementAt(x);
                    // The label of the overlay page itself, not the overlay object, is what goes
                    // into overlay_labels.
                    overlaySeparatedLabels.append(tempSep+v.getPageLabel());
                    Vector	ov = v.getFrameVector();
                    if (ov.size() != nFrames)
                    {
                        String  portalalert = "WARNING: number of frames on Page "+(i+1)+
                            " is **not** equal to the number of frames on overlay "+(x+1);
                        new Alert(this, parent, portalalert);
                    }
                    // get base filename without extension
                    fn = ((VVBFrame)ov.elementAt(0)).getFileName();
                    String  obasefn;
                    // Same rule with "Y"; for local names this matches what
                    // makeOverlayLabelsAndFilenames names overlay page x.
                    if (!fn.startsWith("http://"))
                    {
                        int		dotIndex = fn.lastIndexOf('.');
                        if (dotIndex > 0)
                            fn = fn.substring(0, dotIndex) + "Y";
                        // strip numbers off end of main images
                        int		len = fn.length();
                        boolean nofiddlingneeded = false;
                        for (int k = len - 1; k > 0; k--)
                        {
                            if (!Character.isDigit(fn.charAt(k)))
                            {
                                // strip the digits off the end so the overlay number can be added
                                fn = fn.substring(0, k+1);
                                nofiddlingneeded = true;
                                break;
                            }
                        }
                        if (nofiddlingneeded == false)
                            fn += "Y";
                        obasefn = fn+onum;
                    }
                    else
                        obasefn = ((VVBFrame)ov.elementAt(0)).getOriginalName();
                    String	overlaybasefn = obasefn.trim().replace(' ', '_');
                    // now append to frame filename
                    overlaySeparatedFilenames.append(tempSep+overlaybasefn);
                    tempSep = "&";
                }
                // now append to all others
                overlayLinks.append(sep+overlaySeparatedNumber.toString());
                overlays.append(sep+overlaySeparatedFilenames.toString());
                overlayLabels.append(sep+overlaySeparatedLabels.toString());
            }
            else
            {
                // Only the filename and label buffers get "x" here, because those two are what the
                // autoplay rewrite uses.
                overlaySeparatedFilenames.append("x");
                overlaySeparatedLabels.append("x");
                overlayLinks.append(sep+"x");
                overlays.append(sep+"x");
                overlayLabels.append(sep+"x");
            }

            // copy autoplay files into the ZIP file
            String antFilename = p.getAntFilename();
            // Recorded pages carry an .ant file and an .au file inside the archive named by the
            // page; both are copied under names built from the page's current position i + 1.
            if (antFilename != null)
            {
                try
                {
                    // Opens the archive the recording came from; a missing entry makes
                    // getInputStream throw and the catch below ends copying for this page only.
                    ZipFile zfTest = new ZipFile(p.getArchiveFilename());
                    InputStream	fi = null;
                    fi = zfTest.getInputStream(zfTest.getEntry(p.getAuFilename()));
                    // move all autoplay files into a subdirectory called "autoplay"
                    fileToZIP(fi, zipOut, "autoplay/page"+(i+1) + ".au");
                    fi.close();
                    ZipEntry	ze = zfTest.getEntry(p.getAntFilename());
                    BufferedReader br = new BufferedReader(new InputStreamReader(zfTest.getInputStream(ze)));
                    String		line;
                    // REPLACE PORTAL AND OVERLAY FILENAMES WITH SHORT, INDEXED ONES IN *.ant FILE
                    zipOut.putNextEntry(new ZipEntry("autoplay/page"+(i+1) + ".ant"));

                    // Lines are copied one by one, and only "@Load:" lines with more than three
                    // space-separated fields are rewritten.
                    while ((line = br.readLine()) != null)
                    {
                        // check whether this is a "@Load:" method line
                        StringTokenizer	loadImportURL_tokens = new StringTokenizer(line, " ");
                        // countTokens does not move the tokenizer, so the first nextToken below
                        // still returns the first field.
                        int	loadImportURL_ntokens = loadImportURL_tokens.countTokens();
                        // An empty line has no tokens and is copied as it is.
                        String loadImportURL_method = (loadImportURL_ntokens > 0) ? loadImportURL_tokens.nextToken() : "";
                        // this code converts long filenames to short, indexed ones
                        if ((loadImportURL_ntokens > 3) && (loadImportURL_method.indexOf("@Load:") > -1))
                        {
                            StringBuffer	newLoadImportURL = new StringBuffer(loadImportURL_method + " ");
                            String          prop = null;
                            prop = loadImportURL_tokens.nextToken();
                            newLoadImportURL.append(prop + " ");
                            // replace page and portal entries with the short names of this page
                            prop = loadImportURL_tokens.nextToken();
                            newLoadImportURL.append(basefn + " ");
                            prop = loadImportURL_tokens.nextToken();
                            newLoadImportURL.append(portalSeparatedFilenames.toString() + " ");
                            prop = loadImportURL_tokens.nextToken();
                            newLoadImportURL.append(portalSeparatedX.toString() + " ");
                            prop = loadImportURL_tokens.nextToken();
                            newLoadImportURL.append(portalSeparatedY.toString() + " ");
                            prop = loadImportURL_tokens.nextToken();
                            newLoadImportURL.append(portalSeparatedWidth.toString() + " ");
                            prop = loadImportURL_tokens.nextToken();
                            newLoadImportURL.append(portalSeparatedHeight.toString() + " ");
                            // page label between quotes, renumbered to this page
                            prop = loadImportURL_tokens.nextToken("'");
                            prop = loadImportURL_tokens.nextToken("'");
                            String pauselabel = prop;
                            if ((pauselabel.indexOf(". ") > 0) && (pauselabel.indexOf(". ") < 5))
                                pauselabel = (i + 1)+". "+pauselabel.substring(pauselabel.indexOf(". ") + 2);
                            newLoadImportURL.append("'"+pauselabel+"' ");
                            if (loadImportURL_tokens.hasMoreTokens())
                            {
                                // An optional second quoted field is copied unchanged.
                                prop = loadImportURL_tokens.nextToken("'");
                                prop = loadImportURL_tokens.nextToken("'");
                                newLoadImportURL.append("'"+prop+"' ");
                            }
                            if (loadImportURL_tokens.hasMoreTokens())
                            {
                                // Switches back to spaces; the first piece may be the closing
                                // quote left by the quote-delimited read, in which case it is
                                // dropped and the next field is taken.
                                prop = loadImportURL_tokens.nextToken(" ");
                                if (prop.equals("'"))
                                    prop = loadImportURL_tokens.nextToken(" ");
                                newLoadImportURL.append(prop+" ");
                            }
                            if (loadImportURL_tokens.hasMoreTokens())
                            {
                                prop = loadImportURL_tokens.nextToken();
                                newLoadImportURL.append(prop + " ");
                            }
                            // The old overlay file field is read only to skip it; this page's
                            // current overlay names are written in its place.
                            if (loadImportURL_tokens.hasMoreTokens())
                            {
                                // old overlay names are replaced below
                                prop = loadImportURL_tokens.nextToken();
                            }
                            newLoadImportURL.append(overlaySeparatedFilenames.toString() + " ");
                            // The old quoted overlay label field is skipped the same way and
                            // replaced by this page's current overlay labels.
                            if (loadImportURL_tokens.hasMoreTokens())
                            {
                                prop = loadImportURL_tokens.nextToken("'");
                                prop = loadImportURL_tokens.nextToken("'");
                            }
                            newLoadImportURL.append("'"+overlaySeparatedLabels.toString()+"' ");
                            // Remaining fields are copied with single spaces; a lone quote is
                            // replaced by the field after it, or by a space when it is the last.
                            while (loadImportURL_tokens.hasMoreTokens())
                            {
                                prop = loadImportURL_tokens.nextToken(" ");
                                if (prop.equals("'"))
                                {
                                    if (loadImportURL_tokens.hasMoreTokens())
                                        prop = loadImportURL_tokens.nextToken(" ");
                                    else
                                        prop = " ";
                                }
                                newLoadImportURL.append(prop+" ");
                            }
                            // line now contains the shortened filenames
                            line = newLoadImportURL.toString();

                        }
                        // Every line, rewritten or not, is written with "\n" added.
                        zipOut.write((line+'\n').getBytes(), 0, (line+'\n').getBytes().length);
                    }
                    br.close();
                    zipOut.flush();
                    zipOut.closeEntry();
                    fi.close();
                    // Closed only on success; the catch below only prints the error.
                    zfTest.close();
                    System.out.println("####  Copied recording from "+p.getAntFilename()+" to page "+(i+1));
                }
                catch (Exception e)
                {
                    System.out.println("####  Problem copying recorded files: "+e);
                }
            }

            // Set after the first page so every later entry in every list is preceded by a comma.
            sep = ",";

            // show percent complete in status bar
            completedpagecount++;
            // Integer division: after 3 of 8 pages this shows 37. With no pages the loop never
            // runs, so there is no division by zero.
            this.parent.showProgress(100*completedpagecount/pagecount);
        }

        // copy all attached files to ZIP file on disk
        if (attachedFilesVector != null)
        {
            // Attached file names are joined with "," into their own list; tempSep is local so
            // that list starts with no comma.
            String tempSep = "";
            // Steps by two over the directory and name pairs.
            for (int i = 0; i < attachedFilesVector.size(); i+=2)
            {
                ZipFile zfTest = null;
                String  dr = (String)attachedFilesVector.elementAt(i);
                String  fn = (String)attachedFilesVector.elementAt(i+1);
                try
                {
                    InputStream	fi = null;
                    if (dr.startsWith("ZIP:"))
                    {
                        String lessonName = dr.substring(4);
                        zfTest = new ZipFile(lessonName);
                        fi = zfTest.getInputStream(zfTest.getEntry(fn));
                    }
                    else
                        fi = new FileInputStream(new File(new File(dr), fn));

                    // The file is stored under its own name at the place that name gives in the
                    // archive, not under a short generated name.
                    fileToZIP(fi, zipOut, fn);
                    fi.close();
                    if (zfTest != null)
                        zfTest.close();
                    System.out.println("Copying file " + dr + " " + fn + " to ZIPname=" + fn);
                    // append to running string of attached files
                    attachedFiles.append(tempSep+fn);
                    tempSep = ",";
                }
                catch (Exception e)
                {
                    System.out.println("ZIP out exception:"+e+" dr fn="+dr+" "+fn);
                    // the archive is closed even when the entry is missing from it
                    try { if (zfTest != null) zfTest.close(); } catch (Exception ce) { }
                }
            }
        }

        // write HTML filenames, URLs and number of frames per page
        dh.putParam("number_frames", numFrames.toString());
        // All lists are stored at the end; each holds one comma-separated entry per main page in
        // page order, which is the alignment loadLesson relies on.
        dh.putParam("labels", labels.toString());
        dh.putParam("filenames", filenames.toString());
        dh.putParam("URL_list", urls.toString());
        dh.putParam("cursor_position", cursorPos.toString());
        dh.putParam("can_fade", canFade.toString());
        dh.putParam("start_looping", isLooping.toString());
        dh.putParam("initial_loop_speeds", loopSpeed.toString());
        dh.putParam("portalLinks", portalLinks.toString());
        dh.putParam("portals", portalFiles.toString());
        dh.putParam("portal_x", portalX.toString());
        dh.putParam("portal_y", portalY.toString());
        dh.putParam("portal_height", portalHeight.toString());
        dh.putParam("portal_width", portalWidth.toString());
        dh.putParam("overlays", overlays.toString());
        dh.putParam("overlayLinks", overlayLinks.toString());
        dh.putParam("overlay_labels", overlayLabels.toString());
        if (attachedFilesVector != null)
            dh.putParam("attached_files", attachedFiles.toString());
    }

    // make labels and filenames of the portal pages and copy their images
    void makePortalLabelsAndFilenames(ZipOutputStream zipOut)
    {
        // no portal pages: remove the portal parameters
        if ((pageVector[1] == null) || (pageVector[1].size() < 1))
        {
            // With no portal pages the portal lists are removed from dh, so lists loaded from an
            // earlier lesson are not written again.
            dh.removeParam("portal_number_frames");
            dh.removeParam("portal_labels");
            dh.removeParam("portal_filenames");
            return;
        }

        // Names each portal page, copies its frame images and builds three lists: frame counts,
        // numbered labels and base file names.
        String sep = "";
        StringBuffer labels = new StringBuffer();
        StringBuffer filenames = new StringBuffer();
        StringBuffer numFrames = new StringBuffer();

        // convert input image files into smaller file names and copy them into the ZIP file
        for (int i = 0; i < pageVector[1].size(); i++)
        {
            VVBPage		p = (VVBPage)pageVector[1].elementAt(i);
            Vector		frameVector = p.getFrameVector();

            // A portal page with no frames adds nothing to any of the three lists, while later
            // pages still number their names from their own index i.
            if ((frameVector == null) || (frameVector.size() < 1))
                continue;

            String	num = String.valueOf(i+1);

            if (i < 100)
                num = "0"+num;
    		if (i < 10)
                num = "0"+num;
            int		nFrames = frameVector.size();
            numFrames.append(sep+nFrames);
            // write HTML labels
            labels.append(sep+(i + 1)+". "+p.getPageLabel());
            // get base filename without extension
            String	fn = ((VVBFrame)frameVector.elementAt(0)).getFileName();
            int		dotIndex = fn.lastIndexOf('.');
            if (dotIndex > 0)
                fn = fn.substring(0, dotIndex) + "P";
            // strip numbers off end of main images
            int		len = fn.length();
            boolean nofiddlingneeded = false;
            for (int j = len - 1; j > 0; j--)
            {
                if (!Character.isDigit(fn.charAt(j)))
                {
                    // strip the digits off the end so the page number can be added
                    fn = fn.substring(0, j+1);
                    nofiddlingneeded = true;
                    break;
                }
            }
            if (nofiddlingneeded == false)
                fn += "P";

            String	baseFilename = (fn+num).trim().replace(' ', '_');
            // write HTML filenames
            filenames.append(sep+baseFilename);
            sep = ",";

            // copy the frame images into the ZIP file
            for (int j = 0; j < frameVector.size(); j++)
            {
                VVBFrame vf = (VVBFrame)frameVector.elementAt(j);
                String	fullName = vf.getFileName();
                String	directory = vf.getDirectory();

                ZipFile zfTest = null;
                try
                {
                    if (directory != null)
                    {
                        InputStream	fi = null;
                        if (directory.startsWith("ZIP:"))
                        {
                            String lessonName = directory.substring(4);
                            zfTest = new ZipFile(lessonName);
                            fi = zfTest.getInputStream(zfTest.getEntry(fullName));
                        }
                        else
                            fi = new FileInputStream(new File(new File(directory), fullName));

                        // Frame j of a portal page is stored as baseFilename + j, the name
                        // loadLesson rebuilds from the portal file list.
                        String tname = baseFilename + j;
                        fileToZIP(fi, zipOut, tname);
                        fi.close();
                        if (zfTest != null)
                            zfTest.close();
                        System.out.println("Copying file " + directory + fullName + " to ZIPname=" + tname);
                    }
                }
                catch (Exception e)
                {
                    // Reports the failed frame; the next frame of the same portal page is still
                    // tried.
                    System.out.println("ZIP out exception:"+e);
                    // the archive is closed even when the entry is missing from it
                    try { if (zfTest != null) zfTest.close(); } catch (Exception ce) { }
                }
            }
        }

        // write HTML filenames, labels and number of frames per portal page
        dh.putParam("portal_number_frames", numFrames.toString());
        dh.putParam("portal_labels", labels.toString());
        dh.putParam("portal_filenames", filenames.toString());
    }

    // make labels and filenames of the overlay pages and copy their images
    void makeOverlayLabelsAndFilenames(ZipOutputStream zipOut)
    {
        // no overlay pages: remove the overlay parameters
        if ((pageVector[2] == null) || (pageVector[2].size() < 1))
        {
            // Same as for portals: with no overlay pages the three overlay lists are removed from
            // dh.
            dh.removeParam("overlay_number_frames");
            dh.removeParam("overlay_tags");
            dh.removeParam("overlay_filenames");
            return;
        }

        // Mirrors the portal pass for pageVector[2], with "Y" in names and the labels saved as
        // overlay_tags.
        String sep = "";
        StringBuffer labels = new StringBuffer();
        StringBuffer filenames = new StringBuffer();
        StringBuffer numFrames = new StringBuffer();

        // convert input image files into smaller file names and copy them into the ZIP file
        for (int i = 0; i < pageVector[2].size(); i++)
        {
            VVBPage		p = (VVBPage)pageVector[2].elementAt(i);
            Vector		frameVector = p.getFrameVector();

            // An empty overlay page is skipped and adds no entry to the three lists.
            if ((frameVector == null) || (frameVector.size() < 1))
                continue;

            String	num = String.valueOf(i+1);

            if (i < 100)
                num = "0"+num;
    		if (i < 10)
                num = "0"+num;
            int		nFrames = frameVector.size();
            numFrames.append(sep+nFrames);
            // write HTML labels
            labels.append(sep+(i + 1)+". "+p.getPageLabel());
            // get base filename without extension
            String	fn = ((VVBFrame)frameVector.elementAt(0)).getFileName();
            int		dotIndex = fn.lastIndexOf('.');
            if (dotIndex > 0)
                fn = fn.substring(0, dotIndex) + "Y";
            // strip numbers off end of main images
            int		len = fn.length();
            boolean nofiddlingneeded = false;
            for (int j = len - 1; j > 0; j--)
            {
                if (!Character.isDigit(fn.charAt(j)))
                {
                    // strip the digits off the end so the page number can be added
                    fn = fn.substring(0, j+1);
                    nofiddlingneeded = true;
                    break;
                }
            }
            if (nofiddlingneeded == false)
                fn += "Y";

            // For local names this equals the name makeLabelsAndFilenames built for overlay number
            // x = i, which links the page's overlay list to these images.
            String	baseFilename = (fn+num).trim().replace(' ', '_');
            // write HTML filenames
            filenames.append(sep+baseFilename);
            sep = ",";
            // copy the frame images into the ZIP file
            for (int j = 0; j < frameVector.size(); j++)
            {
                VVBFrame vf = (VVBFrame)frameVector.elementAt(j);
                String	fullName = vf.getFileName();
                String	directory = vf.getDirectory();
                ZipFile zfTest = null;
                try
                {
                    if (directory != null)
                    {
                        InputStream	fi = null;
                        if (directory.startsWith("ZIP:"))
                        {
                            String lessonName = directory.substring(4);
                            zfTest = new ZipFile(lessonName);
                            fi = zfTest.getInputStream(zfTest.getEntry(fullName));
                        }
                        else
                            fi = new FileInputStream(new File(new File(directory), fullName));

                        // Frame j is stored as baseFilename + j, matching the names loadLesson
                        // reads back for overlay pages.
                        String tname = baseFilename + j;
                        fileToZIP(fi, zipOut, tname);
                        fi.close();
                        if (zfTest != null)
                            zfTest.close();
                        System.out.println("Copying file " + directory + fullName + " to ZIPname=" + tname);
                    }
                }
                catch (Exception e)
                {
                    System.out.println("ZIP out exception:"+e);
                    // the archive is closed even when the entry is missing from it
                    try { if (zfTest != null) zfTest.close(); } catch (Exception ce) { }
                }
            }
        }
        // write HTML filenames, tags and number of frames per overlay page
        dh.putParam("overlay_number_frames", numFrames.toString());
        dh.putParam("overlay_tags", labels.toString());
        dh.putParam("overlay_filenames", filenames.toString());
    }

    /**
     * Splits on any of the delimiter characters and trims each piece; empty pieces are skipped, so
     * "a, b,,c" with "," gives {"a", "b", "c"}.
     */
    String[]   tokenizeIt(String tokenstring, String deliminator)
    {

       StringTokenizer st = new StringTokenizer(tokenstring, deliminator);
       int ntokens = st.countTokens();
	   String[] fout = new String[ntokens];

	   int i;
       for (i=0; i<ntokens; i++)
	   {
		   fout[i] = st.nextToken().trim();
	   }
   	   return fout;
    }

    /**
     * Writes the whole stream as one entry named filename, in 2048-byte reads. A second entry with
     * the same name makes putNextEntry throw; the error is only printed and the archive stays
     * usable for the next entry.
     */
    void fileToZIP(InputStream  fi, ZipOutputStream  zipOut, String filename)
    {
        // this routine puts fi into a ZIP file on disk (zipOut)
        try
        {
            BufferedInputStream	bi = new BufferedInputStream(fi);
            zipOut.putNextEntry(new ZipEntry(filename));
            byte[]	b = new byte[2048];

            while (true)
            {
                int	n = bi.read(b);

                if (n < 0)
                    break;

                zipOut.write(b, 0, n);
            }

            // Closing the buffered stream also closes fi; callers close fi again afterwards.
            bi.close();
            zipOut.flush();
			zipOut.closeEntry();
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }

    // read an image from a ZIP entry stream
    public static Image	readZIPImage(InputStream fi, String ZIPname)
    {
	    // Reads the whole entry into memory before building the image; a read error is printed,
	    // and whatever bytes were read up to that point are still passed to createImage.
	    byte[]	b = new byte[2048];
        ByteArrayOutputStream	t = new ByteArrayOutputStream();

        try
        {
            while (true)
            {
                int		n = fi.read(b);

                if (n < 0)
                {
                    t.flush();
                    break;
                }

                t.write(b, 0, n);
            }
        }
        catch (Exception e)
	    {
            System.out.println(e+" "+ZIPname);
        }
        byte[]	tb = t.toByteArray();
        // Toolkit.createImage decodes lazily, so the returned image may not be fully loaded when
        // this method returns.
        return Toolkit.getDefaultToolkit().createImage(tb);
    }

    // load a lesson ZIP file into the page, portal and overlay vectors
    public Vector[] loadLesson(String filename, boolean zipFlag)
    {
        // Reads viewmaster.html from the lesson ZIP and rebuilds the page, portal and overlay
        // vectors from its parameter lists. Any exception stops loading, and the vectors keep
        // whatever was added before it.
    	// This local hides the field zf.
    	ZipFile		zf = null;
        // Anything thrown inside this block, including a missing list, a bad number or a list
        // shorter than the page count, goes to the catch at the end.
        try
        {
            // number of unique portal and overlay pages
            int     uniqueportals = 0;
            int     uniqueoverlays = 0;
            // unique portal/overlay file names and the page each was first found on
            Vector	portaluniqnames = new Vector();
            Vector	puniquelasttime = new Vector();
            Vector	overlayuniqnames = new Vector();
            Vector	ouniquelasttime = new Vector();
            Vector	overlayuniqlabels = new Vector();

            // Used to spell generated portal labels for lessons saved without portal labels.
            String[]	digitWords = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};

            int         i;
            int         nStrings;

        	// This archive stays open for all image reads below and is closed after the try.
        	zf = new ZipFile(filename);
            // viewmaster.html must exist; a missing entry makes getInputStream throw and nothing
            // is loaded.
            InputStream	fi = zf.getInputStream(zf.getEntry("viewmaster.html"));
            dh = new DoHTML(fi);
	        String labelsString = dh.getParam("labels");
            String filenamesString = dh.getParam("filenames");
            String urlsString = dh.getParam("URL_list");
            String cursorString = dh.getParam("cursor_position");
            String numFramesString = dh.getParam("number_frames");
            String canFadeString = dh.getParam("can_fade");
            String isLoopingString = dh.getParam("start_looping");
            String loopSpeedString = dh.getParam("initial_loop_speeds");
            // labels, filenames and number_frames must be present, since StringTokenizer throws on
            // a null string; the lists below are optional and stay null when absent.
            StringTokenizer pst_labels = new StringTokenizer(labelsString, ",");
            StringTokenizer pst_filenames = new StringTokenizer(filenamesString, ",");
            StringTokenizer pst_numFrames = new StringTokenizer(numFramesString, ",");
            StringTokenizer pst_urls = null;
            if (urlsString != null)
                pst_urls = new StringTokenizer(urlsString, ",");
            StringTokenizer pst_cursors = null;
            if (cursorString != null)
                pst_cursors = new StringTokenizer(cursorString, ",");
            StringTokenizer pst_canFade = null;
            if (canFadeString != null)
                pst_canFade = new StringTokenizer(canFadeString, ",");
            StringTokenizer pst_isLooping = null;
            if (isLoopingString != null)
                pst_isLooping = new StringTokenizer(isLoopingString, ",");
            StringTokenizer pst_loopSpeed = null;
            if (loopSpeedString != null)
                pst_loopSpeed = new StringTokenizer(loopSpeedString, ",");

            // create string tokenizers for portal links
            String portallabelsString = dh.getParam("portal_labels");
            String portalfilenamesString = dh.getParam("portal_filenames");
            String portalnumFramesString = dh.getParam("portal_number_frames");
            String portalssString = dh.getParam("portals");
            String portalLinksString = dh.getParam("portalLinks");
            String portalxssString = dh.getParam("portal_x");
            String portalyssString = dh.getParam("portal_y");
            String portalheightsString = dh.getParam("portal_height");
            String portalwidthsString = dh.getParam("portal_width");

            StringTokenizer pst_portallabels = null;
            StringTokenizer pst_portalfilenames = null;
            StringTokenizer pst_portalnumFrames = null;
            StringTokenizer pst_portalss = null;
	        StringTokenizer pst_portalXs = null;
	        StringTokenizer pst_portalYs = null;
	        StringTokenizer pst_portalHeights = null;
	        StringTokenizer pst_portalWidths = null;
            StringTokenizer pstx = null;

            // When the portals list exists, the x, y, height and width lists are taken to exist as
            // well.
            if (portalssString != null)
            {
                pst_portalss = new StringTokenizer(portalssString, ",");
				pst_portalXs = new StringTokenizer(portalxssString, ",");
				pst_portalYs = new StringTokenizer(portalyssString, ",");
				pst_portalHeights = new StringTokenizer(portalheightsString, ",");
				pst_portalWidths = new StringTokenizer(portalwidthsString, ",");
			}

            // portal_labels marks the newer layout, which also lists portal file names, frame
            // counts and the portalLinks indices.
            if (portallabelsString != null)
			{
				pst_portallabels = new StringTokenizer(portallabelsString, ",");
				pst_portalfilenames = new StringTokenizer(portalfilenamesString, ",");
				pst_portalnumFrames = new StringTokenizer(portalnumFramesString, ",");
				pstx = new StringTokenizer(portalLinksString, ",");
			}
            // create string tokenizers for overlay links
            String overlaysString = dh.getParam("overlays");
            String overlaylabelsString = dh.getParam("overlay_labels");
            String overlaytransparencyString = dh.getParam("overlay_transparent");
			String overlaytagsString = dh.getParam("overlay_tags");
			String overlayfilenamesString = dh.getParam("overlay_filenames");
            String overlaynumFramesString = dh.getParam("overlay_number_frames");
            String overlayLinksString = dh.getParam("overlayLinks");

            StringTokenizer pst_overlayss = null;
            StringTokenizer pst_overlaylabels = null;
            StringTokenizer pst_overlaytags = null;
            StringTokenizer pst_overlayfilenames = null;
            StringTokenizer pst_overlaynumFrames = null;
            StringTokenizer pst_overlayLinks = null;

            // overlay_labels is needed whenever the overlays list exists, since a tokenizer is
            // built on it.
            if (overlaysString != null)
            {
                pst_overlayss = new StringTokenizer(overlaysString, ",");
				pst_overlaylabels = new StringTokenizer(overlaylabelsString, ",");
			}

            // overlay_tags marks the newer layout with explicit overlay page lists and
            // overlayLinks indices.
            if (overlaytagsString != null)
			{
				pst_overlaytags = new StringTokenizer(overlaytagsString, ",");
				pst_overlayfilenames = new StringTokenizer(overlayfilenamesString, ",");
				pst_overlaynumFrames = new StringTokenizer(overlaynumFramesString, ",");
                pst_overlayLinks = new StringTokenizer(overlayLinksString, ",");
			}
            // set overlay tranparency value
            if (overlaytransparencyString != null)
                parent.setTransparencyValue(overlaytransparencyString);

	        fi.close();
            // do not blow away pages if we want to keep them and continue loading
            if (!zipFlag)
            {
                // With zipFlag false, all three lists start empty; with zipFlag true, the loaded
                // pages are appended after the existing ones.
                pageVector[0] = new Vector();
                // do same for portals and overlays
                pageVector[1] = new Vector();
                pageVector[2] = new Vector();
            }
            // loaded pages, portal pages and overlay pages go after those already in the lists
            int     firstPage = pageVector[0].size(), firstPortal = pageVector[1].size(), firstOverlay = pageVector[2].size();
    		// The page count is taken from the labels list; every other per-page list is read one
    		// entry per page in step with it.
    		int		count = pst_labels.countTokens();
            // pages loaded so far, used for the progress bar
            int     completed = 0;
            parent.showProgress(0);

            // build arrays of strings for the portals on each page
            String[][]   filenamesinportal = new String[count][];
            // Per-page arrays of portal names and positions; row p holds the "&"-separated values
            // of page p.
            String[][]   filenameXsinportal = new String[count][];
            String[][]   filenameYsinportal = new String[count][];
            String[][]   filenameWidthsinportal = new String[count][];
            String[][]   filenameHeightsinportal = new String[count][];
            // array of string arrays for linking portal name to portal page
            String[][]   pindices = new String[count][];
            StringTokenizer  portal_links_pst = null;
            if (portalssString != null)
            {
                // A count mismatch is only printed; loading goes on with the entries that exist.
                int nportaldefs = pst_portalss.countTokens();
                // a simple check to make sure the .zip has a portal definition for each page
                if (nportaldefs != count)
                    System.out.println("ERROR: number of pages is **not** equal to number of portal definitions!");

                for (int pcounter=0; pcounter<nportaldefs;pcounter++)
                {
                    // Each page entry is split on "&" into its portals; the x, y, height and width
                    // lists must have the same number of pieces.
                    StringTokenizer portal_files_pst = new StringTokenizer(pst_portalss.nextToken(),"&");
                    StringTokenizer portal_x_pst = new StringTokenizer(pst_portalXs.nextToken(),"&");
                    StringTokenizer portal_y_pst = new StringTokenizer(pst_portalYs.nextToken(),"&");
                    StringTokenizer portal_heights_pst = new StringTokenizer(pst_portalHeights.nextToken(),"&");
                    StringTokenizer portal_widths_pst = new StringTokenizer(pst_portalWidths.nextToken(),"&");

                    // In the newer layout, each page's portalLinks entry gives the portal page
                    // index of each named portal directly.
                    if (pstx != null)
                        portal_links_pst = new StringTokenizer(pstx.nextToken(),"&");

                    nStrings = portal_files_pst.countTokens();
                    filenamesinportal[pcounter] = new String[nStrings];
                    filenameXsinportal[pcounter] = new String[nStrings];
                    filenameYsinportal[pcounter] = new String[nStrings];
                    filenameHeightsinportal[pcounter] = new String[nStrings];
                    filenameWidthsinportal[pcounter] = new String[nStrings];
                    pindices[pcounter] = new String[nStrings];

                    for (i=0; i<nStrings; i++)
                    {
                        filenamesinportal[pcounter][i] = portal_files_pst.nextToken().trim();
                        filenameXsinportal[pcounter][i] = portal_x_pst.nextToken().trim();
                        filenameYsinportal[pcounter][i] = portal_y_pst.nextToken().trim();
                        filenameHeightsinportal[pcounter][i] = portal_heights_pst.nextToken().trim();
                        filenameWidthsinportal[pcounter][i] = portal_widths_pst.nextToken().trim();
                        // default to "null"
                        pindices[pcounter][i] = null;

                        // if this portal has a name, replace with reference to unique portal page ...
                        if (!filenamesinportal[pcounter][i].equalsIgnoreCase("x"))
                        {
                            // "x" entries keep a null index and are skipped when portals are
                            // attached; named ones take the next link index in the newer layout.
                            if (pstx != null)
                                pindices[pcounter][i] = portal_links_pst.nextToken().trim();
                            else 
                            {
                                // find an earlier portal with the same name and reuse its portal page
                                boolean pfound = false;
                                // Older layout: the index of an earlier portal with the same name
                                // is reused. Example: page 0 "satP001" gets index 0; page 1
                                // "satP001&visP002" gets 0 for its first portal and a new index 1
                                // for its second. The current slot is still null, so it never
                                // matches itself.
                                for (int cnti=0; cnti<=pcounter; cnti++)
                                {
                                    for (int cntj=0; cntj<filenamesinportal[cnti].length; cntj++)
                                    {
                                        if ((pindices[cnti][cntj]) != null && filenamesinportal[pcounter][i].equals(filenamesinportal[cnti][cntj]))
                                        {
                                            pindices[pcounter][i] = pindices[cnti][cntj];
                                            pfound = true;
                                        }
                                    }
                                }
                                if (pfound == false)
                                {
                                    // new portal page
                                    pindices[pcounter][i] = String.valueOf(uniqueportals);
                                    uniqueportals++;
                                    portaluniqnames.addElement(filenamesinportal[pcounter][i]);
                                    // The page where the name first appeared supplies the portal
                                    // page's frame count when no counts are stored.
                                    puniquelasttime.addElement(new Integer(pcounter));
                                }
                            }
                        }
                    }
                }
            }

            // Sized by the names found above; the newer layout replaces both arrays below.
            String[]	portallabels = new String[uniqueportals];
            int[]	portalnumframes = new int[uniqueportals];
            // newer lessons list the portal pages explicitly
            if (portallabelsString != null)
            {
                // In the newer layout the portal pages come from the explicit lists, and the names
                // found above are discarded.
                uniqueportals = pst_portallabels.countTokens();
                portaluniqnames = new Vector();
                portallabels = new String[uniqueportals];
                portalnumframes = new int[uniqueportals];

                for (i=0; i<uniqueportals; i++)
                {
                    String  pt = pst_portallabels.nextToken().trim();

                    // Strips the saved "N. " numbering when ". " sits at index 1 to 4: "12. Jet
                    // stream" gives "Jet stream", and "Fig. 3 loop" gives "3 loop".
                    if ((pt.indexOf(". ") > 0) && (pt.indexOf(". ") < 5))
                        pt = pt.substring(pt.indexOf(". ") + 2);

                    portallabels[i] = pt;
                    portaluniqnames.addElement(pst_portalfilenames.nextToken().trim());
                    // The three portal page lists must have the same length, or nextToken throws.
                    portalnumframes[i] = Integer.parseInt(pst_portalnumFrames.nextToken().trim());
                }
            }

            // build arrays of strings for the overlays on each page
            String[][]   filenamesinoverlay = new String[count][];
            String[][]   oindices = new String[count][];
            String[][]   tagsinoverlay = new String[count][];
            StringTokenizer  overlay_links_pst = null;

            if (overlaysString != null)
            {
                // As for portals, a mismatch with the page count is only printed.
                int noverlaydefs = pst_overlayss.countTokens();
                // a simple check to make sure the .zip has an overlay definition for each page
                if (noverlaydefs != count)
                    System.out.println("ERROR: number of pages is **not** equal to number of overlay definitions!");

                for (int pcounter=0; pcounter<noverlaydefs;pcounter++)
                {
                    // Each page's overlay names, links and labels are split on "&" in step with
                    // each other.
                    StringTokenizer overlay_files_pst = new StringTokenizer(pst_overlayss.nextToken(),"&");
                    if (pst_overlayLinks != null)
                        overlay_links_pst = new StringTokenizer(pst_overlayLinks.nextToken(),"&");
                    StringTokenizer overlay_labels_pst = new StringTokenizer(pst_overlaylabels.nextToken(),"&");

                    nStrings = overlay_files_pst.countTokens();
                    filenamesinoverlay[pcounter] = new String[nStrings];
                    oindices[pcounter] = new String[nStrings];
                    tagsinoverlay[pcounter] = new String[nStrings];

                    for (i=0; i<nStrings; i++)
                    {
                        filenamesinoverlay[pcounter][i] = overlay_files_pst.nextToken().trim();
                        // The label is kept for every slot, including "x" ones, so the older
                        // layout can label new overlay pages.
                        tagsinoverlay[pcounter][i] = overlay_labels_pst.nextToken().trim();
                        oindices[pcounter][i] = null;
                    
                        // if this overlay has a name, replace with reference to unique overlay page ...
                        if (!filenamesinoverlay[pcounter][i].equalsIgnoreCase("x"))
                        {
                            if (pst_overlayLinks != null)
                                oindices[pcounter][i] = overlay_links_pst.nextToken().trim();
                            else 
                            {                                             
                                // find an earlier overlay with the same name and reuse its overlay page
                                boolean pfound = false;

                                for (int cnti=0; cnti<=pcounter; cnti++)
                                    for (int cntj=0; cntj<filenamesinoverlay[cnti].length; cntj++)
                                        if ((oindices[cnti][cntj]) != null && filenamesinoverlay[pcounter][i].equals(filenamesinoverlay[cnti][cntj]))
                                        {
                                            oindices[pcounter][i] = oindices[cnti][cntj];
                                            pfound = true;
                                        }
                                if (pfound == false)
                                {
                                    // new overlay page
                                    oindices[pcounter][i] = String.valueOf(uniqueoverlays);
                                    uniqueoverlays++;
                                    overlayuniqnames.addElement(filenamesinoverlay[pcounter][i]);
                                    ouniquelasttime.addElement(new Integer(pcounter));
                                    overlayuniqlabels.addElement(tagsinoverlay[pcounter][i]);
                                }
                            }
                        }
                    }
                }
            }

            // As for portals, these are sized by the names found and replaced in the newer layout.
            String[]	overlaylabels = new String[uniqueoverlays];
            int[]	overlaynumframes = new int[uniqueoverlays];
            // newer lessons list the overlay pages explicitly
            if (overlaytagsString != null)
            {
                // The newer layout reads overlay page labels from overlay_tags with the same "N. "
                // stripping as for pages.
                uniqueoverlays = pst_overlaytags.countTokens();
                overlayuniqnames = new Vector();
                overlaylabels = new String[uniqueoverlays];
                overlaynumframes = new int[uniqueoverlays];
                for (i=0; i<uniqueoverlays; i++)
                {
                    String  pt = pst_overlaytags.nextToken().trim();

                    if ((pt.indexOf(". ") > 0) && (pt.indexOf(". ") < 5))
                        pt = pt.substring(pt.indexOf(". ") + 2);

                    overlaylabels[i] = pt;
                    overlayuniqnames.addElement(pst_overlayfilenames.nextToken().trim());
                    overlaynumframes[i] = Integer.parseInt(pst_overlaynumFrames.nextToken().trim());
                }
            }

            // number of frames on each page
            int[]   pageframes = new int[count];
            // total number of pages, used for the progress bar
            int     totalcount = count + uniqueportals + uniqueoverlays;

    		// Parse the frames in all pages and store them in the vector
    		for (int curpage = 0; curpage < count; curpage++)
            {
                // For each page: label, base name, optional URL and cursor values and frame count
                // are read, frame names are rebuilt and their images loaded, and autoplay entries
                // and loop, speed and fade values are set. The progress bar counts main, portal
                // and overlay pages together.
                VVBPage	p = new VVBPage();
                // this becomes frames
                Vector	frameVector = new Vector();
                String  pagelabel = pst_labels.nextToken().trim();

                // Removes the "N. " numbering the save adds, so a resave numbers pages afresh.
                if ((pagelabel.indexOf(". ") > 0) && (pagelabel.indexOf(". ") < 5))
                    pagelabel = pagelabel.substring(pagelabel.indexOf(". ") + 2);

                String  basefn = pst_filenames.nextToken().trim();

                String  encodedurl = null;
                if (pst_urls != null)
                    encodedurl = pst_urls.nextToken().trim();

                String  cursorpos = null;
                if (pst_cursors != null)
                    cursorpos = pst_cursors.nextToken().trim();

                // The frame count drives how many image names are rebuilt for this page.
                int number_frames = Integer.parseInt(pst_numFrames.nextToken().trim());
                pageframes[curpage] = number_frames;

                // frame names may be given as a list of URL's in square brackets
                int			img1 = basefn.indexOf("[");
                int			img2 = basefn.indexOf("]");
                boolean     imgURLStringGood = false;
                String[]    imgURLs = null;

                // For a name "P[a;b]S" the frames are "PaS" and "PbS": the text before "[" and
                // after "]" wraps each ";"-separated item.
                if (basefn.startsWith("http://") && img1 != -1 && img2 != -1 && img1 < img2)
                {
                    imgURLStringGood = true;
                    // get string within square brackets
                    StringTokenizer framelistImg = new StringTokenizer(basefn.substring(img1+1,img2), ";");
                    int nImgURLs = framelistImg.countTokens();
                    if (nImgURLs != number_frames)
                    {
                        System.out.println("####  Number of images is not equal to number of frames implied in "+basefn);
                        // The array is sized by the smaller count, and a shorter list cuts the page
                        // to the frames it names, so the frame loop stays in range.
                        nImgURLs = number_frames = pageframes[curpage] = Math.min(nImgURLs, number_frames);
                    }
                    imgURLs = new String[nImgURLs];
                    for (i=0; i<nImgURLs;i++)
                        imgURLs[i] = basefn.substring(0,img1)+framelistImg.nextToken().trim()+basefn.substring(img2+1);
                }

                for (int frameNum = 0; frameNum < number_frames; frameNum++)
                {
                    String	p0fn;
                    if (imgURLStringGood)
                        p0fn = imgURLs[frameNum];
                    else if (basefn.indexOf("*") < 0)
                    {
                        p0fn = basefn + frameNum;
                        if (basefn.startsWith("http://"))
                            p0fn = basefn;
                    }
                    else
                    {
                        p0fn = " ";
                        int		asterisk = basefn.indexOf("*");

                        if (asterisk == 0)
                            p0fn = frameNum + basefn.substring(1);
                        else if (asterisk == basefn.length() - 1)
                            p0fn = basefn.substring(0, asterisk) + frameNum;
                        else if (asterisk > 0)
                            p0fn = basefn.substring(0, asterisk) + frameNum + basefn.substring(asterisk + 1);
                    }
    				Image		fullImage = null;

                    // Web images are loaded through MediaTracker and waited for; any error is
                    // ignored and the frame keeps whatever image object exists.
                    if (basefn.startsWith("http://"))
                    {
                        try
                        {
                            fullImage = Toolkit.getDefaultToolkit().getImage(new URL(p0fn));
                            MediaTracker	tracker = new MediaTracker(parent);
                            tracker.addImage(fullImage, 0);
                            tracker.waitForID(0);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    else
                    {
                        // A missing entry is only printed and the frame is kept with no image.
                        ZipEntry	ze = zf.getEntry(p0fn);
                        if (ze == null)
                        {
                            System.out.println("Image file not found: "+p0fn);
                            fullImage = null;
                        }
                        else
                        {
                            InputStream fi0 = zf.getInputStream(ze);
                            fullImage = readZIPImage(fi0, p0fn);
                            fi0.close();
                        }
                    }

    				// Every loaded frame points at this archive through the "ZIP:" prefix, so a
    				// later save reads its image back out of it.
    				VVBFrame vf = new VVBFrame(parent);
    				vf.setFileName(p0fn);
                    vf.setOriginalName(basefn);
                    // all files are now stored under a special name, a "ZIP:"-modified filename
                    vf.setDirectory("ZIP:"+filename);
                    vf.setFullImage(fullImage);

                    frameVector.addElement(vf);
                }

                // load autoplay files into vVBPage vector member variables
                ZipEntry	ze = zf.getEntry("autoplay/page"+(curpage+1) + ".ant");
                // Both autoplay entries must exist for the page to keep a recording; their names
                // use the page's position in the archive.
                ZipEntry	zeau = zf.getEntry("autoplay/page"+(curpage+1) + ".au");
                if ((ze == null) || (zeau == null))
                {
                    p.setAntFilename(null);
                    p.setAuFilename(null);
                }
                else
                {
                    p.setAntFilename("autoplay/page"+(curpage+1) + ".ant");
                    p.setAuFilename("autoplay/page"+(curpage+1) + ".au");
                    // retain archive filename so file can be extracted later
                    p.setArchiveFilename(filename);
                }
                // URL and cursor values may be null here; the save writes "x" in place of null.
                p.setPageLabel(pagelabel);
                p.setEncodedTextLocation(encodedurl);
                p.setCursorPos(cursorpos);
        		p.setFrameVector(frameVector);
                // Without these lists, looping and fade default to "x" and speed to "200", the
                // same values the save writes for missing data.
                if (pst_isLooping != null)
                {
                	String	temp = pst_isLooping.nextToken().trim();
                    p.setIsLooping(temp);
                }
                else
                    p.setIsLooping("x");
                if (pst_loopSpeed != null)
                {
                	String	temp = pst_loopSpeed.nextToken().trim();
                    p.setLoopSpeed(temp);
                }
                else
                    p.setLoopSpeed("200");
                if (pst_canFade != null)
                {
                	String	temp = pst_canFade.nextToken().trim();
                    p.setCanFade(temp);
                }
                else
                    p.setCanFade("x");
        		// Appended after any existing pages, which is why firstPage offsets the indices
        		// used below.
        		pageVector[0].addElement(p);
                // show percent complete in status bar of page bar
                completed++;
                // The total includes portal and overlay pages, so the bar reaches 100 only after
                // they are loaded too.
                this.parent.showProgress(100*completed/totalcount);
            }

            // build the portal pages and attach the portals to the pages
            if (uniqueportals > 0)
            {
                // older lessons have no portal labels: generate them
                if (portallabelsString == null)
                {
                    // Example: i = 0 gives "Portal zero-one" and i = 11 gives "Portal one-two";
                    // the tens digit indexes digitWords, so this works only while i + 1 is below
                    // 100.
                    for (i=0; i<uniqueportals; i++)
                    {
                        portallabels[i] = "Portal " + digitWords[(i+1)/10] + "-" + digitWords[(i+1)%10];
                        // The frame count is that of the first page that used this portal.
                        portalnumframes[i] = pageframes[((Integer)puniquelasttime.elementAt(i)).intValue()];
                    }
                }

                for (int curpage = 0; curpage < uniqueportals; curpage++)
                {
                    // Portal pages never loop or fade; their names and frames come from the portal
                    // name list.
                    VVBPage pp = new VVBPage();
                    pp.setIsLooping(false);
                    pp.setCanFade(false);
                    // this becomes portal pages
                    Vector	pframeVector = new Vector();
                    pp.setPageLabel(portallabels[curpage]);
                    int     npframes = portalnumframes[curpage];
                    String  basefn = (String)portaluniqnames.elementAt(curpage);
                    // Frame names are rebuilt with the same rules as for main pages, without the
                    // bracket list.
                    for (int j=0; j<npframes; j++)
                    {
                        String	p0fn;
                        if (basefn.indexOf("*") < 0)
                        {
                            p0fn = basefn + j;
                            if (basefn.startsWith("http://"))
                                p0fn = basefn;
                        }
                        else
                        {
                            p0fn = " ";
                            int     asterisk = basefn.indexOf("*");
                            if (asterisk == 0)
                                p0fn = j + basefn.substring(1);
                            else if (asterisk == basefn.length() - 1)
                                p0fn = basefn.substring(0, asterisk) + j;
                            else if (asterisk > 0)
                                p0fn = basefn.substring(0, asterisk) + j + basefn.substring(asterisk + 1);
                        }
                        Image	fullImage = null;
                        // Unlike main page frames, web images here are not waited for.
                        if (p0fn.startsWith("http://"))
                        {
                            try
                            {
                                fullImage = Toolkit.getDefaultToolkit().getImage(new URL(p0fn));
                            }
                            catch (Exception e)
                            {
                            }
                        }
                        else
                        {
                            ZipEntry	ze = zf.getEntry(p0fn);
                            if (ze == null)
                            {
                                System.out.println("Image file not found: "+p0fn);
                                fullImage = null;
                            }
                            else
                            {
                                InputStream fi0 = zf.getInputStream(ze);
                                fullImage = readZIPImage(fi0, p0fn);
                                fi0.close();
                            }
                        }

                        VVBFrame vf = new VVBFrame(parent);
                        vf.setFileName(p0fn);
                        vf.setOriginalName(basefn);
                        vf.setDirectory("ZIP:"+filename);
                        vf.setFullImage(fullImage);
                        pframeVector.addElement(vf);
                    }

                    pp.setFrameVector(pframeVector);
                    pageVector[1].addElement(pp);
                    // show percent complete in status bar of page bar
                    completed++;
                    this.parent.showProgress(100*completed/totalcount);
                }

                // Each page gets a new portal list holding only its named portals; page and portal
                // indices are offset by firstPage and firstPortal so appended lessons point at
                // their own entries.
                for (int curpage = 0; curpage < count; curpage++)
                {
                    Vector	portalsVector = new Vector();
                    // Each row holds every portal slot of the page, including "x" slots, which
                    // have null indices and are skipped.
                    int     nportals = filenamesinportal[curpage].length;
                    for (int ii=0; ii<nportals; ii++)
                    {
                        if (pindices[curpage][ii] != null)
                        {
                            int portalIndex = Integer.parseInt(pindices[curpage][ii].trim());
                            VVBPortal    portal = new VVBPortal(firstPage + curpage, firstPortal + portalIndex, portallabels[portalIndex]);
                            // Positions and sizes are parsed from the saved lists; a value that is
                            // not a number stops the load.
                            portal.setLocation(Integer.parseInt(filenameXsinportal[curpage][ii].trim()), Integer.parseInt(filenameYsinportal[curpage][ii].trim()));
                            portal.setSize(Integer.parseInt(filenameWidthsinportal[curpage][ii].trim()), Integer.parseInt(filenameHeightsinportal[curpage][ii].trim()));
                            portalsVector.addElement(portal);
                        }
                    }
                    ((VVBPage)pageVector[0].elementAt(firstPage + curpage)).setPortalVector(portalsVector);
                }
            }

            // build the overlay pages and attach the overlays to the pages
            if (uniqueoverlays > 0)
            {
                // older lessons have no overlay tags: use the overlay labels of the pages
                if (overlaytagsString == null)
                {
                    // Older layout: each overlay page takes the label saved next to its first use
                    // and the frame count of that page.
                    for (i=0; i<uniqueoverlays; i++)
                    {
                        overlaylabels[i] = (String)overlayuniqlabels.elementAt(i);
                        overlaynumframes[i] = pageframes[((Integer)ouniquelasttime.elementAt(i)).intValue()];
                    }
                }

                // Overlay pages are built like portal pages and appended after existing ones.
                for (int curpage = 0; curpage < uniqueoverlays; curpage++)
                {
                    VVBPage pp = new VVBPage();
                    pp.setIsLooping(false);
                    pp.setCanFade(false);
                    // this becomes overlay pages
                    Vector	pframeVector = new Vector();
                    pp.setPageLabel(overlaylabels[curpage]);
                    int     npframes = overlaynumframes[curpage];
                    String  basefn = (String)overlayuniqnames.elementAt(curpage);
                    for (int j=0; j<npframes; j++)
                    {
                        String	p0fn;
                        if (basefn.indexOf("*") < 0)
                        {
                            p0fn = basefn + j;
                            if (basefn.startsWith("http://"))
                                p0fn = basefn;
                        }
                        else
                        {
                            p0fn = " ";
                            int     asterisk = basefn.indexOf("*");
                            if (asterisk == 0)
                                p0fn = j + basefn.substring(1);
                            else if (asterisk == basefn.length() - 1)
                                p0fn = basefn.substring(0, asterisk) + j;
                            else if (asterisk > 0)
                                p0fn = basefn.substring(0, asterisk) + j + basefn.substring(asterisk + 1);
                        }
                        Image		fullImage = null;
                        if (p0fn.startsWith("http://"))
                        {
                            try
                            {
                                fullImage = Toolkit.getDefaultToolkit().getImage(new URL(p0fn));
                            }
                            catch (Exception e)
                            {
                            }
                        }
                        else
                        {
                            ZipEntry	ze = zf.getEntry(p0fn);
                            if (ze == null)
                            {
                                System.out.println("Image file not found: "+p0fn);
                                fullImage = null;
                            }
                            else
                            {
                                InputStream fi0 = zf.getInputStream(ze);
                                fullImage = readZIPImage(fi0, p0fn);
                                fi0.close();
                            }
                        }

                        VVBFrame vf2 = new VVBFrame(parent);
                        vf2.setFileName(p0fn);
                        // Here the original name is the frame's own entry name, while portal
                        // frames keep the base name.
                        vf2.setOriginalName(p0fn);
                        vf2.setDirectory("ZIP:"+filename);
                        vf2.setFullImage(fullImage);
                        pframeVector.addElement(vf2);
                    }

                    pp.setFrameVector(pframeVector);
                    pageVector[2].addElement(pp);
                    // show percent complete in status bar of page bar
                    completed++;
                    this.parent.showProgress(100*completed/totalcount);
                }

                for (int curpage = 0; curpage < count; curpage++)
                {
                    Vector	overlaysVector = new Vector();
                    int     noverlays = filenamesinoverlay[curpage].length;
                    for (int ii=0; ii<noverlays; ii++)
                    {
                        if (oindices[curpage][ii] != null)
                        {
                            int overlayIndex = Integer.parseInt(oindices[curpage][ii].trim());
                            // Overlay indices are offset by firstOverlay so they point into the
                            // appended part of pageVector[2].
                            overlaysVector.addElement(new VVBOverlay(firstPage + curpage, firstOverlay + overlayIndex, overlaylabels[overlayIndex]));
                        }
                    }
                    ((VVBPage)pageVector[0].elementAt(firstPage + curpage)).setOverlayVector(overlaysVector);
                }
            }

            // now read in any attached files and record their names in VVBFile class
            String attachedFiles = dh.getParam("attached_files");
            if (attachedFiles != null)
            {
                // Rebuilt as directory and name pairs with this archive as the directory, the
                // layout makeLabelsAndFilenames reads, so the next save copies the files out of
                // this archive.
                attachedFilesVector = new Vector();
                StringTokenizer st = new StringTokenizer(attachedFiles, ",");
                while (st.hasMoreTokens())
                {
                    // all files are now stored under a special name, a "ZIP:"-modified filename
                    attachedFilesVector.addElement("ZIP:"+filename);
                    attachedFilesVector.addElement(st.nextToken().trim());
                }
            }
            else
                attachedFilesVector = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // the archive is closed after a full or a partial load
        try { if (zf != null) zf.close(); } catch (Exception ce) { }

    	// Shown after a failed or partial load as well, since the exception is only printed.
    	this.parent.showMoreStatus("Load: Lesson loaded...");

        // Returns the same array this object holds, now filled in place.
        return pageVector;
    }


    // modal dialog box used for message
    static class Alert extends Dialog
    {
        /**
         * The only control; action disposes the dialog when it is pressed.
         */
        Button      close;
        private final VVBFile outer;

        /**
         * Passing true makes the dialog modal, so the show() call at the end of this constructor
         * does not return until the dialog is dismissed, which pauses the save at each frame count
         * warning.
         */
        Alert(VVBFile outer, Frame parent, String label)
        {
            super(parent, "VISITview Lesson Builder - ALERT !", true);
            this.outer = outer;

            System.out.print("\007\007\007");
            setBackground(Color.lightGray);
            setLocation(10, 200);
            // Fixed size and position, wide enough for a one-line warning and the fixed reminder
            // below it.
            setSize(600, 130);
            close = new Button("Dismiss");

            Label   labelone = new Label(label, Label.CENTER);
            Label   labeltwo = new Label("You MUST correct this problem!", Label.CENTER);
            setLayout(new BorderLayout());
            Panel   p = new Panel();
            p.setLayout(new BorderLayout());
            p.add("North", labelone);
            p.add("South", labeltwo);
            Panel   p2 = new Panel();
            p2.setLayout(new FlowLayout());
            p2.add(close);
            add("North", p);
            add("South", p2);
            // For a modal dialog show() blocks the calling thread until dispose.
            show();
        }

        /**
         * Old AWT event model: returns true only for the Dismiss button, so other actions go on to
         * the default handling.
         */
        public boolean action(Event e, Object arg)
        {
            boolean     stuffWasDone = false;

            if (e.target == close)
            {
                dispose(); // call it quits
                stuffWasDone = true;
            }

            return stuffWasDone;
        }
    }
}
