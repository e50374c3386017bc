import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.junit.Test;

/**
 * Job 8: VVBRePack's copying rules, through its own methods. Its constructor asks for the ZIP and
 * exits the JVM, so the instance is made without running it.
 */
public class VVBRePackTest {

  @Test
  public void copiesRelocatedFilesDirectoryEntriesAndTheJreTree() throws Exception {
    Class<?> u = Class.forName("sun.misc.Unsafe");
    Field f = u.getDeclaredField("theUnsafe");
    f.setAccessible(true);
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
    assertEquals(2, files.size());
    assertTrue(files.contains(new File(dir, "jre/lib/ext/a.jar")));
  }
}
