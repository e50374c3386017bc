/*
 * Standalone tool that writes a lesson into a single ZIP archive and then exits the JVM. The user
 * picks the output name in a save dialog inside the lesson directory. The archive then gets the
 * jre tree from the working directory, the lesson's autoplay folder, the lesson's own files, the
 * class files of the working directory and four start-up scripts, in that order. writeOtherFiles
 * and fileToZIP copy one file each and print errors rather than throw them, so one bad file does
 * not stop the rest. The exit status is 0 unless a step outside those helpers fails.
 */
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class VVBRePack extends Frame {

    ZipFile zf;
    String outfile = "repacked.zip";

    public static void main(String args[]) {
	// All the work runs in the constructor, which exits the process when done.
	new VVBRePack();
    }

    public VVBRePack() {
      super("VISITview Lesson Repackager");
      ZipOutputStream zout = null;
      int status = 0;
      try {
	
      // SPECIFY ZIP FILE NAME
      FileDialog fd
	= new FileDialog(this,
			 "Specify ZIP file to repackage lesson into -- in the lesson directory!",
			 FileDialog.SAVE);

      // show blocks until the dialog closes; a cancelled dialog gives null and ends the program
      // with status 1.
      fd.show();
      String path = fd.getDirectory();
      String file = fd.getFile();
      if(path == null || file == null) {
	System.out.println("Problem with path/filename = " + path + file);
	System.exit(1);
      }
      // if needed, add extension to file name
      if (!file.toLowerCase().endsWith(".zip")) {
	String shortName = file;
	if (shortName.indexOf(".")!=-1) {
	  shortName = file.substring(0,(shortName.indexOf(".")));
	}
	file = shortName + ".zip";
      }
      // END SPECIFY ZIP FILE NAME

      System.out.println ("####  outfile = " + file );
      zout = new ZipOutputStream(new FileOutputStream(path+file));

				// JRE files and directories
					Vector files = new Vector();
					// The relative root makes entry names start with "jre/", and backslashes are
					// turned into slashes so Windows paths give ZIP-style names.
					File[] roots = {new File("jre")};
					addJreFiles(files,roots);
					for (int f=0;f<files.size();f++) {
						File thisfile = (File)(files.elementAt(f));
						System.out.println("Copying file " + thisfile.toString());
						FileInputStream fin = new FileInputStream(thisfile);
						fileToZIP(fin,zout,thisfile.toString().replace('\\','/'));
						fin.close();
					}

  // autoplay files
      String autoplayPath = path + "autoplay/";
      // File.list returns null when the folder does not exist, so a lesson with no autoplay folder
      // ends in the outer catch with exit status 1.
      String[] autoplayFiles = (new File(autoplayPath)).list();
      for(int i=0; i<autoplayFiles.length; i++) {
	writeOtherFiles(zout, autoplayFiles[i], autoplayPath,"autoplay/");
      }
      
      // copy lesson files, skipping class files, VVB*, archives, executables, run scripts and Recorder files
			System.out.println("copying class files");
			// Lesson files go in at the archive root because the relocate argument " " trims to
			// empty. Class files and the visitplay/visitauto scripts are skipped here because
			// later steps add them from the working directory, and a second entry with the same
			// name would fail.
			String[] mylessonfiles = (new File(path)).list();
      for(int i=0; i<mylessonfiles.length; i++) {
				File f = new File(path+mylessonfiles[i]);
				if (!f.isDirectory()) {
					String txt = mylessonfiles[i].toLowerCase();
					if (!txt.endsWith(".class") &&      // copied later from main directory
						!mylessonfiles[i].startsWith("VVB") &&
						!txt.endsWith(".zip") &&
						!txt.endsWith(".exe") &&
						!txt.startsWith("visitplay") &&
						!txt.startsWith("visitauto") &&
						mylessonfiles[i].indexOf("Recorder") == -1 
					) {
	writeOtherFiles(zout,mylessonfiles[i],path," ");
					}
				}
      }

      // copy class files from the current directory, except VVB* and Recorder files
			System.out.println("copying original class files");
      String mainpath = "./";
      String[] mainfiles = (new File(mainpath)).list();
      // Class files come from the working directory, not the lesson directory; VVB* and Recorder
      // classes stay out.
      for(int i=0; i<mainfiles.length; i++) {
				File f = new File(mainfiles[i]);
				if (!f.isDirectory()) {
					String txt = mainfiles[i].toLowerCase();
					if ( txt.endsWith(".class") &&
					   !mainfiles[i].startsWith("VVB") &&
					   mainfiles[i].indexOf("Recorder") == -1 
						) {
	writeOtherFiles(zout, mainfiles[i],mainpath," ");
					}
				}
      }
			System.out.println("copying extra batch and script files");
	writeOtherFiles(zout,"visitplay.bat","./"," ");
	writeOtherFiles(zout,"visitauto.bat","./"," ");
	writeOtherFiles(zout,"visitplay.sh","./"," ");
	writeOtherFiles(zout,"visitauto.sh","./"," ");

     // close zipped stream
  
	      zout.close();

      } catch (Exception e) {
        System.out.println("e3:" + e);
        // A failed packing still closes the archive, and the exit status tells of the failure.
        status = 1;
        // Closing here also writes the ZIP central directory, so entries added before the failure
        // can still be read.
        try { if (zout != null) zout.close(); } catch (Exception ce) { }
      }

	    System.out.println("Done...");
    	System.exit(status);

    }

    /**
     * Depth-first walk that appends every plain file under the given roots to files; directories
     * get no entry of their own.
     */
    void addJreFiles(Vector files, File[] fs) {
			for (int f=0;f<fs.length;f++) {
				File thisfile = fs[f];
				if (thisfile.isDirectory()) {
					addJreFiles(files,thisfile.listFiles());
				} else {
					files.add(thisfile);
				}
			}
		}

  /**
   * A name ending in "/" becomes an empty directory entry; any other name is read from path+file
   * and stored under relocate+file, or under the bare name when relocate is blank. Errors, e.g. a
   * missing script, are printed and the file is skipped.
   */
  void writeOtherFiles(ZipOutputStream zout, String file, String path, String relocate) {
    try {
			if (file.endsWith("/")) {
				zout.putNextEntry(new ZipEntry(file));
				zout.flush();
				zout.closeEntry();
			} else {
				FileInputStream fin = new FileInputStream(new File(path+file));
				if (relocate.trim().length()>0) {
					fileToZIP(fin,zout,relocate+file);
				} else {
					fileToZIP(fin,zout,file);
				}
      	System.out.println ("Copied "+path+file);
				fin.close();
			}
    } catch (Exception oe) { System.out.println("during copy:" + oe); }

  }

    /**
     * Copies the stream into one new entry in 512-byte chunks until read returns -1, then closes
     * the input and the entry so the next putNextEntry can start.
     */
    void fileToZIP(InputStream is, ZipOutputStream zout, String file) {
	try {
	    BufferedInputStream fin = new BufferedInputStream(is);
	    zout.putNextEntry(new ZipEntry(file));
	    byte data[] = new byte[512];
	    int len = 0;
	    while ((len=fin.read(data,0,512))>=0) {
		zout.write(data,0,len);
	    }
	    fin.close();
	    zout.flush();
	    zout.closeEntry();
	} catch (Exception e) {
	    System.out.println(e);
	}
    }

} // end class VVBRePack
