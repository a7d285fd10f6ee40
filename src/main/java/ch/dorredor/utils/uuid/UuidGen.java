package ch.dorredor.utils.uuid;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.jar.Manifest;

/** 
 * Generates a Universally Unique ID (UUID), prints it, and copies it to
 * the clipboard.
 */
public class UuidGen
{
  /** name of this program */
  private static final String sPROGRAM = "UuidGen";
  /** one line description */
  private static final String sDESCRIPTION =
    "generates a universally unique ID (UUID), prints it, and copies it to the clipboard";
  /** program version */
  private static String sVERSION = null;
  /** copyright text */
  private static String sCOPYRIGHT = null;


  /** return code for errors */
  public static final int iRETURN_ERROR = 8;
  /** return code for warnings */
  public static final int iRETURN_WARNING = 4;
  /** return code for normal completion */
  public static final int iRETURN_OK = 0;


  /**
   * Display usage information.
   * @return warning
   */
  private static int displayHelp()
  {
    // Help counts as a warning, so a help request never exits with 0 and displayReturn prints no
    // "successfully".
    int iResult = iRETURN_WARNING;
    System.out.println("Usage:");
    System.out.println("java " + UuidGen.class.getName() + " [-h][-c][-q]");
    System.out.println("with");
    System.out.println("  -h           display this usage information");
    System.out.println("  -c           display copyright text");
    System.out.println("  -q           suppress copyright banner");
    System.out.println("Generates a new universally unique ID, prints it and copies it to the clipboard");
    return iResult;
  } /* displayHelp */

  
  /**
   * Print exception message to standard error.
   * @param e exception to print
   */
  private static void printException(Exception e)
  {
    System.err.println(e.getClass().getName() + ": " + e.getMessage());
  } /* printException */

  
  /**
   * Get version and copyright from the manifest.
   * @return success / failure
   */
  private static int getManifest()
  {
    int iResult = iRETURN_ERROR;
    try
    {
      // Returns null when no manifest is on the classpath, for example when run from unpacked
      // classes; the result then stays iRETURN_ERROR without a message.
      InputStream is = UuidGen.class.getResourceAsStream("/META-INF/MANIFEST.MF");
      if (is != null)
      {
        Manifest mf = new Manifest(is);
        is.close();
        sVERSION = mf.getMainAttributes().getValue("Implementation-Version");
        sCOPYRIGHT = "(c) 2014, "+mf.getMainAttributes().getValue("Implementation-Vendor");
        iResult = iRETURN_OK;
      }
    } 
    catch (IOException ie)
    {
      printException(ie);
    }
    return iResult;
  } /* getManifest */

  /**
   * Display banner.
   */
  private static int displayBanner()
  {
    // The banner depends on the manifest; when it cannot be read, nothing is printed and the error
    // code is passed to the caller.
    int iResult = getManifest();
    if (iResult == iRETURN_OK)
    {
      System.out.println(sPROGRAM+" "+sVERSION+" - "+sDESCRIPTION);
      System.out.println(sCOPYRIGHT);
      System.out.println();
    }
    return iResult;
  } /* displayBanner */

  
  /**
   * Print copyright text.
   */
  private static int displayCopyright()
  {
    int iResult = displayBanner();
    if (iResult == iRETURN_OK)
    {
      System.out.println(sPROGRAM+" is free software; you can redistribute it and/or modify it under the");
      System.out.println("terms of the GNU General Public License version 2 or later as published by the");
      System.out.println("Free Software Foundation.");
      System.out.println();
      System.out.println(sPROGRAM+" is distributed in the hope that it will be useful, but WITHOUT ANY"); 
      System.out.println("WARRANTY; without even the implied warranty of MERCHANTABILITY or FITNESS FOR");
      System.out.println("A PARTICULAR PURPOSE. See the GNU General Public License for more details.");
      System.out.println();
      System.out.println("If you have a need for licensing "+sPROGRAM+" without some of the restrictions");
      System.out.println("specified in the GNU General Public License, it is possible to negotiate a");
      System.out.println("different license with the copyright holder.");
      System.out.println();
      System.out.println("This is a copy of the GNU General Public License:");
      System.out.println();
      // Stays an error unless the whole license text has been copied; full success is reported as
      // a warning, like help.
      iResult = iRETURN_ERROR;
      try
      {
        InputStream is = UuidGen.class.getResourceAsStream("/res/gpl-2.0.txt");
        // Each byte is printed as one char, so the text is only shown correctly when it is
        // single-byte encoded.
        for (int i=is.read(); i!=-1; i=is.read())
          System.out.print((char)i);
        is.close();
        iResult = iRETURN_WARNING;
      }
      catch (IOException ie)
      {
        printException(ie);
      }
    }
    return iResult;
  } /* displayCopyright */
  
  /** 
   * Display the final state.
   * @param iReturn return code 
  */
  private static void displayReturn(int iReturn)
  {
    System.out.println();
    System.out.print(sPROGRAM+" terminated");
    if (iReturn == iRETURN_OK)
      System.out.println(" successfully.");
    else if (iReturn == iRETURN_WARNING)
      System.out.println(".");
    else
      System.out.println(" with errors.");
  } /* displayReturn */

  private static String generateUuid()
  {
    /* get the new UUID */
    return UUID.randomUUID().toString();
  } /* generateUuid */
  
  
  /** 
   * Copy some string to the clipboard.
   * @param s string to copy
   * @return return code
   */
  private static int copy(String s)
  {
    int iResult = iRETURN_ERROR;
    try
    {
      StringSelection ss = new StringSelection(s);
      Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
      // Passing null as owner means no notice is received when another program replaces the
      // clipboard contents.
      cb.setContents(ss, null);
      iResult = iRETURN_OK;
    }
    catch (HeadlessException he)
    {
      System.err.println(he.getClass().getName() +": "+he.getMessage());
    }
    catch (IllegalStateException ise)
    {
      System.err.println(ise.getClass().getName() +": "+ise.getMessage());
    }
    return iResult;
  } /* copy */

  /**
   * Check for a single option.
   * @param args command line arguments.
   * @param cOption option to match.
   * @return whether the first argument is the option
   */
  private static boolean hasOption(String[] args, char cOption)
  {
    // Only the first argument is examined and only its second character is compared, so "-help"
    // matches 'h' and later arguments are ignored. Both '-' and '/' are accepted as prefixes.
    return (args.length > 0 &&
      args[0].length() > 1 && (args[0].charAt(0) == '-' || args[0].charAt(0) == '/') &&
      args[0].charAt(1) == cOption);
  } /* hasOption */

  /**
   * Main method for program.
   * @param args command line arguments
   */
  public static void main(String[] args)
  {
    int iReturn = iRETURN_ERROR;
    boolean bQuiet = false;
    try
    {
      if (hasOption(args,'h'))
      {
        iReturn = displayHelp();
      }
      else if (hasOption(args,'c'))
      {
        iReturn = displayCopyright();
      }
      else 
      {
        // Quiet mode suppresses both the banner and the final state line, leaving only the UUID on
        // standard output.
        if (hasOption(args,'q'))
          bQuiet = true;
        else
          displayBanner();
        String sUuid = generateUuid();
        // The exit code comes from the clipboard copy alone, but the UUID is printed whether or
        // not the copy succeeded.
        iReturn = copy(sUuid);
        System.out.println(sUuid);
      }
    }
    catch (Exception e)
    {
      printException(e);
    }
    catch (Error err)
    {
      System.err.println(err.getClass().getName() +": "+err.getMessage());
    }
    if (!bQuiet)
      displayReturn(iReturn);
    // Exit codes are 0 for success, 4 for warning and 8 for error.
    System.exit(iReturn);
  } /* main */

}
