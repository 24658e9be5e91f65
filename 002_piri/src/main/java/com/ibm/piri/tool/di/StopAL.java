/*
 * Stops a named assembly line on a TDI/SDI server from the command line. main reaches the server's
 * SessionFactory over RMI and opens a session. It then walks every configuration instance and
 * stops each active assembly line whose name ends in a slash plus the given name. Progress and
 * errors go to standard output and error through GenericUtils. The exit code is 0 unless the
 * lookup or a remote call throws, in which case 2 to 5 name the kind of exception.
 */
package com.ibm.piri.tool.di;

import com.ibm.di.api.DIException;
import com.ibm.di.api.remote.AssemblyLine;
import com.ibm.di.api.remote.ConfigInstance;
import com.ibm.di.api.remote.Session;
import com.ibm.di.api.remote.SessionFactory;
import com.ibm.piri.util.GenericUtils;

import java.rmi.Naming;

public class StopAL {
   protected static final String VERSION = "1.0.0.1";

   private StopAL()
   {
   }

   public static void main(String[] args) {
       // With no assembly line name there is nothing to look for, so usage is printed and the
       // process exits with 1.
       if (args.length == 0) {
           System.out.println("Usage: java com.ibm.piri.tool.StopTdiAL ASSEMBLYLINE [SDISERVER [SDIPORT]]");
           System.exit(1);
       }

       // Server and port fall back to localhost and 1099 when the second and third arguments are
       // absent; any arguments beyond the third are ignored.
       String tdiServer = "localhost";
       String tdiPort = "1099";

       if (args.length >= 2) {
           tdiServer = args[1];

           if (args.length >= 3) {
               tdiPort = args[2];
           }
       }

       String EYECATCHER = "StopAL: ";
       // The leading slash makes the suffix match a whole name segment: a name ending in "/Foo"
       // matches the argument Foo, while one ending in "/MyFoo" does not.
       String alName = '/' + args[0];
       // Stays 0 for a stopped line, an inactive line or no match at all; only the exception
       // handlers below change it.
       int retCode = 0;

       GenericUtils.displayStdOut(EYECATCHER +
                                  "Connecting TDI server " +
                                  tdiServer +
                                  ':' +
                                  tdiPort);
       try {
           // Naming.lookup throws MalformedURLException for a URL it cannot parse and
           // NotBoundException when nothing is bound under SessionFactory; both are caught below.
           SessionFactory sessionFactory =
               (SessionFactory)Naming.lookup("rmi://" +
                                             tdiServer +
                                             ':' +
                                             tdiPort +
                                             "/SessionFactory");

           Session session = sessionFactory.createSession();
           ConfigInstance configInstances[] = session.getConfigInstances();

           if (configInstances != null) {
               boolean notFound = true;

               for (int j = 0; j < configInstances.length; j++) {
                   GenericUtils.displayStdOut(EYECATCHER +
                                              "Searching " +
                                              "configuration " +
                                              configInstances[j].getConfigId());

                   AssemblyLine assemblyLines[] =
                       configInstances[j].getAssemblyLines();

                   if (assemblyLines != null) {
                       for (int i = 0; i < assemblyLines.length; i++) {
                           if (assemblyLines[i].getName().endsWith(alName)) {
                               if (assemblyLines[i].isActive()) {
                                   GenericUtils.displayStdOut(EYECATCHER + "Stopping " +
                                                              assemblyLines[i].getName());
                                   assemblyLines[i].stop();
                               }
                               else
                               {
                                   GenericUtils.displayStdOut(EYECATCHER + "Error: " +
                                                              assemblyLines[i].getName() + " is not active");
                               }

                               notFound = false;

                               // Ends the search within this configuration only; the outer loop
                               // goes on, so a same-named line in a later configuration is also
                               // stopped.
                               break;
                           }
                       }
                   }
                   else {
                       GenericUtils.displayStdErr(EYECATCHER + "Error: No " +
                                                  "assembly line found in the configuration");
                   }
               }

               // The exit code is left unchanged here, so a line that is not found still exits
               // with 0.
               if (notFound) {
                   GenericUtils.displayStdErr(EYECATCHER +
                                              "Error: Assembly " +
                                              "line " + args[0] + " not found");
               }
           }
           else {
               GenericUtils.displayStdErr(EYECATCHER + "Error: No " +
                                          "configuration found on the server");
           }
       }
       catch (java.net.MalformedURLException mue) {
           GenericUtils.displayStdErr(EYECATCHER + "Error: " +
                                      mue.getMessage());
           retCode = 2;
       }
       catch (java.rmi.RemoteException re) {
           GenericUtils.displayStdErr(EYECATCHER + "Error: " +
                                      re.getMessage());
           retCode = 3;
       }
       catch (java.rmi.NotBoundException nbe) {
           GenericUtils.displayStdErr(EYECATCHER + "Error: " +
                                      nbe.getMessage());
           retCode = 4;
       }
       catch (DIException de) {
           GenericUtils.displayStdErr(EYECATCHER + "Error: " +
                                      de.getMessage());
           retCode = 5;
       }

       System.exit(retCode);
   }
}
