/*
 * Runs one LDAP search from the command line and prints each returned entry through a formatter
 * chosen by option. checkOptions parses the arguments into static fields, and main then reads
 * those fields to build a JNDI environment from an optional properties file plus the options. main
 * connects with plain LDAP, LDAP over SSL (-Z) or StartTLS (-Y/-YY), attaches optional sort and
 * paged-results controls, and repeats the search while the server returns a paging cookie. It then
 * closes the TLS session and the context, prints timings when verbose, and exits with a code that
 * is 0, a negative option or I/O code, or an LDAP result code mapped from the exception class.
 * createPiriSocketFactory fills tlsSocketFactory from key and trust store properties, and the
 * StartTLS negotiation reads that field.
 */
package com.ibm.piri.tool.ldap;

import com.ibm.piri.util.GenericUtils;
import com.ibm.piri.util.ldap.GenericLdapUtils;
import com.ibm.piri.util.ldap.NamingObjectFormatter;
import com.ibm.piri.util.ldap.NamingObjectFormatterFactory;
import com.ibm.piri.util.security.KeyStoreFile;
import com.ibm.piri.util.security.KeyUtilsException;
import com.ibm.piri.util.security.PiriSSLSocketFactory;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;
import javax.naming.ldap.SortControl;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.StartTlsRequest;
import javax.naming.ldap.StartTlsResponse;
import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

/******************************************************/
/* A class that searches Directory Server for entries */
/******************************************************/
public class Search
{
    /*******************/
    /* Private methods */
    /*******************/

    /* Constructor: declare that no one can create an instance of this class */
    private Search() {
        super();
    }

    /****************/
    /* Entry point  */
    /****************/
    public static void main(String[] args) {
        // Must run first, because every static field main reads below is set here, and bad or
        // missing arguments end the program before any connection is tried.
        checkOptions(args);

        // These two flags decide whether the timing report shows a number or "n/a", because an
        // exception can leave either measurement unfinished.
        boolean connected = false;
        boolean searched = false;

        // Stays 0 unless one of the catch blocks below assigns an error code.
        int returnCode = RETURN_CODE_SUCCESS;

        /****************************************************/
        /* Starts the timer to measure the total search time */
        /*****************************************************/
        totalSearchTime = System.currentTimeMillis();

        /***********************************/
        /* Gets ready to create the LDAP   */
        /* initial context               */
        /**********************************/
        Properties props = new Properties();

        /***************************************************/
        /* Loads values from a properties file if provided */
        /***************************************************/
        if (propsFileName != null) {
            try {
                // Any failure to open or read the file lands in the catch, not only a missing
                // file, and the run continues with whatever entries were already loaded.
                try (FileInputStream in = new FileInputStream(propsFileName)) {
                    props.load(in);
                }
            }
            catch (IOException ioe) {
                System.err.println(EC + "Warning: file '" +
                					propsFileName + "' not found; " +
                					"using default values..");
            }
        }

        // The tracing below applies only with -d; "-d all" sets both debugTls and debugLdap, while
        // "-d ldap" or "-d tls" sets one of them.
        if (debug) {
            if (debugTls) {
                // javax.net.debug is read by the JSSE runtime for its SSL trace output, and it
                // takes the -u value or the default list in tlsDebugString.
                props.setProperty("com.ibm.piri.security.debug", "true");
                System.setProperty("javax.net.debug", tlsDebugString);
            }
            if (debugLdap) {
                // The JDK LDAP provider writes BER-encoded protocol traffic to the OutputStream
                // given under this key, so put is used because the value is a stream, not a
                // String.
                props.put("com.sun.jndi.ldap.trace.ber", System.err);
            }
        }

        // Establishes some defaults
        // Sets additional properties.
      	if (!props.containsKey("java.naming.factory.initial")) {
            // A context factory named in the properties file takes precedence, and only when none
            // is given is the JDK's LDAP factory filled in.
            props.setProperty("java.naming.factory.initial",
            			"com.sun.jndi.ldap.LdapCtxFactory");
      	}

        /*********************************************************/
        /* Authentication type is simple if StartTLS is not      */
        /* requested and if a bind DN exists                     */
        /*********************************************************/
      	if (useSsl || !useSsl && !useTls) {
      		// Because checkOptions rejects -Z together with -Y/-YY, this block runs exactly when
      		// StartTLS is not requested, so the credentials go into the first environment and bind
      		// on connect; with StartTLS the bind is set up after negotiation instead.
      		if (verbose) {
      			System.out.print(EC + "Authentication type: ");
      		}

            // Without -D no authentication keys are set, so the bind is anonymous and a -w
            // password given alone is dropped.
            if (bindDn != null) {
                if (verbose) {
                	System.out.println("simple");
                }

                props.setProperty("java.naming.security.authentication",
                					"simple");
                props.setProperty("java.naming.security.principal",
                					bindDn);

                // A bind DN without -w sets the principal but no credentials.
                if (password != null) {
                    props.setProperty("java.naming.security.credentials",
                    					password);
                }
                if (verbose) {
                    System.out.println(EC + "Bind DN: " + bindDn);
                }
            }
            else {
                if (verbose) {
                	System.out.println("anonymous");
                }
            }
        }

        /*********************************************************/
        /* If desired, prepares to connect using LDAP over SSL */
        /*********************************************************/
        tlsSocketFactoryName = props.getProperty(
        					"java.naming.ldap.factory.socket");

        // The socket factory class can only come from the properties file's
        // java.naming.ldap.factory.socket entry. With -Z there are three cases: no entry selects
        // the JSSE default class, the Piri class name also builds a factory object, and any other
        // class name is passed on unchanged.
        if (useSsl) {
            props.setProperty("java.naming.security.protocol", "tls");

           if (tlsSocketFactoryName == null ||
        	   tlsSocketFactoryName.trim().equals("")) {
              // Setting up the default socket factory.
              tlsSocketFactoryName = "javax.net.ssl.SSLSocketFactory";

               // Installs the secure socket provider.
              System.setProperty("java.protocol.handler.pkgs",
                                 "com.ibm.net.ssl.internal.www.protocol");
            }
            else if (tlsSocketFactoryName.equalsIgnoreCase(
                                           "com.ibm.piri.util.security.PiriSSLSocketFactory")) {
                // Fills tlsSocketFactory from the store properties and exits the program if that
                // fails; JNDI itself receives only the class name set just below.
                createPiriSocketFactory(props);
            }

            // JNDI's LDAP provider instantiates this class through its static getDefault method to
            // create its sockets.
            props.setProperty("java.naming.ldap.factory.socket",
                              tlsSocketFactoryName);
        }
        else if (useTls &&
                 tlsSocketFactoryName != null &&
                 !tlsSocketFactoryName.trim().equals("") &&
                 tlsSocketFactoryName.equalsIgnoreCase(
                                           "com.ibm.piri.util.security.PiriSSLSocketFactory")) {
            // StartTLS negotiates with this factory, so the initial
            // plain connection does not use it.
            props.remove("java.naming.ldap.factory.socket");
            // The factory object is kept in tlsSocketFactory and handed to negotiate after the
            // StartTLS request succeeds.
            createPiriSocketFactory(props);
        }

        // Assemble the LDAP URL
        StringBuilder ldapUrl = new StringBuilder();
        ldapUrl.append("ldap://").append(ldapHost);
        ldapUrl.append(":");
        // The -p value is used as text and is not checked here; a bad port shows up only as a
        // failure to connect.
        ldapUrl.append((ldapPort != null)
        			   ? ldapPort : ((useSsl)
        			   				 ? DEFAULT_SECURE_PORT : DEFAULT_PORT));

        props.setProperty("java.naming.provider.url", ldapUrl.toString());

        // Both the field and this JNDI property are in milliseconds, so "-0 3" is stored as 3000
        // and sent as "3000".
        props.setProperty("com.sun.jndi.ldap.connect.timeout",
        			   	  String.valueOf(connTimeLimit));

        if (verbose) {
            // Printed through maskedProps so the credentials and store passwords never appear in
            // the output.
            System.out.println(EC + "JNDI properties: " + maskedProps(props));
        }

        // Declared outside the try so the cleanup after the finally block can close whatever was
        // opened before a failure.
        LdapContext ctx = null;
        StartTlsResponse tlsResp = null;

        // Kept outside the try so the finally block can report how many entries were printed, even
        // after a failure.
        long numOfResults = 0;

        /**********************************************/
        /* Starts the time to measure LDAP search time */
        /**********************************************/
        ldapSearchTime = System.currentTimeMillis();

        /**********************************************/
        /* Starts the time to measure LDAP connection */
        /* time (Creating the LDAP context)                */
        /**********************************************/
        ldapConnectionTime = System.currentTimeMillis();

        // Covers connecting, StartTLS, the bind and every search page; an IOException gives the
        // I/O return code, and a NamingException gives an LDAP-derived code.
        try {
            if (verbose) {
                System.out.println(EC + "Initializing LDAP context for " +
                					ldapUrl);
            }

            // Create the initial LDAP context
            ctx = new InitialLdapContext(props, null);

            // List to hold LDAP controls
            List<Control> ctls = new ArrayList<Control>();

            // Create a sort control
            if (sortAttrId != null) {
                // Only -o requests sorting, on a single attribute; "-9 s" makes the control
                // non-critical, so a server that cannot sort still returns unsorted results.
                if (verbose) {
                    System.out.println(EC + "Creating a " +
                                       ((sortCtlCriticality == true)
                                        ? "critical" : "non-critical") +
                                       " sort control based on '" +
                                        sortAttrId + "'..");
                }

				try {
	                // A SortControl constructor failure is reported and the search goes on without
	                // sorting.
	                ctls.add(new SortControl(new String[] {sortAttrId},
				                            sortCtlCriticality));
				}
				catch (IOException ioe) {
                    System.err.println(
                       EC + "Warning: Unable to use sort control; continuing..");
               	}
            }

            // Create a paged results control
            if (pageSize > 0) {
                if (verbose) {
                    System.out.println(EC + "Creating a " +
                                       ((pageCtlCriticality == true)
                                        ? "critical" : "non-critical") +
                                       " paged results control with size '" +
                                        pageSize + "'..");
                }

				try {
				    // The first page is always requested with criticality true, and
				    // pageCtlCriticality (cleared by "-9 p") is used only for the follow-up page
				    // requests built in the loop below.
				    ctls.add(new PagedResultsControl(pageSize, true));
				}
				catch (IOException ioe) {
                    System.err.println(
                              EC + "Warning: Unable to use paged results control; "+
                              "continuing..");
                }
            }

            // Stays null when neither control was added, and setRequestControls(null) then sends
            // no request controls.
            Control[] ctxCtls = null;

            if (ctls.size() > 0) {
                ctxCtls = new Control[ctls.size()];
                // The list order is the sort control first and the paged control last, and the
                // page loop relies on that order when it replaces the last element.
                ctls.toArray(ctxCtls);
            }

            // Set the request controls.
            ctx.setRequestControls(ctxCtls);

            /*************************/
            /* Initiate StartTLS if necessary */
            /*************************/
            if (useTls) {
            	if (verbose) {
            		System.out.println(
            			EC + "Performing StartTLS extended operation");
            	}

            	// Sends the StartTLS extended request on the plain connection that the context has
            	// just opened.
            	tlsResp = (StartTlsResponse)ctx.extendedOperation(new StartTlsRequest());

            	// A null response is treated as a failed negotiation in the else branch below.
            	if (tlsResp != null) {
	                // See if host name verification needs to be disabled.
	                if (noHostNameVerification == true) {
	                    if (debug) {
	                        System.out.println(
	                           EC + "Disabling host name verification");
	                    }

	                    // The installed verifier accepts every host name, so the server
	                    // certificate is not matched against the host the tool connected to.
	                    tlsResp.setHostnameVerifier(
	                    			new LdapSearchHostNameVerifier());
	                }

	                if (verbose) {
	                    System.out.println(
	                    		EC + "Initiating TLS negotiation");
	                }

	                // Non-null only when createPiriSocketFactory ran, which for StartTLS means the
	                // properties file named the Piri factory class.
	                if (tlsSocketFactory == null) {
	                    if (debug) {
    	                    if (tlsSocketFactoryName == null) {
	        	                System.out.println(EC + "Using the default SSL socket " +
		    	                                   "factory for TLS negotiation");
    	                    }
	                        else {
                                System.out.println(EC + "Using the SSL socket factory '" +
                                                   tlsSocketFactoryName + "' for TLS negotiation");
			                }
                        }

                        // With no factory argument, negotiate uses the default SSL socket factory.
                        tlsResp.negotiate();
			        }
	                else {
	                    if (debug) {
	                        System.out.println(EC + "Using the SSL socket factory '" +
	                                           tlsSocketFactoryName + "' for TLS negotiation");
	                    }

	                    // The object built by createPiriSocketFactory must be an SSLSocketFactory
	                    // for this cast to work.
	                    tlsResp.negotiate((SSLSocketFactory)tlsSocketFactory);
		            }
    	    	}
        		else {
        			System.err.println(EC + "TLS negotiation failed");
        			// CommunicationException is a NamingException, so it is handled by the catch
        			// below, which maps it to an LDAP result code; without -YY the run goes on
        			// over the unencrypted connection.
        			if (startTlsMustSucceed) {
	           		    throw new CommunicationException(
        		   			 "StartTLS must be successful to continue");
        			}
        		}

                // Authentication type is "simple" if a bind DN exists.
              	if (verbose) {
              		System.out.print(EC + "Authentication type: ");
              	}

          		// This runs whether or not negotiation took place, and without -D the StartTLS
          		// session stays anonymous.
          		if (bindDn != null) {
                    if (verbose) {
                    	System.out.println("simple");
                    }

	                // These props changes only feed the verbose JNDI printout below, and the live
	                // context gets the same values through addToEnvironment.
	                props.setProperty("java.naming.security.authentication",
    	            				  "simple");
        	        props.setProperty("java.naming.security.principal", bindDn);
            	    if (password != null) {
                	    props.setProperty("java.naming.security.credentials",
    	            					   password);
                    }

	                if (verbose) {
    	                System.out.println(EC + "Bind DN: " + bindDn);
                    	System.out.println(EC + "JNDI properties: " + maskedProps(props));
		                System.out.println(EC + "Reinitializing LDAP context for "
    		                               + ldapUrl);
        	        }

            	    // The bind credentials are set on the same context and it binds again over
            	    // the negotiated TLS session; its request controls stay as set above.
            	    ctx.addToEnvironment("java.naming.security.authentication", "simple");
            	    ctx.addToEnvironment("java.naming.security.principal", bindDn);
            	    if (password != null) {
            	        ctx.addToEnvironment("java.naming.security.credentials", password);
            	    }
            	    // reconnect opens the connection again using the context's environment, which
            	    // now holds the bind entries; passing null means no connection controls are
            	    // sent.
            	    ctx.reconnect(null);
            	}
              	else {
              		if (verbose) {
              			System.out.println("anonymous");
              		}
              	}
            }

            /********************************************************/
            /* The LDAP context has been created successfully,  */
            /* so the LDAP connection time has been measured   */
            /********************************************************/
            ldapConnectionTime = System.currentTimeMillis() -
                                 ldapConnectionTime;
            // Set only after the context, StartTLS and any rebind have all succeeded, so any
            // earlier exception makes the report show "n/a".
            connected = true;

            SearchControls constraints = new SearchControls();
            // SUBTREE_SCOPE is used unless -s chose base or one.
            constraints.setSearchScope(scope);

            String[] attributeList = null;

            // Example: "-a cn mail" leaves attrIds as "cn mail ", which splits on whitespace into
            // {"cn", "mail"}.
            if (attrIds.length() > 0) {
                // Build an array of attributes.
                StringTokenizer st = new StringTokenizer(attrIds.toString());

                int numOfAttrs;

                // attrIds can be non-empty yet hold no tokens, for example when -a is followed by
                // an empty argument, and attributeList then stays null.
                if ((numOfAttrs = st.countTokens()) > 0) {
                    attributeList = new String[numOfAttrs];

                    int i = 0;
                    while (st.hasMoreTokens()) {
                        attributeList[i++] = (String)st.nextElement();
                    }
                }
            }

            // A null list asks for all attributes of each entry.
            constraints.setReturningAttributes(attributeList);
            constraints.setTimeLimit(srchTimeLimit);
            // Per SearchControls, a time limit of 0 waits indefinitely and a count limit of 0 sets
            // no limit; the time limit is in milliseconds, so "-l 10" becomes 10000.
            constraints.setCountLimit(srchSizeLimit);

            if (verbose) {
                System.out.println("\n" + EC + "Search time/size limits: " +
                                   srchTimeLimit + "/" + srchSizeLimit);
                System.out.println(EC + "Search base: " + base);
                System.out.println(EC + "Searching for " + searchFilter);

                // Reads back the controls the context will actually send, so a control that failed
                // to build above does not appear.
                Control[] ctxReqCtls = ctx.getRequestControls();
                if (ctxReqCtls != null) {
                	System.out.print(EC + "Request controls: ");

					// n is the last index, so a comma is printed after every control ID except the
					// last.
					int n = ctxReqCtls.length - 1;
					
					for (int i = 0; i <= n; i++) {
                    	System.out.print(
                    		ctxReqCtls[i].getID());
                    	if (i != n)
                        	System.out.print(", ");
                	}

					System.out.println();
                }

                System.out.println();
            }

            // Set up the formatter.
            Map<String, Object> formatParms = new Hashtable<String, Object>();

            formatParms.put("com.ibm.piri.util.ldap.formatter.charset", "UTF-8");
            formatParms.put("com.ibm.piri.util.ldap.formatter.search.base", base);
            // The flags always include BASE64_RFC2849, and -x adds HEXADECIMAL_OUTPUT to it with a
            // bitwise OR.
            formatParms.put("com.ibm.piri.util.ldap.formatter.flags",
                             new Integer(hexDisplay ? NamingObjectFormatter.BASE64_RFC2849 | NamingObjectFormatter.HEXADECIMAL_OUTPUT : NamingObjectFormatter.BASE64_RFC2849));

            // format is 0 by default, 2 for "-r dsml" or "-r xml" and 4 for "-r json"; the factory
            // decides what each value produces.
            NamingObjectFormatter output =
                NamingObjectFormatterFactory.getFormatter(format,
                                                          formatParms);

            NamingEnumeration<SearchResult> results;

            // cookie is not reset between pages, and its last value decides whether the loop runs
            // again; flag records whether an entry has already been printed.
            byte[] cookie = null;
            boolean flag = false;

            /*********************************************************/
            /* Starts the time to measure the actual LDAP search */
            /* time needed to retrieve the result.                   */
            /*********************************************************/
            actualLdapSearchTime = System.currentTimeMillis();

            // Each pass issues the same search with whatever request controls are on the context
            // at that point, which changes from the second page onward.
            do {
                // Performs the search
                results = ctx.search(base, searchFilter, constraints);

                // Process results
                while ((results != null) && (results.hasMore()))
                    {
					// A blank line separates consecutive entries across all pages, with none
					// before the first entry.
					if (flag) {
                        System.out.println();
						}
					else {
                        flag = true;
						}

                    // numOfResults counts only entries that were formatted and printed, so an
                    // exception partway through leaves the count of entries already shown.
                    System.out.println(output.format(results.next()));
                    numOfResults++;
                    }

                // Examine the paged results control response
                Control[] controls = ctx.getResponseControls();

                // Response controls come from the last search call; only a
                // PagedResultsResponseControl updates the cookie.
                if (controls != null) {
                    for (int i = 0; i < controls.length; i++) {
                        if (controls[i] instanceof PagedResultsResponseControl) {
                            PagedResultsResponseControl prrc =
                                (PagedResultsResponseControl)controls[i];
                            // Per JNDI, getCookie returns null once the server has no more
                            // entries, and that ends the do-while loop.
                            cookie = prrc.getCookie();
                        }
                    }
                }

                // Re-activate paged results; the paged control is the last one, and the sort
                // control (if any) is sent again on every page
                if (cookie != null) {
                    // Example: with "-o cn -q 100" the list is [sort, paged], so index 1 gets a
                    // new paged control carrying the cookie and the sort control is sent again
                    // unchanged.
                    ctls.set(ctls.size() - 1, new PagedResultsControl(pageSize, cookie,
                                                pageCtlCriticality));
                    // setRequestControls replaces the whole set of controls, which is why the full
                    // list is passed each time.
                    ctx.setRequestControls(ctls.toArray(new Control[0]));
                }
            } while (cookie != null);

            /*******************************************************************/
            /* The search attempt is over; the actual LDAP search time */
            /* has been measured accordingly.                          */
            /*******************************************************************/
            actualLdapSearchTime = System.currentTimeMillis() - actualLdapSearchTime;
            // Set only when every page has been read, so the actual search time is reported only
            // in that case.
            searched = true;
            }
        catch (IOException ioe) {
            // I/O failures include a failed StartTLS negotiation and a failure to build a control
            // after the StartTLS exchange; the trace goes to standard error.
            ioe.printStackTrace();

            // Set I/O error return code
            returnCode = RETURN_CODE_IO_ERROR;
            }
        catch (NamingException ne) {
            // Any JNDI failure ends up here, including the CommunicationException thrown by -YY
            // when StartTLS does not succeed.
            ne.printStackTrace();

            /***********************************************/
            /* Set return code based on LDAP V3 error code */
            /***********************************************/
            String ldapRc = GenericLdapUtils.LDAP_V3_RETURN_CODE.get(
            										ne.getClass().getName());
                                                 
            // The lookup key is the concrete exception class name, so a subclass that has no entry
            // of its own in the map gets 80, not its parent's code.
            if (ldapRc != null) {
	            try {
	                // Parsed as base 10 because the map holds the result codes as strings.
	                returnCode = Integer.parseInt(ldapRc, 10);
	            }
	            catch (NumberFormatException nfe) {
	                // Fall back to the LDAP "other" result code because the
	                // given string cannot be converted to an int value
	                returnCode = 80;
	            }
            }
            else {
                // Fall back to the LDAP "other" result code because the
                // LDAP V3 return code cannot be found
                returnCode = 80;
            }
            }
        finally
            {
            /********************************************************************/
            /* Update the LDAP search time stop the time to measure the search */
            /* (either successful or not).                                     */
            /********************************************************************/
            ldapSearchTime = System.currentTimeMillis() - ldapSearchTime;

            // Printed even after a failure, so the count reflects the entries shown before the
            // error; 1 gives "1 entry returned" and 0 gives "0 entries returned".
            if (verbose) {
                System.out.println();
                System.out.print(EC + numOfResults + " entr");
                System.out.print((numOfResults == 1) ? "y" : "ies");
                System.out.println(" returned");
                }
            }

        /*******************************************/
        /* Closes the TLS session, if necessary */
        /*******************************************/
        if (tlsResp != null) {
        	if (verbose) {
                System.out.println();
                System.out.println(EC + "Closing TLS session");
        	}
        	try {
        		// The TLS layer is closed before the context so the session ends before the
        		// connection itself is closed; any IOException here is ignored because the return
        		// code is already decided.
        		tlsResp.close();
        	}
        	catch (IOException ioe) {
        	}

        	// Cleared once closed so it is not closed a second time.
        	tlsResp = null;
        }

        // Closes the connection (context), if necessary
        if (ctx != null) {
            try {
            	if (verbose) {
	                System.out.println();
                	System.out.println(EC + "Closing LDAP connection");
				}
                // Failures while closing are ignored so they cannot change the return code set by
                // the search.
                ctx.close();
            }
            catch (NamingException ne) {
            	// Ignore
            }
        }

        /******************************************/
        /* Stops the timer to measure the total */
        /* search time (LDAP search time)   */
        /******************************************/
        totalSearchTime = System.currentTimeMillis() - totalSearchTime;

        // ldapSearchTime covers connection plus search, while the two indented lines split it into
        // its parts and show "n/a" for any part that did not finish.
        if (verbose) {
        	System.out.println();
            System.out.println(EC + "Return code: " + returnCode);
            System.out.println();
            System.out.println(EC + "Overall Search Time    : " +
                               totalSearchTime + " ms");
            System.out.println(EC + "Total LDAP Search Time : " +
                               ldapSearchTime + " ms");
            System.out.println(EC + "  LDAP Connection Time : " +
                               (connected
                                ? String.valueOf(ldapConnectionTime) + " ms"
                                : "n/a"));
            System.out.println(EC + "  LDAP Search Time     : " +
                               (searched
                                ? String.valueOf(actualLdapSearchTime) + " ms"
                                : "n/a"));
        }
        // Ends the JVM with the code set above, so the calling shell receives it as the exit
        // status.
        System.exit(returnCode);
    }

    /* Returns a copy of the properties with passwords hidden, for display */
    private static Properties maskedProps(Properties props) {
        // Works on a clone so the masking never touches the props that main uses or shows later.
        Properties shown = (Properties)props.clone();
        // Only these three keys are masked, and the bind DN, store file names and all other
        // entries are printed as they are.
        String[] secretKeys = {"java.naming.security.credentials",
                               TRUST_STORE_PASSWORD, KEY_STORE_PASSWORD};
        for (String key : secretKeys) {
            if (shown.containsKey(key)) {
                // Only keys that are present are replaced, so an absent password still does not
                // appear in the output.
                shown.setProperty(key, "********");
            }
        }
        return shown;
    }

    /**
     * Builds tlsSocketFactory from the trust and key store entries in props and exits the program
     * with the program-error code if it cannot. Each store is built only when both its file and
     * password keys are present, and either may end up null.
     */
    private static void createPiriSocketFactory(Properties props) {
        try {
            KeyStoreFile ts = null;

            /**************************************/
            /* A trust store has been specified */
            /**************************************/
            if (props.containsKey(TRUST_STORE_FILE) &&
                props.containsKey(TRUST_STORE_PASSWORD)) {
                // Type and provider are optional, so getProperty returns null for them when the
                // properties file leaves them out.
                ts = new KeyStoreFile(props.getProperty(TRUST_STORE_FILE),
                                      props.getProperty(TRUST_STORE_PASSWORD),
                                      props.getProperty(TRUST_STORE_TYPE),
                                      props.getProperty(TRUST_STORE_PROVIDER));
            }

            KeyStoreFile ks = null;

            /*************************************/
            /* A key store has been specified */
            /*************************************/
            if (props.containsKey(KEY_STORE_FILE) &&
                props.containsKey(KEY_STORE_PASSWORD)) {
                ks = new KeyStoreFile(props.getProperty(KEY_STORE_FILE),
                                      props.getProperty(KEY_STORE_PASSWORD),
                                      props.getProperty(KEY_STORE_TYPE),
                                      props.getProperty(KEY_STORE_PROVIDER));
            }

            // The whole props object is passed along with the two stores, so any entry in the
            // properties file is visible to the factory.
            tlsSocketFactory =
              PiriSSLSocketFactory.getDefault(ts, ks, props);
            // A null factory ends the program here, so the caller never proceeds without a
            // factory.
            if (tlsSocketFactory == null) {
               	System.exit(RETURN_CODE_PROGRAM_ERROR);
               	}
            if (debug) {
				System.out.println();
                }
             }
        catch (KeyUtilsException kue) {
            // Store loading errors are printed with their stack trace before the exit.
            kue.printStackTrace();
            System.exit(RETURN_CODE_PROGRAM_ERROR);
            }
	}

    /**
     * Fills the static option fields from args in a single pass, exits at once for "?", -V, an
     * invalid -s value or -Z combined with -Y/-YY, and ends the program with usage when -h, -f or
     * -b is missing. Options that take a value consume the next argument, and when that argument
     * is missing the option is ignored.
     */
    private static void checkOptions(String[] args) {
        // A null array returns at once, before the mandatory-option checks at the end.
        if (args == null)
            return;

        // True only right after -a; it lets later arguments that match no option be collected as
        // attribute names until the next option clears it.
        boolean attrFlag = false;

        for (int i = 0; i < args.length; i++) {
			// "?" and -V exit with 0 when they are reached, so arguments after them are never
			// parsed.
			if (args[i].equals("?")) {
				printUsage();
				System.exit(0);
				}			
            else if (args[i].equals("-V")) {
                printVersion();
                System.exit(0);
                }
            else if (args[i].equals("-h")) {
                // This is the pattern for every valued option: advance i past the flag, and read
                // the value only if one remains.
                i++;

                if (i < args.length) {
                    ldapHost = args[i];
                    attrFlag = false;
                    }
                }
            else if (args[i].equals("-i")) {
                i++;

                if (i < args.length) {
                    propsFileName = args[i];
                    attrFlag = false;
                    }
                }
            else if (args[i].equals("-p")) {
                i++;

                if (i < args.length) {
                    ldapPort = args[i];
                    attrFlag = false;
                    }
                }
            else if (args[i].equals("-s")) {
                i++;

                if (i < args.length) {
                    String s = args[i];

                    // Scope names are matched without regard to case; any other word prints a
                    // message and exits with the invalid-parameter code.
                    if (s.equalsIgnoreCase("base")) {
                        scope = SearchControls.OBJECT_SCOPE;
                        }
                    else if (s.equalsIgnoreCase("one")) {
                            scope = SearchControls.ONELEVEL_SCOPE;
                            }
                    else if (s.equalsIgnoreCase("sub")) {
                            scope = SearchControls.SUBTREE_SCOPE;
                            }
                    else {
						// The message is printed without a line break before the exit.
						System.err.print("Invalid scope: " + s);
                        System.exit(RETURN_CODE_PARM_INVALID);
                        }

                    attrFlag = false;
                    }
                }
            else if (args[i].equals("-o")) {
                i++;

                if (i < args.length) {
                    sortAttrId = args[i];
                    attrFlag = false;
                    }
                }
            else if (args[i].equals("-q")) {
                i++;

                if (i < args.length) {
                    // A page size of 0 or less leaves paging off, because main adds the paged
                    // control only when pageSize > 0.
                    pageSize = GenericUtils.string2Integer(args[i], 0);
                    attrFlag = false;
                    }
                }
            else if (args[i].equals("-9")) {
                i++;

                if (i < args.length) {
                    // "s" clears the sort control criticality, "p" clears the paged control
                    // criticality, and any other letter changes nothing.
                    if (args[i].equalsIgnoreCase("s")) {
                        sortCtlCriticality = false;
                    }
                    else {
                        if (args[i].equalsIgnoreCase("p")) {
                            pageCtlCriticality = false;
                        }
                    }

                    attrFlag = false;
                }
            }
            else if (args[i].equals("-D")) {
                i++;

                if (i < args.length) {
                    bindDn = args[i];
                    attrFlag = false;
                    }
                }
            else if (args[i].equals("-w")) {
                i++;

                if (i < args.length) {
                    password = args[i];
                    attrFlag = false;
                    }
                }
            else if (args[i].equals("-b")) {
                i++;

                if (i < args.length) {
                    // The base is trimmed, so surrounding spaces in a quoted argument do not reach
                    // the search.
                    base = (args[i]).trim();
                    attrFlag = false;
                    }
                }
            else if (args[i].equals("-f")) {
                i++;

                if (i < args.length) {
                    searchFilter = args[i];
                    attrFlag = false;
                    }
                }
            else if (args[i].equals("-r")) {
                i++;

                if (i < args.length) {
                    // An unknown format name leaves format at its previous value, which is 0
                    // unless an earlier -r set it.
                    if (args[i].equalsIgnoreCase("dsml") ||
                        args[i].equalsIgnoreCase("xml")) {
                        format = 2;
                        }
                    else if (args[i].equalsIgnoreCase("json")) {
                        format = 4;
                    }

                    attrFlag = false;
                    }
                }
            else if (args[i].equals("-z")) {
                i++;

                if (i < args.length) {
                    srchSizeLimit = GenericUtils.string2Integer(args[i], 0);

                    // Negative sizes become 0, which the search treats as no size limit.
                    if (srchSizeLimit < 0) {
                        srchSizeLimit = 0;
                        }

                    attrFlag = false;
                    }
                }
            else if (args[i].equals("-l")) {
                i++;

                if (i < args.length) {
                    // The value is given in seconds and stored in milliseconds, so "-l 30" gives
                    // 30000; a negative result falls back to 5000.
                    srchTimeLimit =
                        GenericUtils.string2Integer(args[i], 5) * 1000;

                    if (srchTimeLimit < 0) {
                        srchTimeLimit = DEFAULT_SEARCH_TIMELIMIT;
                        }

                    attrFlag = false;
                    }
                }
            else if (args[i].equals("-0")) {
                i++;

                if (i < args.length) {
                    // The value is given in seconds, so "-0 4" gives 4000 ms; a negative result
                    // falls back to 2000.
                    connTimeLimit =
                        GenericUtils.string2Integer(args[i], 2) * 1000;

                    if (connTimeLimit < 0) {
                        connTimeLimit = DEFAULT_CONNECTION_TIMEOUT;
                        }

                    attrFlag = false;
                    }
                }
            else if (args[i].equals("-a")) {
                // attrFlag is not cleared here, so "-a cn sn" collects both names.
                attrFlag = true;
                }
            else if (args[i].equals("-x")) {
                hexDisplay = true;
                attrFlag = false;
                }
            else if (args[i].equals("-Z")) {
                // -Z and -Y/-YY can each be given, but the check after the loop rejects the
                // combination.
                useSsl = true;
                attrFlag = false;
                }
            else if (args[i].equals("-Y")) {
                useTls = true;
                attrFlag = false;
                }
            else if (args[i].equals("-YY")) {
                // -YY also sets useTls, so it implies -Y and adds a hard failure when negotiation
                // does not succeed.
                useTls = true;
                startTlsMustSucceed = true;
                attrFlag = false;
            	}
            else if (args[i].equals("-g")) {
                // Only the StartTLS path in main reads this flag.
                noHostNameVerification = true;
                attrFlag = false;
                }
            else if (args[i].equals("-v")) {
                verbose = true;
                attrFlag = false;
                }
            else if (args[i].equals("-d")) {
                debug = true;
				// -d always turns on debug, which also enables the host name and socket factory
				// messages in main; the level word picks which traces are turned on.
				if ((i + 1) < args.length) {
					String debugOp = args[i+1];
					i++;
					if (debugOp.equalsIgnoreCase("all")) {
						debugLdap = true;
						debugTls = true;
						}
					else if (debugOp.equalsIgnoreCase("ldap")) {
						debugLdap = true;
						}
					else if (debugOp.equalsIgnoreCase("tls")) {
						debugTls = true;
						}
					}
                attrFlag = false;
                }
            else if (args[i].equals("-u")) {
                i++;

                if (i < args.length) {
                    // Used only when "-d tls" or "-d all" is also given.
                    tlsDebugString = args[i];
                    attrFlag = false;
                    }
            	}
            else if (attrFlag == true) {
                // A trailing space is appended after each name so that the StringTokenizer in main
                // can split them later.
                attrIds.append(args[i]).append(' ');
                }
            }

        if (verbose) {
            System.out.println("# Search: Version " + VERSION + "\n");
            }

        // Check to see if any of the mandatory parameters are missing
        if ((ldapHost == null) ||
            (searchFilter == null) ||
            (base == null)) {
            // Usage is printed to standard error before exiting with the missing-parameter code.
            printUsage();
            System.exit(RETURN_CODE_PARM_MISSING);
            }

        // Both modes at once are refused, because main sets up SSL and StartTLS in different ways.
        if (useSsl && useTls) {
            System.err.println(EC + "Specify -Z or -Y/-YY, not both.");
            System.exit(RETURN_CODE_PARM_INVALID);
            }

        return;
        }

    private static void printVersion() {
        System.err.println();
        // CLASS_NAME is the fully qualified class name, so the output matches the name used to run
        // the tool.
        System.err.print(CLASS_NAME);
        System.err.print(" Version ");
        System.err.print(VERSION);
        System.err.println();
        }

    private static void printUsage() {
        // The usage text is assembled from several print calls and ends with a single println.
        System.err.print("Usage: java ");
        System.err.print(CLASS_NAME);
        System.err.print(" [?] [-V] ");
        System.err.print("[-v] [-d [all|ldap|tls]] [-u TLS_DEBUG_STRING] ");
        System.err.print("[-Z|-Y|-YY] [-g] -h SERVER [-p PORT] [-D ");
        System.err.print("BINDDN] [-w PASSWORD] -f FILTER -b BASE -s base|");
        System.err.print("one|sub] [-0 CONNTIMEOUT] [-l SEARCHTIME] [-a ");
        System.err.print("ATTRIBUTES] [-o ATTRID] [-q PAGESIZE] [-9 s|p] ");
        System.err.println("[-z SIZE] [-i PROPSFILE] [-r FORMAT] [-x] ");
        }

	/*******************************************************/
	/* Host name verifier used for StartTLS when host name */
	/* verification is disabled (-g option).               */
	/*******************************************************/
	static final class LdapSearchHostNameVerifier implements HostnameVerifier {
	    // This handler will always return true.
		public boolean verify(String hostname, SSLSession session)
	        {
			// Every host name is accepted, whatever the certificate says; main installs this
			// verifier only for StartTLS when -g is given.
			return true;
   	    	}
		}

    /****************/
    /* Class fields */
    /****************/
    private static final String CLASS_NAME = Search.class.getName();
    protected static final String VERSION  = "2.7.5.0";

    // Prefix of console messages
    private static final String EC = "# Search: ";

    // Default LDAP port
    private static final String DEFAULT_PORT = "389";

    // Default port when using LDAP over SSL
    private static final String DEFAULT_SECURE_PORT = "636";

    // Properties associated with the key store use by
    // this client to authenticate the identity of the LDAP server
    private static final String TRUST_STORE_FILE =
        "com.ibm.piri.tool.ldap.search.trust.store.file";
    /**
     * These trust store keys are read from the properties file by createPiriSocketFactory, and the
     * password key is also masked by maskedProps.
     */
    private static final String TRUST_STORE_PASSWORD =
        "com.ibm.piri.tool.ldap.search.trust.store.password";
    private static final String TRUST_STORE_TYPE =
        "com.ibm.piri.tool.ldap.search.trust.store.type";
    private static final String TRUST_STORE_PROVIDER =
        "com.ibm.piri.tool.ldap.search.trust.store.provider";

    // Properties associate with the key store to use by
    // this client to provide its identity
    // back to the LDAP server
    private static final String KEY_STORE_FILE =
        "com.ibm.piri.tool.ldapsearch.key.store.file";
    /**
     * The key store keys are used by createPiriSocketFactory in the same way as the trust store
     * keys, and KEY_STORE_PASSWORD is likewise masked.
     */
    private static final String KEY_STORE_PASSWORD =
        "com.ibm.piri.tool.ldapsearch.key.store.password";
    private static final String KEY_STORE_TYPE =
        "com.ibm.piri.tool.ldapsearch.key.store.type";
    private static final String KEY_STORE_PROVIDER =
        "com.ibm.piri.tool.ldapsearch.key.store.provider";

    // Possible return codes returned by the program.
    private static final int RETURN_CODE_SUCCESS       = 0;      // Normal
    /**
     * The error codes are negative, while LDAP result codes from the NamingException path, such as
     * the fallback 80, are positive.
     */
    private static final int RETURN_CODE_PARM_MISSING  = -1;      // Missing parameter
    private static final int RETURN_CODE_PARM_INVALID  = -2;      // Invalid parameter
    private static final int RETURN_CODE_PROGRAM_ERROR = -3;     // Program error
    private static final int RETURN_CODE_IO_ERROR      = -4;     // I/O error

    // Default connection timeout 
    private static int DEFAULT_CONNECTION_TIMEOUT = 2000;

    // Default search timeout
    private static int DEFAULT_SEARCH_TIMELIMIT = 5000;

    // Variables associated with creating an ldap.search object.
    private static String ldapHost = null;
    /**
     * Kept as text and placed into the URL as given, and null selects 389 or 636 depending on -Z.
     */
    private static String ldapPort = null;
    private static String base = null;
    private static String searchFilter = null;
    private static String propsFileName = null;
    private static String sortAttrId = null;
    private static boolean sortCtlCriticality = true;
    /**
     * 0 means no paged results control is sent.
     */
    private static int pageSize = 0;
    /**
     * Affects only the follow-up page requests.
     */
    private static boolean pageCtlCriticality = true;

    // Variables associated with connecting to the LDAP server.
    private static StringBuilder attrIds = new StringBuilder();
    private static String bindDn = null;
    private static String password = null;
    /**
     * Holds one of the SearchControls scope constants, set from -s.
     */
    private static int scope = SearchControls.SUBTREE_SCOPE;
    /**
     * Both time limits are in milliseconds, and the options convert from seconds.
     */
    private static int connTimeLimit = DEFAULT_CONNECTION_TIMEOUT;
    private static int srchTimeLimit = DEFAULT_SEARCH_TIMELIMIT;
    /**
     * 0 means no size limit.
     */
    private static int srchSizeLimit = 0;
    /**
     * The value passed to NamingObjectFormatterFactory: 0 by default, 2 for dsml/xml and 4 for
     * json.
     */
    private static int format = 0;

    /*****************************************************/
    /* Used to measure the total time of the search */
    /* in milliseconds                                  */
    /*****************************************************/
    private static long totalSearchTime = 0;

    /*****************************************************/
    /* Used to measure the LDAP search time           */
    /* in milliseconds (including LDAP connection time */
    /*****************************************************/
    private static long ldapSearchTime = 0;

    /*****************************************************/
    /* Used only to measure the actual LDAP search time */
    /* (without LDAP connection time)                */
    /*****************************************************/
    private static long actualLdapSearchTime = 0;

    /*********************************************************/
    /* Used to measure the time needed to establish an LDAP */
    /* connection in milliseconds                        */
    /*********************************************************/
    private static long ldapConnectionTime = 0;

    private static boolean hexDisplay = false;
    private static boolean verbose = false;
    private static boolean debug = false;
    private static boolean debugLdap = false;
    private static boolean debugTls = false;
    /**
     * Used for javax.net.debug only when TLS tracing is on, and -u replaces it.
     */
    private static String tlsDebugString = "ssl,record,defaultctx,sslctx,keygen,session,handshake";
    private static boolean useSsl = false;
    private static boolean useTls = false;
    private static boolean startTlsMustSucceed = false;
    private static boolean noHostNameVerification = false;
    /**
     * Set only by createPiriSocketFactory, and a non-null value makes StartTLS negotiate with this
     * factory.
     */
    private static SocketFactory tlsSocketFactory = null;
    /**
     * Read from the properties file in main, replaced by the JSSE default class name for -Z when
     * that entry is empty, and also printed in the debug messages.
     */
    private static String tlsSocketFactoryName = null;
	}
