package ch.dorredor.utils.uuid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Runs the packaged UuidGen jar in a child process, as a user does, and checks what it prints
 * and how it exits.
 */
public class UuidGenIT
{
  /** a UUID alone on a line */
  private static final Pattern patUUID = Pattern.compile(
    "^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$", Pattern.MULTILINE);
  /** first banner line with the project version */
  private static final String sBANNER = "UuidGen " + System.getProperty("uuidgen.version") +
    " - generates a universally unique ID (UUID), prints it, and copies it to the clipboard";
  /** second banner line with the vendor */
  private static final String sCOPYRIGHT = "(c) 2014, dorredor.ch";

  /** exit code of the last run */
  private int m_iExit = -1;
  /** standard output of the last run */
  private String m_sOut = null;
  /** standard error of the last run */
  private String m_sErr = null;

  /**
   * Run UuidGen in a child process and keep its exit code and output.
   * @param bDisplay whether the child keeps the X display.
   * @param asArgs java arguments and program arguments.
   */
  private void run(boolean bDisplay, String... asArgs) throws Exception
  {
    List<String> listCommand = new ArrayList<String>();
    // The child uses the java binary of the JVM running the test, so both run on the same Java
    // installation.
    listCommand.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
    listCommand.addAll(Arrays.asList(asArgs));
    ProcessBuilder pb = new ProcessBuilder(listCommand);
    // Without DISPLAY the child's AWT cannot reach an X server, so the clipboard copy throws
    // HeadlessException; testNoDisplay depends on this.
    if (!bDisplay)
      pb.environment().remove("DISPLAY");
    File fileOut = File.createTempFile("uuidgen", ".out");
    File fileErr = File.createTempFile("uuidgen", ".err");
    // Output goes to files rather than pipes, so a child writing a lot, as with the GPL text,
    // cannot block on a full pipe while waitFor waits.
    pb.redirectOutput(fileOut);
    pb.redirectError(fileErr);
    m_iExit = pb.start().waitFor();
    // The expected texts use only "\n" line ends, so a child writing "\r\n" would fail the
    // comparisons.
    m_sOut = new String(Files.readAllBytes(fileOut.toPath()), StandardCharsets.US_ASCII);
    m_sErr = new String(Files.readAllBytes(fileErr.toPath()), StandardCharsets.US_ASCII);
    fileOut.delete();
    fileErr.delete();
  } /* run */

  /**
   * Run the packaged jar.
   * @param bDisplay whether the child keeps the X display.
   * @param asOptions program arguments.
   */
  private void runJar(boolean bDisplay, String... asOptions) throws Exception
  {
    // The uuidgen.jar system property must name the packaged jar.
    List<String> listArgs = new ArrayList<String>(Arrays.asList("-jar", System.getProperty("uuidgen.jar")));
    listArgs.addAll(Arrays.asList(asOptions));
    run(bDisplay, listArgs.toArray(new String[0]));
  } /* runJar */

  /**
   * Get the single UUID line of the last run's standard output.
   * @return UUID.
   */
  private String uuid()
  {
    Matcher m = patUUID.matcher(m_sOut);
    // MULTILINE lets ^ and $ match at each line, so the UUID must stand alone on its line, and
    // exactly one such line may appear.
    assertTrue(m_sOut, m.find());
    String sUuid = m.group();
    assertFalse(m_sOut, m.find());
    return sUuid;
  } /* uuid */

  /**
   * Generate: banner, a new UUID, success line, exit 0.
   */
  @Test
  public void testGenerate() throws Exception
  {
    runJar(true);
    assertEquals(m_sErr, 0, m_iExit);
    assertTrue(m_sOut, m_sOut.startsWith(sBANNER + "\n" + sCOPYRIGHT + "\n"));
    assertTrue(m_sOut, m_sOut.endsWith("\nUuidGen terminated successfully.\n"));
    String sFirst = uuid();
    runJar(true);
    // Two runs in a row must yield different UUIDs.
    assertNotEquals(sFirst, uuid());
  } /* testGenerate */

  /**
   * Quiet: the UUID alone, exit 0.
   */
  @Test
  public void testQuiet() throws Exception
  {
    runJar(true, "-q");
    assertEquals(m_sErr, 0, m_iExit);
    assertEquals(uuid() + "\n", m_sOut);
  } /* testQuiet */

  /**
   * Help: usage and a warning exit, also with '/' as option prefix.
   */
  @Test
  public void testHelp() throws Exception
  {
    for (String sOption : new String[] { "-h", "/h" })
    {
      runJar(true, sOption);
      assertEquals(m_sOut, 4, m_iExit);
      assertTrue(m_sOut, m_sOut.startsWith("Usage:\njava ch.dorredor.utils.uuid.UuidGen [-h][-c][-q]\n"));
      assertTrue(m_sOut, m_sOut.endsWith("\nUuidGen terminated.\n"));
    }
  } /* testHelp */

  /**
   * Without a display the copy fails, the UUID is still printed and the exit is an error.
   */
  @Test
  public void testNoDisplay() throws Exception
  {
    runJar(false);
    assertEquals(m_sOut, 8, m_iExit);
    uuid();
    assertTrue(m_sErr, m_sErr.startsWith("java.awt.HeadlessException"));
    assertTrue(m_sOut, m_sOut.endsWith("\nUuidGen terminated with errors.\n"));
  } /* testNoDisplay */

  /**
   * Copyright: banner, notice and the whole GPL version 2 text, exit 4.
   */
  @Test
  public void testCopyright() throws Exception
  {
    runJar(true, "-c");
    assertEquals(m_sErr, 4, m_iExit);
    assertTrue(m_sOut, m_sOut.startsWith(sBANNER + "\n" + sCOPYRIGHT + "\n\nUuidGen is free software;"));
    int iStart = m_sOut.indexOf("This is a copy of the GNU General Public License:\n\n");
    int iHeading = m_sOut.indexOf("GNU GENERAL PUBLIC LICENSE\n                       Version 2, June 1991\n");
    int iEnd = m_sOut.indexOf("END OF TERMS AND CONDITIONS");
    int iAppendix = m_sOut.indexOf("How to Apply These Terms to Your New Programs");
    // Checking 0 < iStart first also rules out a missing start marker (-1); a missing later marker
    // breaks the ascending order.
    assertTrue(m_sOut, 0 < iStart && iStart < iHeading && iHeading < iEnd && iEnd < iAppendix);
    assertTrue(m_sOut, m_sOut.endsWith("Public License instead of this License.\n\nUuidGen terminated.\n"));
  } /* testCopyright */

  /**
   * Copyright without a manifest on the class path: no notice, exit 8.
   */
  @Test
  public void testCopyrightWithoutManifest() throws Exception
  {
    // The path is relative, so the working directory must be the project root; plain classes carry
    // no jar manifest for the notice.
    run(true, "-cp", "target/classes", UuidGen.class.getName(), "-c");
    assertEquals(m_sOut, 8, m_iExit);
    // Only the error termination line is printed.
    assertEquals("\nUuidGen terminated with errors.\n", m_sOut);
  } /* testCopyrightWithoutManifest */

}
