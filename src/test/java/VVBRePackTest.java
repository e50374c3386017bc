/*
 * Tests VVBRePack's copying rules through writeOtherFiles and addJreFiles, and its failure path in
 * a JVM of its own. The first test makes the object with allocateInstance, which runs no
 * constructor, so no dialog opens and the JVM does not exit; the second runs this class's main in
 * a new process whose working directory is a lesson folder.
 */
import static org.junit.Assert.*;

import java.awt.FileDialog;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.junit.Test;

/**
 * VVBRePack's copying rules, through its own methods. Its constructor asks for the ZIP and
 * exits the JVM, so the instance is made without running it, or it runs in a JVM of its own.
 */
public class VVBRePackTest {

  @Test
  public void copiesRelocatedFilesDirectoryEntriesAndTheJreTree() throws Exception {
    Class<?> u = Class.forName("sun.misc.Unsafe");
    Field f = u.getDeclaredField("theUnsafe");
    f.setAccessible(true);
    // Reached by reflection as Unsafe is not public API; the new object's fields hold their zero
    // values.
    VVBRePack rp = (VVBRePack)u.getMethod("allocateInstance", Class.class).invoke(f.get(null), VVBRePack.class);

    File dir = Files.createTempDirectory("repack").toFile();
    Files.write(new File(dir, "page1.ant").toPath(), "rec".getBytes());
    new File(dir, "jre/bin").mkdirs();
    new File(dir, "jre/lib/ext").mkdirs();
    Files.write(new File(dir, "jre/bin/java").toPath(), "x".getBytes());
    Files.write(new File(dir, "jre/lib/ext/a.jar").toPath(), "y".getBytes());

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ZipOutputStream zout = new ZipOutputStream(bytes);
    String path = dir.getPath() + "/";
    // The expected names show that autoplay/ is put before the file, a single space adds no
    // prefix, and a name ending in / becomes a directory entry.
    rp.writeOtherFiles(zout, "page1.ant", path, "autoplay/");
    rp.writeOtherFiles(zout, "page1.ant", path, " ");
    rp.writeOtherFiles(zout, "extras/", path, " ");
    zout.close();

    List<String> names = new ArrayList<String>();
    ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    for (ZipEntry e; (e = zin.getNextEntry()) != null; ) names.add(e.getName());
    assertEquals(java.util.Arrays.asList("autoplay/page1.ant", "page1.ant", "extras/"), names);

    Vector files = new Vector();
    rp.addJreFiles(files, new File[] {new File(dir, "jre")});
    // Only the two regular files under jre count, not the folders bin, lib and ext.
    assertEquals(2, files.size());
    assertTrue(files.contains(new File(dir, "jre/lib/ext/a.jar")));
  }

  /** Run in a lesson folder: answers the ZIP dialog with out.zip there, then packs. */
  public static void main(String[] args) {
    // Polls every 100 ms for the showing FileDialog and fills in out.zip in the working directory;
    // hiding it ends the modal show inside the constructor.
    new Thread() {
      public void run() {
        try {
          for (;;) {
            for (Window w : Window.getWindows())
              if (w instanceof FileDialog && w.isShowing()) {
                FileDialog d = (FileDialog)w;
                d.setDirectory(new File("").getAbsolutePath() + File.separator);
                d.setFile("out.zip");
                d.setVisible(false);
                return;
              }
            Thread.sleep(100);
          }
        } catch (InterruptedException e) { }
      }
    }.start();
    // The constructor packs and then exits the JVM, so nothing after it would run.
    new VVBRePack();
  }

  @Test
  public void packingThatFailsClosesTheArchiveAndExitsWithFailure() throws Exception {
    File dir = Files.createTempDirectory("repack").toFile();   // a jre folder but no autoplay folder
    new File(dir, "jre/bin").mkdirs();
    Files.write(new File(dir, "jre/bin/java").toPath(), "x".getBytes());
    // Same java and class path as the test JVM; inheritIO puts the child's output in the test log.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), "VVBRePackTest").directory(dir).inheritIO().start();
    // Exit status 1, yet out.zip still opens and holds jre/bin/java, so the archive was closed
    // after the failure.
    assertEquals(1, p.waitFor());
    ZipFile z = new ZipFile(new File(dir, "out.zip"));
    assertNotNull(z.getEntry("jre/bin/java"));
    z.close();
  }
}
