package com.ibm.piri.util.ldap;

import java.util.Hashtable;
import java.util.Map;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchResult;

//
// An abstract class with the skeleton for all LDAP entries formatters.
//
public abstract class NamingObjectFormatter
{
  /**
   * Created in each constructor and set to null only by dispose(); after that, every parameter
   * accessor throws NullPointerException.
   */
  private Map<String, Object> parameters = null;
  
  /**
   * These values are separate bits meant to be combined, e.g. BASE64_RFC2849 | HEXADECIMAL_OUTPUT
   * gives 132; BASE64_IMPLICIT, at 0, means no bit is set.
   */
  public static final int BASE64_IMPLICIT = 0;
  public static final int BASE64_RFC2849 = 4;
  public static final int BASE64_EXPLICIT = 8;
  public static final int HEXADECIMAL_OUTPUT = 128;
  
  // Parameter specifying an optional set of control classes on which the binary to text translation will not be performed.
  public static final String ATTRIBUTE_VALUE_CTLS = "com.ibm.piri.util.ldap.formatter.attribute.value.ctls";
  
  // Parameter specifying an optional character set input to specify a different translation. 
  public static final String CHARSET = "com.ibm.piri.util.ldap.formatter.charset";
  
  // Parameter specifying optional RFC 2849 base 64 encoding.
  public static final String RFC2849_BASE64_ENCODING = "com.ibm.piri.util.ldap.formatter.rfc2849.base64.encoding";

  // Parameter specifying what bit-fields are to be used when formatting an LDAP object. 
  public static final String FLAGS = "com.ibm.piri.util.ldap.formatter.flags";

  // Parameter specifying the base DN to be used when formatting an LDAP object. 
  public static final String SEARCH_BASE = "com.ibm.piri.util.ldap.formatter.search.base";
  
  // Formats a NamingEnumeration object as a text stream.
  abstract public String format(NamingEnumeration<?> object) throws NamingException;
  
  // Formats an SearchResult object as a text stream.
  abstract public String format(SearchResult object) throws NamingException;

  // Formats an Attributes object as a text stream.
  abstract public String format(Attributes object) throws NamingException;
  
  // Formats an Attribute object as a text stream.
  abstract public String format(Attribute object) throws NamingException;
  
  // Formats a ModificationItem object as a text stream.
  abstract public String format(ModificationItem[] object) throws NamingException;
  
  // Returns the number of formatted objects for this formatter.
  abstract public long getCount();
  
  // Disposes all resources used by the formatter.
  public void dispose()
  {
    if (this.parameters != null)
    {
      this.parameters.clear();
      this.parameters = null;
    }
  }
  
  public boolean hasParameter(String parmName)
  {
    if (parmName != null)
        return this.parameters.containsKey(parmName);
   
    return false;
  }
  
  /**
   * Hashtable does not allow null keys or values, so null entries are silently dropped here
   * instead of causing an exception.
   */
  public void setParameter(String parmName, Object parmValue)
  {
    if ((parmName != null) && (parmValue != null))
        this.parameters.put(parmName, parmValue);
  }

  /**
   * The map is copied with putAll into a Hashtable, so a single null key or value in parms throws
   * NullPointerException.
   */
  public void setParameters(Map<String, Object> parms)
  {
    if (parms != null)
        this.parameters.putAll(parms);
  }

  public Object getParameter(String parmName)
  {
    if (parmName != null)
        return this.parameters.get(parmName);
    
    return null;
  }

  // Constructor.
  public NamingObjectFormatter()
  {
    this.parameters = new Hashtable<String, Object>();
  }
  
  // Constructor.
  public NamingObjectFormatter(Map<String, Object> parameters)
  {
    // The given map is copied, not kept, so later changes to the caller's map do not reach the
    // formatter; the same null-key and null-value rule applies.
    this.parameters = new Hashtable<String, Object>();
    
    if ((parameters != null) && (parameters.size() > 0))
        this.parameters.putAll(parameters);
  }
}
