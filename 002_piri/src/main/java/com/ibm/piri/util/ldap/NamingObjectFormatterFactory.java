package com.ibm.piri.util.ldap;

import java.util.Map;

import javax.naming.NamingException;

//
// A factory for retrieving the right formatter given its representation format.
//
public class NamingObjectFormatterFactory
{
  // Prevents this class from being instantiated.
  private NamingObjectFormatterFactory() {}
  
  // Retrieves the right formatter given its representation format.
  public static NamingObjectFormatter getFormatter(int format) throws NamingException
  {
    return getFormatter(format, null);
  }
  
  // Retrieves the right formatter given its representation format (0: LDIF, 2: DSML, 4: JSON).
  public static NamingObjectFormatter getFormatter(int format, Map<String, Object> parameters) throws NamingException
  {
    // Only the codes 0, 2 and 4 are accepted, with no constants, so callers must pass these
    // literal values.
    if ((format != 0) &&
        (format != 2) &&
        (format != 4))
        throw new NamingException("Invalid format specified");
    
    if (format == 2)
        return new NamingObjectFormatterForDSML(parameters);
    
    if (format == 4)
        return new NamingObjectFormatterForJSON(parameters);

    // Only format 0 reaches this point, because every other value has already been rejected or
    // returned.
    return new NamingObjectFormatterForLDIF(parameters);
  }
}
