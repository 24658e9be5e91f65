package com.ibm.piri.tool.xml;

import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Simple XSLT tester.
 */
public class Transform {

  /** Current version of Transform: <b>1.0.0.1</b>. */
  protected static final String VERSION = "1.0.0.1";

  /**
   * Suppress instantiation
   */
  private Transform() {
    // Does nothing since private
  }

  /**
   * <p>
   * Transform a given XML input file using an XSLT file to an output file.
   * </p><p>
   * Invocation examples:
   * <code>java com.ibm.piri.tool.xml.Transform [-v] -i INPUTXML -x XSLFILE -o OUTPUTXML</code>
   * </p>
   * <p>
   * Command line flags:<br>
   * -h | ?    - help (i.e. this output)<br>
   * -i INPUTXML - source XML data<br>
   * -x XSLFILE - XSLT stylesheet file<br>
   * -o OUTPUTXML - where to store results<br>
   * -v        - verbose output<br>
   * </p><p>
   * Return codes:<br>
   * 0 - success<br>
   * 1 - incorrect command line flag usage<br>
   * </p>
   *
   * @param args command line arguments (see above)
   * @exception IOException output file exception.
   * @exception TransformerException transformation exception.
   * @exception TransformerConfigurationException transformation exception.
   */
  public static void main(String args[])
    throws IOException, TransformerException, TransformerConfigurationException {

    String inputXml = null;
    String xslFile = null;
    String outputXml = null;
    boolean verbose = false;

    // Extract any command line flags
    for (int i=0; i<args.length; i++) {

      // Check for help
      if (args[i].equals("-h") | args[i].equals("?") ) {
        System.err.print("Usage: java com.ibm.piri.tool.Transform ");
        System.err.print("[-h|?] [-v] -i INPUTXML -x XSLFILE -o ");
        System.err.println("OUTPUTXML");
        System.exit(1);
      }

      // Check for XML source (file name)
      if (args[i].equals("-i")) {
        // A trailing flag with no value leaves its variable null, which the check below reports as
        // incorrect usage.
        if (++i < args.length) {
          inputXml = args[i];
        }
      }

      // Check for XSL file (file name)
      else if (args[i].equals("-x")) {
        if (++i < args.length) {
          xslFile = args[i];
        }
      }

      // Check for XML output (file name)
      else if (args[i].equals("-o")) {
        if (++i < args.length) {
          outputXml = args[i];
        }
      }

      // Check for verbose output
      else if (args[i].equals("-v")) {
        verbose = true;
      }
    }

    // Check we have all three files
    if (inputXml == null || xslFile == null || outputXml == null) {
      System.err.print("Usage: java com.ibm.piri.tool.Transform ");
      System.err.print("[-h|?] [-v] -i INPUTXML -x XSLFILE -o ");
      System.err.println("OUTPUTXML");
      System.exit(1);
    }

    if (verbose) {
      System.out.println("Transform: Processing " + inputXml + " and " + xslFile);
    }

    // Get an xslt engine
    TransformerFactory tFactory = TransformerFactory.newInstance();

    // Pass our stylesheet file into it
    Transformer transformer = tFactory.newTransformer(new StreamSource(xslFile));

    // Transform the input XML into the output file, closed whether or not the transform succeeds
    try (FileOutputStream out = new FileOutputStream(outputXml)) {
      transformer.transform(
        new StreamSource(inputXml),
        new StreamResult(out)
      );
    }

    if (verbose) {
      System.out.println("Transform: Created " + outputXml);
    }
  }

}
