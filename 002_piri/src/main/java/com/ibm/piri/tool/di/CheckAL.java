package com.ibm.piri.tool.di;

import com.ibm.di.api.DIException;
import com.ibm.di.api.remote.AssemblyLine;
import com.ibm.di.api.remote.ConfigInstance;
import com.ibm.di.api.remote.Session;
import com.ibm.di.api.remote.SessionFactory;
import com.ibm.piri.util.GenericUtils;

import java.rmi.Naming;

/**
 * This class checks if an assembly line is running in a TDI/SDI server. There are three choices
 * 1. Run as a stand-alone program. If no argument is provided, help is displayed.
 * 2. Run as an executable program.  The status code of the assembly line is passed in the system exit code.
 * 3. Run by invoking <code>status</code> method programmatically.
 */
public class CheckAL {
    /**
     * Non-negative codes are assembly line states; negative codes are errors. main passes them
     * straight to System.exit, so a process sees -1 as 255 on most platforms.
     */
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_STOPPED = 0;
    public static final int STATUS_ERROR_NO_AL_IN_CONFIG = -1;
    public static final int STATUS_ERROR_AL_DOES_NOT_EXIST = -2;
    public static final int STATUS_ERROR_NO_CONFIG = -3;
    public static final int STATUS_ERROR_INVALID_URL = -4;
    public static final int STATUS_ERROR_REMOTE_EXCEPTION = -5;
    public static final int STATUS_ERROR_NOT_BOUND = -6;
    public static final int STATUS_ERROR_DI_EXCEPTION = -7;

    protected static final String VERSION = "1.0.0.1";
    private static final String EYECATCHER = "CheckAL: ";

    private CheckAL() { }

    /**
     * Checks if an assembly line is running.  It is a static method so it can be invoked directly
     * without constructing an instance.
     *
     * @param sdiServer The TDI/SDI server name.
     * @param sdiPort The TDI/SDI server port.
     * @param sdiAlName The TDI/SDI assembly line name in the directory.
     * @return a value indicating the status of the assembly line.
     */
    public static int status(String sdiServer, String sdiPort, String sdiAlName) {
        // Every outcome sets its own code, a matching running line included.
        int statusCode = STATUS_ACTIVE;
        // The name is matched by suffix, so "Foo" becomes "/Foo" and matches any assembly line
        // whose full name ends in "/Foo"; the leading slash stops "MyFoo" from matching.
        String tdiAlId = '/' + sdiAlName;

        // Diagnostics go out only when this system property is "true" (any case); otherwise the
        // return code is the sole output.
        boolean debug = System.getProperty("com.ibm.piri.tool.di.debug", "false").equalsIgnoreCase("true");

        try {
            SessionFactory sessionFactory;
            Session session;

            if (debug) {
                GenericUtils.displayStdOut(EYECATCHER + "Connecting SDI server " + sdiServer + ':' + sdiPort);
            }

            sessionFactory = (SessionFactory)Naming.lookup("rmi://" + sdiServer + ':' + sdiPort + "/SessionFactory");
            session = sessionFactory.createSession();
            ConfigInstance configInstances[] = session.getConfigInstances();

            if (configInstances != null) {
                boolean notFound = true;

                for (int j = 0; j < configInstances.length; j++) {
                    if (debug) {
                        GenericUtils.displayStdOut(EYECATCHER + "Searching configuration " + configInstances[j].getConfigId());
                    }

                    AssemblyLine assemblyLines[] = configInstances[j].getAssemblyLines();

                    if (assemblyLines != null) {
                        for (int i = 0; i < assemblyLines.length; i++) {
                            // Only the first match in a configuration is checked, but the outer
                            // loop goes on through later configurations, so a later match
                            // overwrites the status set by an earlier one.
                            if (assemblyLines[i].getName().endsWith(tdiAlId)) {
                                if (assemblyLines[i].isActive()) {
                                    statusCode = STATUS_ACTIVE;

                                    if (debug) {
                                        GenericUtils.displayStdOut(EYECATCHER + assemblyLines[i].getName() + " is running.");
                                    }
                                }
                                else {
                                    statusCode = STATUS_STOPPED;

                                    if (debug) {
                                        GenericUtils.displayStdOut(EYECATCHER + "Error: " + assemblyLines[i].getName() + " is not active");
                                    }
                                }

                                notFound = false;

                                break;
                            }
                        }
                    }
                    else {
                        // A configuration with no assembly lines sets this code, but a later match
                        // or the not-found check below overwrites it.
                        statusCode = STATUS_ERROR_NO_AL_IN_CONFIG;

                        if (debug) {
                            GenericUtils.displayStdErr(EYECATCHER + "Error: No assembly line found in the configuration");
                        }
                    }
                }

                // Checked after all configurations, so it wins over an earlier "no assembly line
                // in configuration" code whenever no line matched anywhere.
                if (notFound) {
                    statusCode = STATUS_ERROR_AL_DOES_NOT_EXIST;

                    if (debug) {
                        GenericUtils.displayStdErr(EYECATCHER + "Error: Assembly line " + sdiAlName + " not found");
                    }
                }
            }
            else {
                statusCode = STATUS_ERROR_NO_CONFIG;

                if (debug) {
                    GenericUtils.displayStdErr(EYECATCHER + "Error: No configuration found on the server");
                }
            }
        }
        catch (java.net.MalformedURLException mue) {
            statusCode = STATUS_ERROR_INVALID_URL;

            if (debug) {
                GenericUtils.displayStdErr(EYECATCHER + "Error: " + mue.getMessage());
            }
        }
        catch (java.rmi.RemoteException re) {
            statusCode = STATUS_ERROR_REMOTE_EXCEPTION;

            if (debug) {
                GenericUtils.displayStdErr(EYECATCHER + "Error: " + re.getMessage());
            }
        }
        catch (java.rmi.NotBoundException nbe) {
            statusCode = STATUS_ERROR_NOT_BOUND;

            if (debug) {
                GenericUtils.displayStdErr(EYECATCHER + "Error: " + nbe.getMessage());
            }
        }
        catch (DIException de) {
            statusCode = STATUS_ERROR_DI_EXCEPTION;

            if (debug) {
                GenericUtils.displayStdErr(EYECATCHER + "Error: " + de.getMessage());
            }
        }

        return statusCode;
    }

    /**
     * This method allows the utility to be run as a stand-alone program.  If no argument is provided,
     * help is displayed.
     *
     * @param args the command line arguments.
     */
    public static void main(String[] args) {
        if (args.length == 0) {
            System.out.println("Usage: java com.ibm.piri.tool.di.CheckAL ASSEMBLYLINE [SERVER [PORT]]");
            System.exit(1);
        }

        String tdiServer = "localhost";
        String tdiPort = "1099";

        // Arguments are positional: a port can only be given after a server.
        if (args.length >= 2) {
            tdiServer = args[1];

            if (args.length >= 3) {
                tdiPort = args[2];
            }
        }

        // Forces diagnostic output when run from the command line, since the exit code alone says
        // little.
        System.setProperty("com.ibm.piri.tool.di.debug", "true");

        System.exit(status(tdiServer, tdiPort, args[0]));
    }
}
