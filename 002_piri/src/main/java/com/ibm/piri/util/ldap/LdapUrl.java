package com.ibm.piri.util.ldap;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.directory.SearchControls;

//
// A class for representing URLs to LDAP directory servers, following RFC 4516.
// Here are some LDAP URL samples that can be parsed by this class:
//
//      ldap:///o=University%20of%20Michigan,c=US
//      ldap://ldap.itd.umich.edu/o=University%20of%20Michigan,c=US
//      ldap://ldap.itd.umich.edu/o=University%20of%20Michigan,c=US?postalAddress
//      ldap://host.com:6666/o=University%20of%20Michigan,c=US??sub?(cn=Babs%20Jensen)
//      ldap://ldap.itd.umich.edu/c=GB?objectClass?one
//      ldap://ldap.question.com/o=Question%3f,c=US?mail
//      ldap://ldap.netscape.com/o=Babsco,c=US?mail,uid,c?sub?(int=%5c00%5c00%5c00%5c04)?bindname=cn=Manager%2co=Foo
//      ldap:///??sub??bindname=cn=Manager%2co=Foo
//      ldap:///??sub??!bindname=cn=Manager%2co=Foo
//      ldap://?
//      ldaps://directory.example:636/ou=people,o=corp.example?primaryuserid?sub?(objectclass=person)
//      ldap://test.server.com?
//      ldap://test.server.com:-1?
//
// Some of these URLs do not strictly follow the RFC specification.
//
public final class LdapUrl
{
  /**
   * Parsing never compares the scheme to these constants, so any scheme URI accepts is kept as
   * given, and a missing one falls back to "ldap".
   */
  public static final String DEFAULT_LDAP_SCHEME = "ldap";
  public static final String DEFAULT_LDAP_SSL_SCHEME = "ldaps";
  public static final String DEFAULT_LDAP_HOST = "127.0.0.1";
  /**
   * This default is used even when the scheme is "ldaps", so an "ldaps" URL without a port reports
   * 389 rather than DEFAULT_LDAP_SSL_PORT.
   */
  public static final int DEFAULT_LDAP_PORT = 389;
  public static final int DEFAULT_LDAP_SSL_PORT = 636;
  
  // Constructor.
  public LdapUrl(String strUrl) throws URISyntaxException, InvalidLdapUrlExtensionException, UnsupportedEncodingException
  {
    // Delegates with UTF-8 as the charset used to percent-decode attributes, scope, filter and
    // extensions.
    this(strUrl, "UTF-8");
  }

  // Constructor.
  public LdapUrl(String strUrl, String encoding) throws URISyntaxException, InvalidLdapUrlExtensionException, UnsupportedEncodingException
  {
    // Validations.
    if (strUrl == null)
       throw new URISyntaxException("null", "No URL specified");
    
    // A null encoding falls back to UTF-8 instead of failing later inside URLDecoder.decode.
    if (encoding == null)
        encoding = "UTF-8";

    // Instantiates the base URI object to be used within this class.
    this.originalUri = new URI(strUrl);
    
    // Sets the original URL String.
    this.originalUrl = strUrl;

    // The scheme should be present to ensure that the URL is actually an LDAP URL.
    // If not present, we assume the scheme associated with a non-encrypted connection (LDAP) instead of an SSL-based connection (LDAPS).
    this.scheme = (this.originalUri.getScheme() != null) ? this.originalUri.getScheme() : DEFAULT_LDAP_SCHEME;

    // Retrieves host address.
    this.host = this.originalUri.getHost();
    if (this.host == null)
    {
      this.hostSpecified = false;
      this.host = DEFAULT_LDAP_HOST;
    }

    // Retrieves port number.
    this.port = this.originalUri.getPort();
    if (this.port == -1)
    {
      this.portSpecified = false;
      this.port = DEFAULT_LDAP_PORT;
    }

    // Retrieves authority.
    this.authority = this.originalUri.getAuthority();
    // A rebuilt authority adds the port only when it was given and differs from 389, e.g. host "h"
    // with port 6666 gives "h:6666", while port 389 gives "h".
    if (this.authority == null)
    {
      this.authority = this.host;
      if ((this.port != DEFAULT_LDAP_PORT) && this.portSpecified)
        this.authority += ":" + this.port;
    }
    
    // Retrieves DN.
    this.dn = this.originalUri.getPath();
    // URI.getPath() is null only for opaque URIs; an empty path still counts as not specified, and
    // the leading "/" is removed so "/c=GB" becomes "c=GB".
    if (this.dn == null)
    {
      this.dnSpecified = false;
      this.dn = "";
    }
    else if (this.dn.equals(""))
             this.dnSpecified = false;
    else if (this.dn.startsWith("/"))
             this.dn = this.dn.substring(1);

    // Retrieves the portion of the LDAP URL with all the LDAP-specific query parameters.
    String uriRawQuery = this.originalUri.getRawQuery();

    // If there are no query parameters, we don't have to go further.
    if (uriRawQuery == null)
        return;
        
    // Gets all the LDAP URL parameters, including attributes, scope, filter and extensions.
    String[] ldapParms = uriRawQuery.split("\\?");
    
    // If there are no parameters, we don't have anything else to retrieve and we're done.
    if (ldapParms.length < 1)
        return;
    
    // Retrieves LDAP attributes, if one or more was specified.
    // If no attributes are requested, the LDAP URL contains an empty section (nothing between "?" symbols).
    if (ldapParms[0].trim().length() > 0)
    {
      // An LDAP URL with one or more attributes should contain a comma separator between the attributes list.
      StringTokenizer st = new StringTokenizer(ldapParms[0], ",");
      // Each comma-separated attribute is decoded on its own, so an encoded comma "%2c" stays
      // inside one attribute name.
      for (; st.hasMoreTokens();)
        this.attributes.add(URLDecoder.decode(st.nextToken().replace("+", "%2B"), encoding));
    }

    // If we only have the attributes in the LDAP URL, we're done.
    if (ldapParms.length < 2)
        return;
    
    // Retrieves LDAP URL scope.
    // If the scope is omitted in the LDAP URL (nothing between "?" symbols), sets it to BASE scope, as specified by RFC.
    this.scope = GenericLdapUtils.rfcScopeToJndiScope(URLDecoder.decode(ldapParms[1].replace("+", "%2B"), encoding));
    if (this.scope == -1)
        this.scope = SearchControls.OBJECT_SCOPE;
 
    // Retrieves LDAP URL filter, if there is one.
    if (ldapParms.length >= 3)
    {
      // NOTE: If no filter is specified, it defaults to (objectclass=*) as specified by RFC.
      if (ldapParms[2].trim().length() > 0)
      {
        // The raw query was split on "?" before decoding, so an encoded "%3f" in the filter
        // survives as a literal "?" and does not start a new section. A "+" is kept as it is
        // (RFC 4516 percent-decoding), not turned into a space as in form decoding.
        this.filter = URLDecoder.decode(ldapParms[2].replace("+", "%2B"), encoding);
        this.filterSpecified = true;
      }

      // If we only have the filter in the LDAP URL, we're done.
      if (ldapParms.length < 4)
          return;
      
      // Retrieves LDAP extensions, if one or more was specified.
      // If there are no extensions in the LDAP URL, it will contain an empty section (nothing between "?" symbols).
      if (ldapParms[3].trim().length() > 0)
      {
        // An LDAP URL with one or more extensions should contain a comma separator between the extensions list.
        StringTokenizer st = new StringTokenizer(ldapParms[3], ",");
        // Extensions are split on raw commas before decoding, so commas inside a value must be
        // sent as "%2c", e.g. "bindname=cn=Manager%2co=Foo".
        LdapUrlExtension lue = null;
        for (; st.hasMoreTokens(); )
        {
          lue = new LdapUrlExtension(st.nextToken(), encoding);
          // Keyed by the decoded type without the "!" marker, so a repeated type keeps only its
          // last occurrence, and "!bindname" and "bindname" share one key.
          this.extensions.put(lue.getExtensionType(), lue);
        }
      }
    }
  }

  // Accessors.
  
  public URI getOriginalUri()
  {
    return this.originalUri;
  }
  
  public String getOriginalUrl()
  {
    return this.originalUrl;
  }
  
  public String getScheme()
  {
    return this.scheme;
  }

  public String getHost()
  {
    return this.host;
  }

  public boolean isHostSpecified()
  {
    return this.hostSpecified;
  }

  public boolean isHostSet()
  {
    return this.hostSpecified;
  }

  public int getPort()
  {
    return this.port;
  }

  public boolean isPortSpecified()
  {
    return this.portSpecified;
  }

  public boolean isPortSet()
  {
    return this.portSpecified;
  }

  public String getAuthority()
  {
    return this.authority;
  }

  public String getDn()
  {
    return this.dn;
  }

  public boolean isDnSpecified()
  {
    return this.dnSpecified;
  }

  public boolean isDnSet()
  {
    return this.dnSpecified;
  }

  public List<String> getAttributes()
  {
    // Returns the live internal list, so changes made by the caller alter this URL's attributes.
    return this.attributes;
  }

  /**
   * Fills the given array only when it is large enough to hold every attribute; the array is not
   * resized and no new one is returned.
   */
  public void attributesToArray(String[] attrs)
  {
    this.attributes.toArray(attrs);
  }

  public boolean hasAttributes()
  {
    if (this.attributes.size() > 0)
        return true;
    
    return false;
  }

  public boolean containsAttribute(String attrId)
  {
    return this.attributes.contains(attrId);
  }

  public int countAttributes()
  {
    return this.attributes.size();
  }

  public int getScope()
  {
    return this.scope;
  }

  public String getFilter()
  {
    return this.filter;
  }

  public boolean isFilterSpecified()
  {
    return this.filterSpecified;
  }

  public boolean isFilterSet()
  {
    return this.filterSpecified;
  }

  public Map<String, LdapUrlExtension> getExtensions()
  {
    // Returns the live internal map, so changes made by the caller alter this URL's extensions.
    return this.extensions;
  }

  public LdapUrlExtension getExtension(String extType)
  {
    if (extType != null)
        return this.extensions.get(extType);
    
    return null;
  }

  /**
   * Like attributesToArray, the array must be sized with countExtensions() to receive the values;
   * their order follows HashMap iteration and is not stable.
   */
  public void extensionsToArray(LdapUrlExtension[] exts)
  {
    this.extensions.values().toArray(exts);
  }

  public boolean hasExtensions()
  {
    if (this.extensions.size() > 0)
        return true;
    
    return false;
  }

  public boolean containsExtension(String extType)
  {
    return this.extensions.containsKey(extType);
  }

  public int countExtensions()
  {
    return this.extensions.size();
  }

  /**
   * After this call the collections are null, so any accessor that touches attributes or
   * extensions, and toString, throws NullPointerException.
   */
  public void dispose()
  {
    this.attributes.clear();
    this.extensions.clear();

    this.originalUri = null;
    this.originalUrl = null;

    this.scheme = null;
    this.host = null;
    this.authority = null;
    this.dn = null;

    this.attributes = null;
    this.filter = null;

    this.extensions = null;
  }

  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("{ scheme=").append(this.scheme).append("; ");
    sb.append("host=").append(this.host).append("; ");
    sb.append("host-specified=").append(this.hostSpecified).append("; ");
    sb.append("port=").append(this.port).append("; ");
    sb.append("port-specified=").append(this.portSpecified).append("; ");
    sb.append("authority=").append(this.authority).append("; ");
    sb.append("dn=").append(this.dn).append("; ");
    sb.append("dn-specified=").append(this.dnSpecified).append("; ");
    sb.append("scope=").append(GenericLdapUtils.jndiScopeToRfcString(this.scope)).append("; ");
    sb.append("jndi-scope=").append(this.scope).append("; ");
    sb.append("filter=").append(this.filter).append("; ");
    sb.append("filter-specified=").append(this.filterSpecified).append("; ");
    sb.append("attributes=").append(this.attributes.toString()).append("; ");
    sb.append("extensions=").append(this.extensions.toString()).append(" }");

    return sb.toString();
  }
  
  // Members.
  private URI originalUri = null;
  private String originalUrl = null;
  private String scheme = DEFAULT_LDAP_SCHEME;
  private String host = null;
  private boolean hostSpecified = true; // Defaults to true.
  private int port = -1;
  private boolean portSpecified = true; // Defaults to true.
  private String authority = null;
  private String dn = "";
  private boolean dnSpecified = true; // Defaults to true.
  private List<String> attributes = new Vector<String>();
  /**
   * The constructor sets scope again whenever a scope section is present, so this default applies
   * only when there are fewer than two query sections.
   */
  private int scope = SearchControls.OBJECT_SCOPE; // Defaults to BASE scope, according to RFC specs.
  private String filter = "(objectclass=*)"; // Defaults to (objectclass=*), according to RFC specs.
  private boolean filterSpecified = false;
  private Map<String, LdapUrlExtension> extensions = new HashMap<String, LdapUrlExtension>();

  // Tests.
  public static void main(String[] args) throws Exception
  {
    LdapUrl ldapUrl0 = new LdapUrl("ldap:///o=University%20of%20Michigan,c=US");
    System.out.println("LDAPURL 0 -> "+ ldapUrl0 +"\n");

    LdapUrl ldapUrl1 = new LdapUrl("ldap://ldap.itd.umich.edu/o=University%20of%20Michigan,c=US");
    System.out.println("LDAPURL 1 -> "+ ldapUrl1 +"\n");

    LdapUrl ldapUrl2 = new LdapUrl("ldap://ldap.itd.umich.edu/o=University%20of%20Michigan,c=US?postalAddress");
    System.out.println("LDAPURL 2 -> "+ ldapUrl2 +"\n");
    String[] attrs = new String[1];
    ldapUrl2.attributesToArray(attrs);
    for (int i = 0; i < attrs.length; i++)
      System.out.println("LDAPURL 2 -> ATTR -> "+ attrs[i]);
    System.out.println();

    LdapUrl ldapUrl3 = new LdapUrl("ldap://host.com:6666/o=University%20of%20Michigan,c=US??sub?(cn=Babs%20Jensen)");
    System.out.println("LDAPURL 3 -> "+ ldapUrl3 +"\n");

    LdapUrl ldapUrl4 = new LdapUrl("ldap://ldap.itd.umich.edu/c=GB?objectClass?one");
    System.out.println("LDAPURL 4 -> "+ ldapUrl4 +"\n");

    LdapUrl ldapUrl5 = new LdapUrl("ldap://ldap.question.com/o=Question%3f,c=US?mail");
    System.out.println("LDAPURL 5 -> "+ ldapUrl5 +"\n");

    LdapUrl ldapUrl6 = new LdapUrl("ldap://ldap.netscape.com/o=Babsco,c=US?mail,uid,c?sub?(int=%5c00%5c00%5c00%5c04)?bindname=cn=Manager%2co=Foo");
    System.out.println("LDAPURL 6 -> "+ ldapUrl6);
    LdapUrlExtension[] lues = new LdapUrlExtension[ldapUrl6.countExtensions()];
    ldapUrl6.extensionsToArray(lues);
    for (int i = 0; i < lues.length; i++)
      System.out.println("LDAPURL 6 -> EXT -> "+ lues[i]);
    LdapUrlExtension lue = ldapUrl6.getExtension("bindname");
    System.out.println("LDAPURL 6 -> bind="+ lue);
    System.out.println();

    LdapUrl ldapUrl7 = new LdapUrl("ldap:///??sub??bindname=cn=Manager%2co=Foo");
    System.out.println("LDAPURL 7 -> "+ ldapUrl7 +"\n");

    LdapUrl ldapUrl8 = new LdapUrl("ldap:///??sub??!bindname=cn=Manager%2co=Foo");
    System.out.println("LDAPURL 8 -> "+ ldapUrl8 +"\n");

    LdapUrl ldapUrl9 = new LdapUrl("ldap://?");
    System.out.println("LDAPURL 9 -> "+ ldapUrl9 +"\n");

    LdapUrl ldapUrl10 = new LdapUrl("ldaps://directory.example:636/ou=people,o=corp.example?primaryuserid?sub?(objectclass=person)");
    System.out.println("LDAPURL 10 -> "+ ldapUrl10 +"\n");

    LdapUrl ldapUrl11 = new LdapUrl("ldap://test.server.com?");
    System.out.println("LDAPURL 11 -> "+ ldapUrl11 +"\n");

    LdapUrl ldapUrl12 = new LdapUrl("ldap://test.server.com:-1?");
    System.out.println("LDAPURL 12 -> "+ ldapUrl12 +"\n");
  }
}
