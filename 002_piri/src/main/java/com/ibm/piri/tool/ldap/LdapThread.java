package com.ibm.piri.tool.ldap;

import com.ibm.piri.util.GenericUtils;
import com.ibm.piri.util.ldap.InvalidLdapUrlExtensionException;
import com.ibm.piri.util.ldap.LdapUrl;
import com.ibm.piri.util.ldap.LdapUrlExtension;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;
import javax.naming.ldap.SortControl;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * This is an implementation of a ldap retrieval thread for the load 
 * generator.
 */
class LdapThread extends Thread
{
  //accessible objects
  private boolean connected      = false;
  private boolean completed      = false;
  private boolean authenticated  = false;
  private boolean retryAllowed   = false;
  private Exception exception    = null;
  private String ldapUri         = null;
  /**
   * Set when the object is built, not when the thread starts, so getElapsedTime includes time
   * spent waiting to run.
   */
  private long elapsedTime       = System.currentTimeMillis();
  private long actualTime          = 0L;
  private long numberOfEntries   = 0L;
    
  /**
   * Constructor.
   */
  public LdapThread(String ldapUri, PrintStream outputSource)
  {	
    super();
    // Daemon, so a search still running does not keep the JVM alive at exit.
    setDaemon(true);
    this.ldapUri = ldapUri;
  }
    
  /**
   * Performs a single ldap search against the ldap server
   */
  public void run()
  {
    LdapContext ctx = null;
    NamingEnumeration<SearchResult> results = null;
    LdapUrl ldapUrl = null;
    Properties props = null;
        
    //Time it
    actualTime = System.currentTimeMillis();

    try 
    {
      //Build the ldap url object
      ldapUrl = new LdapUrl(this.ldapUri);
        
      //The following ldapUrl extensions are used by the load generator.
      //1. bindname.  Either critical, non critical or not present
      //2. bindpassword. Either critical, non critical or not present

      //The bind name is only taken from the url when loadType==1
      String bindName = null;
      String bindPassword = null;
        
      //**** bindname ****
      if( LoadGenerator.parms.getLoadType() == LoadGenerator.SEARCH_LOAD ) {
        //Handle the bindname extension.  Optional
        if( ldapUrl.containsExtension("bindname") ) {
		  LdapUrlExtension bndExt = ldapUrl.getExtension("bindname");
          bindName = bndExt.getExtensionValue();
          if( bndExt.isCritical() && bindName==null ) {
            throw new InvalidLdapUrlExtensionException("No bindname value specified when bindname extension is critical");
          }
        }
      }
        
      //**** bindpassword *****
      if( ldapUrl.containsExtension("bindpassword") ) {
        bindPassword = ldapUrl.getExtension("bindpassword").getExtensionValue();
      }

      // Authentication load needs a password for the second bind below; failing here avoids a
      // search whose result could not be used.
      if( LoadGenerator.parms.getLoadType() == LoadGenerator.AUTHENTICATION_LOAD && bindPassword==null ) {
        throw new InvalidLdapUrlExtensionException("Null bind password when generating authentication load");
      }
      
      //**** Environment properties *****
      props = new Properties();
      //Add all the user supplied properties (if any)
      props.putAll(LoadGenerator.parms.getJndiParameters());

      //Workout the ldap path
      StringBuilder ldapHost = new StringBuilder();
      boolean isSslConnection = false;
      // A host set in the parameters overrides the URL's scheme, host and port, and its SSL flag
      // replaces the "ldaps" test.
      if( LoadGenerator.parms.getLdapHost()==null ) {
        String ldapScheme = ldapUrl.getScheme();
        ldapHost.append(ldapScheme);
        ldapHost.append("://");
        ldapHost.append(ldapUrl.getHost());
        if( ldapUrl.getPort() > -1) {
          ldapHost.append(":");
          ldapHost.append(ldapUrl.getPort());
        }
        isSslConnection = ldapScheme.equalsIgnoreCase("ldaps");
      }else {
        ldapHost.append(LoadGenerator.parms.getLdapHost());
        isSslConnection = LoadGenerator.parms.isSslConnection();
      }
      props.setProperty(Context.PROVIDER_URL, ldapHost.toString());
      //Setup SSL properties if necessary
      if( isSslConnection ) {
        props.setProperty(Context.SECURITY_PROTOCOL, "tls");
        props.setProperty("java.naming.ldap.factory.socket", "javax.net.ssl.SSLSocketFactory");
      }

      //Bindname and password
      if( bindName!=null && !bindName.equals("") ) {
        props.setProperty(Context.SECURITY_AUTHENTICATION, "simple");
        props.setProperty(Context.SECURITY_PRINCIPAL, bindName);
        if( bindPassword!=null ) {
          props.setProperty(Context.SECURITY_CREDENTIALS, bindPassword);
        }
      }
        
      //**** Search controls ****
      SearchControls srchCtls = new SearchControls();
      srchCtls.setSearchScope(ldapUrl.getScope());
      if( LoadGenerator.parms.getLoadType()==LoadGenerator.SEARCH_LOAD ) {
        //load type==1 then do a normal search and request all the specified attributes 
        //defaults to "all" attributes
        String[] attrs = null;
        if( ldapUrl.hasAttributes() ) {
          attrs = new String[ldapUrl.countAttributes()];
          ldapUrl.attributesToArray(attrs);
        }
        srchCtls.setReturningAttributes(attrs);
      }else {
        //loadType==2, then we specifically want a minimal search, but needs to be an entry that is returned 
        //to leverage bind authentication.  Defaults to "1.1"
        srchCtls.setReturningAttributes(new String[] { "1.1" });
      }
        
      //Handle controls
      List<Control> ctls = new ArrayList<Control>();
      //**** Server-sided sort control *****
      if( ldapUrl.containsExtension("1.2.840.113556.1.4.473") ) {
		LdapUrlExtension lue = ldapUrl.getExtension("1.2.840.113556.1.4.473");
		String sortAttrId = lue.getExtensionValue();
        boolean sortCtlCriticality = lue.isCritical();
        if( sortCtlCriticality && (sortAttrId==null || sortAttrId.equals("")) ) {
          throw new InvalidLdapUrlExtensionException("No sort attribute specified");
        }
        try {
          ctls.add(new SortControl(new String[] { sortAttrId }, sortCtlCriticality));
        }catch(IOException ioe) {
          // A non-critical control that cannot be encoded is silently dropped and the search goes
          // ahead without it.
          if( sortCtlCriticality ) {
            throw new InvalidLdapUrlExtensionException("Unable to create critical server-sider sort control");
          }
        }
      }
        
      //**** Paged results control *****
      int pageSize = 0;
      boolean pageCtlCriticality = false;
      if( ldapUrl.containsExtension("1.2.840.113556.1.4.319") ) {
		LdapUrlExtension lue = ldapUrl.getExtension("1.2.840.113556.1.4.319");
		// An absent or non-numeric value gives 0, which is rejected only when the control is
		// critical.
		pageSize = GenericUtils.string2Integer(lue.getExtensionValue(), 0);
        pageCtlCriticality = lue.isCritical();
        if( pageCtlCriticality && pageSize <= 0 ) {
          throw new InvalidLdapUrlExtensionException("Invalid page size specified");
		}
        try {
          ctls.add(new PagedResultsControl(pageSize, true));
        }catch(IOException ioe) {
          if( pageCtlCriticality ) {
            throw new InvalidLdapUrlExtensionException("Unable to create critical paged results control");
          }
        }
      }
        
      //Finally  realise the controls
      Control[] ctxCtls = null;
      // Null rather than an empty array when there are no controls.
      if( ctls.size()>0 ) {
		ctxCtls = new Control[ctls.size()];
        ctls.toArray(ctxCtls);
      }
        
      //Open the LDAP context
      ctx = new InitialLdapContext(props, null);
      // Selectively set the request controls (if needed)
	  ctx.setRequestControls(ctxCtls);

      //Got this far, so OK
      connected = true;
        
      //In all cases, we use the search context
      byte[] cookie = null;
      SearchResult sr = null;
      // Repeats the search while the server returns a paging cookie; without the paged control no
      // cookie comes back and the loop runs once.
      while( true ) {        	  
        //Perform the search
        results = ctx.search(ldapUrl.getDn(), ldapUrl.getFilter(), srchCtls);
        while( results!=null && results.hasMore() ) {
          //We are only really interested in the bind name when doing authentication
          sr = results.next();
          numberOfEntries++;
        }
          
        // Examine the paged results control response
        Control[] controls = ctx.getResponseControls();
        if (controls != null) {
            for (int i = 0; i < controls.length; i++) {
                if (controls[i] instanceof PagedResultsResponseControl) {
                    PagedResultsResponseControl prrc = (PagedResultsResponseControl) controls[i];
                    cookie = prrc.getCookie();
                }
            }
        }
        
        //Setup for the next pass (if necessary)
        if( cookie==null ) {
          break;
		}else {
		  // The paged control is the last one; the sort control (if any) is sent on every page
		  ctls.set(ctls.size() - 1, new PagedResultsControl(pageSize, cookie, pageCtlCriticality));
		  ctx.setRequestControls(ctls.toArray(new Control[0]));
		}
      }
        
      //Authentication load
      if( LoadGenerator.parms.getLoadType()==LoadGenerator.AUTHENTICATION_LOAD ) {
        //Because we are doing and authentication load,
        //  * only one entry must have been returned
        //  * sr must not be null
        if( sr==null ) {
          throw new NamingException("Unable to retrieve search result for " + ldapUrl.getFilter());
        }else if( numberOfEntries!=1 ) {
          throw new NamingException("Multiple entries found in search result for " + ldapUrl.getFilter());
        }else {
          // Search result names are relative to the base, so the base DN is appended to form
          // the bind DN, e.g. "cn=a" under "o=x" gives "cn=a,o=x"; an empty name is the base itself.
          bindName = sr.getName();
          //only this namespace relative name
          if( bindName.equals("") ) {
            bindName = ldapUrl.getDn();
          }else if( !ldapUrl.getDn().equals("") ) {
            bindName += "," + ldapUrl.getDn();
          }

          //bind as the found entry, without request controls
          props.setProperty(Context.SECURITY_AUTHENTICATION, "simple");
          props.setProperty(Context.SECURITY_PRINCIPAL, bindName);
          props.setProperty(Context.SECURITY_CREDENTIALS, bindPassword);
          // The second context is opened from the same properties with the found entry's
          // credentials and no request controls.
          props.setProperty(Context.PROVIDER_URL, ldapHost.toString());
          // The search context is closed before the second one takes its place.
          ctx.close();
                
          // When invalid credentials are ignored, a failed bind only leaves authenticated false
          // instead of recording an error.
          if( LoadGenerator.parms.ignoreInvalidCredentials() ) {
            try {
              //Open the LDAP context
              ctx = new InitialLdapContext(props, null);
              //made it
              authenticated = true;
            }catch(AuthenticationException ae) {
            }
          }else {
            //Open the LDAP context
            ctx = new InitialLdapContext(props, null);
            //made it, no sweat
            authenticated = true;
          }
        }
      }
    }catch(Exception e) {
      // Set under the getters' lock, so a caller that sees the error also sees whether it may retry.
      synchronized( this ) {
        exception = e;
        // Only communication failures mark the request as retryable.
        retryAllowed = ( e instanceof CommunicationException );
      }
    }finally {
	  if( results!=null ) {
        try {
          results.close();
        }catch(NamingException ne) {
        }
        results = null;
	  }

      if( ctx!=null ) {
        try {
          ctx.close();
		}catch(NamingException ne) {}
        ctx = null;
	  }

      if( ldapUrl!=null ) {
        ldapUrl.dispose();
        ldapUrl = null;
      }

      if( props!=null ) {
        props.clear();
        props = null;
      }
    }        

    // Set after cleanup, so a caller seeing completed knows the context and results are already
    // closed; both are set under the getters' lock, so such a caller also sees every value above.
    synchronized( this ) {
      completed = true;
      // Reuses the start timestamp field, so the value is a duration only once completed is true.
      actualTime = System.currentTimeMillis() - actualTime;
    }
  }
    
  /*******************************************************************************
   * Returns <code>true</code> if the connection to the ldap server was made, 
   * otherwise <code>false</code> is returned.
   *  
   * @return <code>true</code> if the connection to the ldap server was made, 
   * otherwise <code>false</code> is returned.
   ******************************************************************************/
  synchronized public boolean isConnected() {
    return connected;
  }
    
  /*******************************************************************************
   * Returns <code>true</code> if the ldap search has completed, otherwise 
   * <code>false</code> is returned.
   *  
   * @return <code>true</code> if the ldap search has completed, otherwise 
   * <code>false</code> is returned.
   ******************************************************************************/
  synchronized public boolean isCompleted() {
    return completed;
  }

  /*******************************************************************************
   * Returns <code>true</code> if the ldap search can be retried, otherwise 
   * <code>false</code> is returned.
   *  
   * @return <code>true</code> if the ldap search can be retried, otherwise 
   * <code>false</code> is returned.
   ******************************************************************************/
  synchronized public boolean isRetryAllowed() {
    return retryAllowed;
  }
    
  /*******************************************************************************
   * Returns <code>true</code> if the authentication was successful, otherwise
   * <code>false</code> is returned.
   *  
   * @return <code>true</code> if the authentication was successful, otherwise
   * <code>false</code> is returned.
   ******************************************************************************/
  synchronized public boolean isAuthenticated() {
    return authenticated;
  }
    
  /***************************************************************************
   * Returns <code>true</code> if an error occured during the execution, 
   * otherwise <code>false</code> is returned.
   *
   * @return <code>true</code> if an error occured during the execution,
   * otherwise <code>false</code> is returned.
   * @see #getException 
   **************************************************************************/
  synchronized public boolean hasError()
  {
    if( exception != null )
	  return true;
    else
	  return false;
  }

  /***************************************************************************
   * This method releases allocated resources.
   *
   * @return always <code>false</code>.
   **************************************************************************/
  synchronized public boolean dispose()
  {
    // Only clears references; the thread itself is not stopped.
    ldapUri = null;
    exception = null;
    return false;
  }

  /***************************************************************************
   * This method returns the number of milliseconds that have elapsed
   * since the thread has been created.
   *
   * @return The number of milliseconds that have elapsed since the thread
   * has been created.
   **************************************************************************/
  synchronized public long getElapsedTime()
  {
    return (System.currentTimeMillis() - elapsedTime);
  }

  /**
   * Returns the time in millis to execute the ldap request
   * @return long the ldap execution time
   */
  synchronized public long getActualTime() {
	return actualTime;
  }
    
  /**
   * Returns the number of entries retrieved from the ldap search
   * @return long the number of entries retrieved from the ldap search 
   */
  synchronized public long getNumberOfEntries() {
	return numberOfEntries;
  }
    
  /**
   * Returns the thrown exception
   * @return Exception the thrown exception
   */
  synchronized public Exception getException() {
	return exception;
  }

  /**
   * Returns a string representation of the object
   */
  public String toString() {
	return "ldap-thread(" +
	  "ldap-uri=" + ldapUri + ", " +
	  "completed=" + completed + ", " +
	  "connected=" + connected + ", " +
	  "authenticated=" + authenticated + ", " +
	  "retry-allowed=" + retryAllowed + ", " +
	  "elapsed-time=" + elapsedTime + ", " +
	  "actual-time=" + actualTime + ", " +
	  "number-of-entries=" + numberOfEntries + ", " +
	  "exception=" + exception + ")";
  }
}
