/*
 * Drives an LDAP load test from the command line. checkArguments parses the options into the
 * shared static parms object and the file-name fields. main then opens the input file and an
 * output stream, prints the chosen settings and hands both streams to a ThreadWatcher thread. main
 * blocks until that thread ends, then reads its counters and response-time list to print
 * operation, entry and timing statistics, using SimpleStats for spread and trend. checkArguments
 * has to run first, since everything after it reads the values it stores.
 */
package com.ibm.piri.tool.ldap;

import com.ibm.piri.util.GenericUtils;
import com.ibm.piri.util.rexx.Rexx;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Properties;

import javax.naming.Context;

/**
 * The load type codes below are stored in parms and compared in main and Parameters.display; any
 * value other than AUTHENTICATION_LOAD is treated as a search load.
 */
public class LoadGenerator
{
	/**
	 * Printed at the top of each report header.
	 */
	protected static final String VERSION = "2.1.0.3";
	
	// Valid types of load to generate
    public static final int SEARCH_LOAD = 1;         // default
    public static final int AUTHENTICATION_LOAD = 2;

    /**
     * One settings object for the whole run, visible to the package as a static; checkArguments
     * fills it, and main and the statistics code read it afterwards.
     */
    protected static Parameters parms = new Parameters();
    private static String CLASS_NAME = LoadGenerator.class.getName();

    /**
     * Set by -i; checkArguments exits with status 2 if it is still null after parsing.
     */
    private static String inputFileName = null;       // command line argument
    /**
     * Set by -o; replaced by "STDOUT" when absent or when the file cannot be opened, so the header
     * reports where output really went.
     */
    private static String outputFileName = null;      // command line argument

    private static String ldapHost = null;            // command line argument
    /**
     * Set by -p; names a java.util.Properties file whose entries become the JNDI environment.
     */
    private static String propsFileName = null;       // command line argument

    private LoadGenerator()
    {
    }

    /**
     * The main routine for the tool.  The arguments are
     * specified via the command line.
     */
    public static void main(String[] args)
    {
        // Verify the specified command line arguments
        checkArguments(args);

        // Open the input file
        BufferedReader inputSource = null;
        // A missing or unreadable input file ends the run with status 4 before any report line is
        // written.
        try {
            inputSource = new BufferedReader(new FileReader(inputFileName));
        } catch (IOException ioe) {
            System.err.println("Unable to read file '" +
                               inputFileName + "'");
            ioe.printStackTrace(System.err);
            System.exit(4);
        }

        // Open the output stream
        PrintStream outputSource = null;
        // An output file that cannot be created is not reported; output falls back to standard
        // output.
        if (outputFileName != null) {
            try {
                outputSource = new PrintStream(new FileOutputStream(outputFileName));
            } catch (IOException ioe) {
                outputFileName = "STDOUT";
                outputSource = System.out;
            }
        } else {
            outputFileName = "STDOUT";
            outputSource = System.out;
        }

        // Display information about the options specified for this invocation
        GenericUtils.displayStd(outputSource,"Version " + VERSION + "\n ");
        
        if (propsFileName != null) {
            GenericUtils.displayStd(outputSource,"Properties file ............. : " + propsFileName);
        }
        GenericUtils.displayStd(outputSource,"Input file .................. : " + inputFileName);
        GenericUtils.displayStd(outputSource,"Output file ................. : " + outputFileName);
        // parms.display prints only the settings that apply to this run, for example the SSL flag
        // only when a host was given.
        parms.display(outputSource);

        // Start the load generator threads
        long elapsedTime = System.currentTimeMillis();
        GenericUtils.displayStd(outputSource, " \nLoad generation started..\n ");
        // main does not touch either stream again until the watcher thread has ended.
        ThreadWatcher lwt = new ThreadWatcher(inputSource, outputSource);
        lwt.start();
        try {
            // join blocks until the watcher thread ends; an interrupt is ignored and the
            // statistics are printed from whatever totals exist at that point.
            lwt.join();
        } catch (InterruptedException ie) {}
        // Elapsed time spans thread start to join, so it includes the watcher's setup and teardown
        // as well as the operations.
        elapsedTime = System.currentTimeMillis() - elapsedTime;
        GenericUtils.displayStd(outputSource, " \nLoad generation completed..\n ");

        // Display the generated statistics
        GenericUtils.displayStd(outputSource, "Statistics:\n ");

        GenericUtils.displayStd(outputSource, "Operations\n----------------------------------------");
        GenericUtils.displayStd(outputSource, "Total      : " + lwt.getTotalOperations());
        GenericUtils.displayStd(outputSource, "Successful : " + lwt.getTotalSuccessfulOperations());
        GenericUtils.displayStd(outputSource, "Failed     : " + lwt.getTotalFailedOperations());
        GenericUtils.displayStd(outputSource, "Timed-out  : " + lwt.getTotalTimedOutOperations());

        // Authentication counts appear only for the authentication load type.
        if (parms.getLoadType() == AUTHENTICATION_LOAD) {
            GenericUtils.displayStd(outputSource, " \nAuthentications\n----------------------------------------");
            GenericUtils.displayStd(outputSource, "Successful : " + lwt.getTotalSuccessfulAuthentications());
            GenericUtils.displayStd(outputSource, "Failed     : " + lwt.getTotalFailedAuthentications());
        }
        GenericUtils.displayStd(outputSource, " \nEntries\n----------------------------------------");

        float numOfEntriesReturnedPerOp = 0;
        float numOfEntriesReturnedPerSop = 0;

        // Like the per-success figure below, it stays 0 when no operations were counted.
        if ((float)lwt.getTotalOperations() > 0)
            numOfEntriesReturnedPerOp = (float)lwt.getTotalNumberOfEntries()/
                                         (float)lwt.getTotalOperations();
        // Example: 300 entries from 100 operations with 60 successes gives 3.0 per operation and
        // 5.0 per successful operation.
        if ((float)lwt.getTotalSuccessfulOperations() > 0)
            numOfEntriesReturnedPerSop = (float)lwt.getTotalNumberOfEntries()/
                                         (float)lwt.getTotalSuccessfulOperations();

        GenericUtils.displayStd(outputSource, "Total Returned           : " + lwt.getTotalNumberOfEntries());
        GenericUtils.displayStd(outputSource, "Per Operation            : " + numOfEntriesReturnedPerOp);
        GenericUtils.displayStd(outputSource, "Per Successful Operation : " + numOfEntriesReturnedPerSop + "\n ");

        GenericUtils.displayStd(outputSource, "Response Time\n----------------------------------------");
        // Average test time is wall-clock time over the operation count, so with 20 threads it can
        // be far below the actual per-operation response time.
        // Both averages are 0 when no operations were counted.
        float avgTestTime = (lwt.getTotalOperations() > 0) ? (float)elapsedTime/(float)lwt.getTotalOperations() : 0;
        // Summed response time over operation count; for example 12000 ms over 2000 operations
        // gives 6.0 ms.
        float avgActualTime = (lwt.getTotalOperations() > 0) ? (float)lwt.getTotalResponseTime()/
                              (float)lwt.getTotalOperations() : 0;

        GenericUtils.displayStd(outputSource, "Total Actual      : " + lwt.getTotalResponseTime() + " ms");
        GenericUtils.displayStd(outputSource, "Average Actual    : " + avgActualTime + " ms");
        // SimpleStats returns NaN when fewer than two response times were recorded, and that
        // prints as "NaN".
        GenericUtils.displayStd(outputSource, "Std Dev Actual    : " +
                                SimpleStats.getStandartDeviation(lwt.getResponseTimes()));
        // Correlates each response time with its position 1..n in the list, so a value near 1
        // means later entries are larger and near -1 means they are smaller.
        GenericUtils.displayStd(outputSource, "Corr Coeff Actual : " +
                                SimpleStats.getCorrelationCoefficient(lwt.getResponseTimes()));
        GenericUtils.displayStd(outputSource, "Total Test        : " + elapsedTime + " ms");
        GenericUtils.displayStd(outputSource, "Average Test      : " + avgTestTime + " ms");
        // When output fell back to standard output, this closes System.out as well.
        outputSource.close();

        // Close the input file
        try {
          // inputSource is non-null here because a failed open already exited; a close failure is
          // ignored because the run is over.
          inputSource.close();
        } catch (IOException ioe) {
        }
    }

    /**
     * Parses args in one left-to-right pass: a repeated option overrides the earlier value, and
     * unknown arguments are ignored. It then requires an input file, loads the JNDI properties and
     * stores the host and properties into parms.
     */
    private static void checkArguments(String[] args)
    {
        // Scan the arguments
        for (int i = 0;i < args.length;i++) {
            // "?" is checked at every position, so it prints usage and exits with status 1 even
            // after other options.
            if (args[i].equals("?")) {
                printUsage();
                System.exit(1);
            }
            if (args[i].equals("-h")) {
                // Each value-taking option advances i past its value so the value is never read as
                // an option; the bounds check skips a trailing option that has no value instead of
                // throwing.
                ++i;
                if (i < args.length) ldapHost = "ldap://" + args[i];
            } else if (args[i].equals("-i")) {
                ++i;
                if (i < args.length) inputFileName = args[i];
            } else if (args[i].equals("-o")) {
                ++i;
                if (i < args.length) outputFileName = args[i];
            } else if (args[i].equals("-p")) {
                ++i;
                if (i < args.length) propsFileName = args[i];
            } else if (args[i].equals("-Z")) {
                parms.setSslConnection(true);
            } else if (args[i].equals("-ice")) {
                parms.setIgnoreInvalidCredentials(true);
            } else if (args[i].equals("-v")) {
                parms.setVerboseOutput(true);
            } else if (args[i].equals("-r")) {
                ++i;
                if (i < args.length) {
                    // The value counts as authentication when Rexx.abbrev accepts it against
                    // "authentication" with 1 passed as the length; otherwise the load type stays
                    // as it was, SEARCH_LOAD by default.
                    if (Rexx.abbrev("authentication",args[i],1)) {
                        parms.setLoadType(AUTHENTICATION_LOAD);
                    }
                }
            } else if (args[i].equals("-m")) {
                ++i;
                // Parameters rejects values below 1, so a limit of 0 keeps the record count
                // unlimited.
                if (i < args.length) parms.setMaxNumberOfInputRecords(GenericUtils.string2Long(args[i],Long.MAX_VALUE));
            } else if (args[i].equals("-y")) {
                ++i;
                // Parameters accepts only values strictly above 1000, so "-y 1000" or lower keeps
                // the default of 1000.
                if (i < args.length) parms.setLazyThreadThreshold(GenericUtils.string2Long(args[i],Parameters.MINIMUM_LAZY_THREAD_THRESHOLD));
            } else if (args[i].equals("-t")) {
                ++i;
                // The value is given in seconds and stored in milliseconds: "-t 3" yields 3000,
                // which Parameters rejects as under its 5000 minimum, so the timeout stays at 5000
                // ms.
                if (i < args.length) parms.setThreadTimeOut(GenericUtils.string2Long(args[i],5) * 1000);
            } else if (args[i].equals("-n")) {
                ++i;
                // Accepted only from 1 to 100 threads; other counts keep the earlier value.
                if (i < args.length) parms.setNumberOfThreads(GenericUtils.string2Integer(args[i],Parameters.DEFAULT_NUMBER_OF_THREADS));
            } else if (args[i].equals("-x")) {
                ++i;
                // Accepted only as 1 or 2, since Parameters caps retries at 2.
                if (i < args.length) parms.setMaxNumberOfRetries(GenericUtils.string2Integer(args[i],Parameters.DEFAULT_NUMBER_OF_RETRIES));
            } else if (args[i].equals("-l")) {
                ++i;
                // Accepted only from 50 to 5000 ms.
                if (i < args.length) parms.setPollInterval(GenericUtils.string2Long(args[i],Parameters.DEFAULT_POLL_INTERVAL));
            }
        }

        // The input file must be supplied
        if (inputFileName == null) {
            // Exit status 2 marks a missing input file, apart from 1 for the usage request and 4
            // for an unreadable input file.
            System.err.print("Missing input file; ");
            System.err.print("try java com.ibm.piri.tool.ldap.LoadGenerator ?' ");
            System.err.println("for more information.");
            System.exit(2);
        }

        // Initialize the Properties object
        Properties jndiParameters = new Properties();

        // Retrieve JNDI parameters from the properties file
        if (propsFileName != null) {
            try {
                // try-with-resources closes the stream whether or not load succeeds.
                try (FileInputStream in = new FileInputStream(propsFileName)) {
                    jndiParameters.load(in);
                }
            } catch (IOException ioe) {
                // An unreadable properties file is only a warning, and the run continues with
                // whatever was loaded.
                System.err.println("Warning: Cannot read '" +
                                   propsFileName + "'; using default values");
            }
        }

        // Make sure the initial context factory is set
        if (!jndiParameters.containsKey(Context.INITIAL_CONTEXT_FACTORY)) {
            // Defaults to the JDK's built-in LDAP provider so a context can be created without a
            // properties file; a factory named in the file takes precedence.
            jndiParameters.setProperty(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
        }

        // Save the values for later
        parms.setLdapHost(ldapHost);
        // Because the factory key is always present by now, the properties are never empty and
        // always get merged.
        parms.setJndiParameters(jndiParameters);
  }

    /**
     * Prints the whole synopsis as one line on standard error; it is called only for the "?"
     * argument.
     */
    private static void printUsage()
    {
        System.err.print("Usage: java ");
        System.err.print(CLASS_NAME);
        System.err.print(" [?] ");

        System.err.print("[-v] ");
        System.err.print("-i INPUTFILE ");
        System.err.print("[-m INPUTLIMIT] ");
        System.err.print("[-o OUTPUTFILE] ");
        System.err.print("[-p PROPSFILE] ");
        System.err.print("[-h SERVER[:PORT]] ");
        System.err.print("[-Z] ");
        System.err.print("[-ice]");
        System.err.print("[-r search|authentication] ");
        System.err.print("[-t TIMEOUT] ");
        System.err.print("[-n #THREADS] ");
        System.err.print("[-l POLLINTERVAL] ");
        System.err.print("[-x MAXRETRIES]");
        System.err.println("[-y LAZY_THREAD_THRESHOLD]");
    }
}
