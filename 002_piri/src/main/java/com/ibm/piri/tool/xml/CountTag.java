package com.ibm.piri.tool.xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Simple SAX XML tag counter.
 */
public class CountTag extends DefaultHandler {

  /** Current version of CountTag: <b>1.1.0.0</b> */
  protected static final String VERSION = "1.1.0.0";

  /**
   * Suppress instantiation
   */
  private CountTag() {
    // Does nothing since private
  }

  /**
   * <p>
   * Parse input XML data from file or standard in without validation unless
   * other behaviour is indicated using command line flags.
   * </p><p>
   * Invocation examples:
   * <code>java com.ibm.piri.tool.xml.CountTag [-d] [-l] [-s] [-k] [-n] [-c]
   * [-x DRIVER] [-f FILE | STDIN] -t TAG</code>
   * <code>cat test.xml | java com.ibm.piri.tool.xml.CountTag [-d] [-l] [-s]
   * [-k] [-n] [-c] [-x DRIVER] [-f FILE | STDIN] -t TAG</code>
   * </p>
   * <p>
   * Command line flags:<br>
   * -h | ?    - help (i.e. this output)<br>
   * -d        - debug information<br>
   * -l        - validation features enabled (default is false)<br>
   * -n        - namespace features enabled (default is false)<br>
   * -s        - schema validation features enabled (default is false)<br>
   * -k        - schema fully-check features enabled (default is false)<br>
   * -c        - continue processing after fatal errors (default is false)<br>
   * -x DRIVER - SAX driver to use (default is org.apache.xerces.parsers.SAXParser)<br>
   * -f FILE   - XML file to parse (default is 'cat' to STDIN)<br>
   * -t TAG    - XML tag to count<br>
   * </p><p>
   * Return codes:<br>
   * 0 - success<br>
   * 1 - incorrect command line flag usage<br>
   * 2 - XML source file not found<br>
   * 3 - Parser error<br>
   * 4 - XML error<br>
   * 5 - I/O error<br>
   * </p>
   *
   * @param args command line arguments
   */
  public static void main(String args[]) {

    // Used as the prefix of every diagnostic line so messages from this tool can be told apart on
    // stderr.
    String prgName = "CountTag: ";
    InputSource xmlInput = null;
    String xmlFileName = null;
    String saxDriver = "org.apache.xerces.parsers.SAXParser";
    boolean debug = false;
    boolean validation = false;
    boolean schemaValidation = false;
    boolean schemaFullCheck = false;
    boolean nameSpaces = false;
    boolean fatalErrorContinue = false;

    // Extract any command line flags
    for (int i=0; i<args.length; i++) {

      // Check for help
      if (args[i].equals("-h") || args[i].equals("?") ) {
        System.err.print("Usage: java com.ibm.piri.tool.xml.CountTag ");
        System.err.print("[-h|?] [-d] [-l] [-s] [-k] [-n] [-c] ");
        System.err.println("[-x DRIVER] [-f FILE | STDIN] -t TAG");
        System.exit(1);
      }

      // Check for fragments/elements
      if ("-t".equals(args[i])) {
        if (++i < args.length) {
          // The tag is upper-cased here and each qualified name is upper-cased in startElement, so
          // matching ignores case: "-t item" also counts <Item> and <ITEM>. A trailing "-t" with
          // no value leaves element null, which then prints the usage text.
          element = args[i].toUpperCase();
        }
      }

      // Check for XML source (file name)
      else if ("-f".equals(args[i])) {
        if (++i < args.length) {
          xmlFileName = args[i];
        } 
      }

      // Check for SAX driver
      else if ("-x".equals(args[i])) {
        if (++i < args.length) {
          saxDriver = args[i];
        } 
      }

      // Check for debugging
      else if (args[i].equals("-d")) {
        debug = true;
      }

      // Check for validation flag
      else if (args[i].equals("-l")) {
        validation = true;
      }

      // Check for namespace flag
      else if (args[i].equals("-n")) {
        nameSpaces = true;
      }

      // Check for schema validation flag
      else if (args[i].equals("-s")) {
        schemaValidation = true;
      }

      // Check for schema fully-check validation flag
      else if (args[i].equals("-k")) {
        schemaFullCheck = true;
      }

      // Check for continue-after-fatal-error behaviour
      else if (args[i].equals("-c")) {
        fatalErrorContinue = true;
      }
    }
    // A tag to count is required. Without one every startElement comparison would be against null
    // and the result would always be zero, so the run stops with return code 1.
    if (element == null) {
      System.err.print("Usage: java com.ibm.piri.tool.xml.CountTag ");
      System.err.print("[-h|-?] [-d] [-l] [-s] [-k] [-n] [-c] ");
      System.err.println("[-x DRIVER] [-f FILE | STDIN] -t TAG");
      System.exit(1);
    }

    // Process command line flags
    if (xmlFileName == null) {

      // Use standard in
      StringBuffer sb = new StringBuffer();
      boolean gotStdIn = true;
      try {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String str;
        while((str = in.readLine()) != null) {
          // readLine drops the line terminators, so each line gets a newline back; otherwise a tag
          // name and an attribute on the next line would run together.
          sb.append(str).append('\n');
        }
      } catch (IOException ioe) {
        gotStdIn = false;
      }
      // Empty standard input, or a read failure, is treated as incorrect usage (code 1) rather
      // than an I/O error, since with no -f there is nothing else to parse.
      if (sb.length() > 0 && gotStdIn) {
        xmlInput = new InputSource(new StringReader(sb.toString()));
      } else {
        System.err.print("Usage: java com.ibm.piri.tool.xml.CountTag ");
        System.err.print("[-h|-?] [-d] [-l] [-s] [-k] [-n] [-c] ");
        System.err.println("[-x DRIVER] [-f FILE | STDIN] -t TAG");
        System.exit(1);
      }
    } else {

      // Try to use a file, read as bytes so the parser decodes it by its encoding declaration
      try {
        xmlInput = new InputSource(new FileInputStream(new File(xmlFileName)));
      } catch (FileNotFoundException fnf) {
        System.err.println(prgName + "File '" + xmlFileName + "' not found.");
        System.exit(2);
      }
    }

    // Now use SAX to iterate through XML data
    try {

      // Register the desired XMLReader to XMLReaderFactory
      System.setProperty("org.xml.sax.driver", saxDriver);

      // Construct a reusable parser
      XMLReader parser = XMLReaderFactory.createXMLReader();
      if (debug) {
        System.err.println(prgName + "Obtained an XMLReader instance from XMLReaderFactory..");
      }

      // Set the CountTag class as the ContentHandler
      parser.setContentHandler(new CountTag());
      if (debug) {
        System.err.println(prgName + "Set content handler to CountTag..");
      }

      // Establish SAX properties
      parser.setFeature("http://xml.org/sax/features/validation", validation);
      parser.setFeature("http://xml.org/sax/features/namespaces", nameSpaces);
      parser.setFeature("http://apache.org/xml/features/validation/schema", schemaValidation);
      parser.setFeature("http://apache.org/xml/features/validation/schema-full-checking", schemaFullCheck);
      parser.setFeature("http://apache.org/xml/features/continue-after-fatal-error", fatalErrorContinue);
      if (debug) {
        System.err.println(prgName + "Validation: " + validation);
        System.err.println(prgName + "Namespaces: " + nameSpaces);
        System.err.println(prgName + "Schema validation: " + schemaValidation);
        System.err.println(prgName + "Schema full check: " + schemaFullCheck);
        System.err.println(prgName + "Continue-after-fatal-error: " + fatalErrorContinue);
        System.err.println(prgName + "Started parsing..");
      }

      // Begin parsing using XML source
      parser.parse(xmlInput);
      if (debug) {
        System.err.println(prgName + "Finished parsing..");
        System.err.println(prgName + elementCount + " tag(s) counted.");
      } else {
        // Without -d only the bare count is printed, so the output can be captured directly by
        // scripts.
        System.out.println(elementCount);
      }
      System.exit(0);
    } catch (SAXParseException spe) {
      System.err.println(prgName + spe.getMessage() + " " + getXmlLocation(spe));
      if (debug) {
        spe.printStackTrace(System.err);
      }
      retCode = 3;
    } catch (SAXException se) {
      System.err.println(prgName + se.getMessage());
      if (debug) {
        se.printStackTrace(System.err);
      }
      retCode = 4;
    } catch (IOException e) {
      System.err.println(prgName + e.getMessage());
      if (debug) {
        e.printStackTrace(System.err);
      }
      retCode = 5;
    } finally {
      if (debug) {
        System.err.println(prgName + "So far, " + elementCount + " tag(s) counted.");
      }
    }
    // This line is reached only through one of the catch blocks, because success exits with 0
    // inside the try. retCode has therefore already been set to 3, 4 or 5.
    System.exit(retCode);
  }

  /**
   * The startElement event.
   * 
   * @param    uri    The namespace uri, or empty string
   * @param    localName    The local name, or empty string
   * @param    qualifiedName    The qualified name
   * @param    attributes    The attributes - never null
   */
  @Override
  public void startElement(String uri, String localName, String qualifiedName, Attributes attributes) {
    // qualifiedName includes any prefix, so with namespaces enabled "ns:item" matches only "-t
    // ns:item" and never "-t item".
    if (qualifiedName.toUpperCase().equals(element)) {
      elementCount++;
    }
  }

  /**
   * Returns a string representation of where in the XML an error occurred.<br>
   * <br>
   * For example: In booklets.xml - Location [14, 25]
   * 
   * @param    spe    SAXParseException thrown
   * @return    the String version of the location where the parsing exception occurred in the read XML data.
   */
  private static String getXmlLocation(SAXParseException spe) {
    StringBuffer sb = new StringBuffer();
    String systemId = spe.getSystemId();
    if (systemId != null) {
      // Only the last path segment is kept, e.g. "file:/data/booklets.xml" becomes "booklets.xml".
      // A system id that has no '/' is used unchanged, and a null id (as with the sources here,
      // which carry none) omits the "In ... -" part entirely.
      int index = systemId.lastIndexOf('/');
      if (index != -1) {
        systemId = systemId.substring(index + 1);
      }
      sb.append("In ").append(systemId).append(" - ");
    }
    sb.append("Location [");
    sb.append(spe.getLineNumber());
    sb.append(", ");
    sb.append(spe.getColumnNumber());
    sb.append(']');
    return sb.toString();
  }

  /** Element counter. */
  private static int elementCount = 0;

  /** Element to count. */
  private static String element = null;

  /** Return code (default is 5=I/O error). */
  private static int retCode = 5;

}
