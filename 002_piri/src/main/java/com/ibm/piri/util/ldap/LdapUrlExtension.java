/*
 * Parses one RFC 4516 extension token into a type, an optional value and a criticality flag,
 * percent-decoding both parts with the given charset, defaulting to UTF-8. LdapUrl splits the
 * extension section on commas and keys each result by its type, so commas inside a value must
 * arrive encoded as "%2c". Malformed input raises InvalidLdapUrlExtensionException.
 */
package com.ibm.piri.util.ldap;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//
// A class for representing URL extensions to be used with LDAP URLs.
// This is an implementation for RFC 4516.
// Usage: new LdapUrlExtension("bindname=cn=Manager,o=your-domain,c=us")
//
public final class LdapUrlExtension
{
  // Constructor.
  public LdapUrlExtension(String extension) throws InvalidLdapUrlExtensionException, UnsupportedEncodingException
  {
    this(extension, "UTF-8");
  }

  // Constructor.
  public LdapUrlExtension(String extension, String encoding) throws InvalidLdapUrlExtensionException, UnsupportedEncodingException
  {
    // Validations.
    if ((extension == null) || (extension.trim().length() == 0))
        throw new InvalidLdapUrlExtensionException(ERROR1);

    if (encoding == null)
        encoding = "UTF-8";

    String extensionType = null;
    String extensionValue = null;

    // A token without "=" is a bare type, so the value stays null.
    if (extension.indexOf('=') == -1)
        extensionType = extension;
    else
    {
      // The lazy first group stops at the first "=", so "bindname=cn=Manager%2co=Foo" gives type
      // "bindname" and value "cn=Manager%2co=Foo", decoded to "cn=Manager,o=Foo".
      Matcher m = extensionExpr.matcher(extension);

      // Both groups need at least one character, so "a=" or "=x" fails here with ERROR2.
      if (!m.matches())
          throw new InvalidLdapUrlExtensionException(ERROR2);
      
      if (m.groupCount() != 2)
          throw new InvalidLdapUrlExtensionException(ERROR2);
      
      extensionType = m.group(1);
      extensionValue = m.group(2);
    }

    // A type made only of blanks is left empty after trimming and is rejected with ERROR1.
    extensionType = extensionType.trim();

    if (extensionType.length() == 0)
        throw new InvalidLdapUrlExtensionException(ERROR1);

    // A leading "!" marks the extension as critical.
    if (extensionType.startsWith("!"))
    {
      // The "!" test runs before decoding, so an encoded "%21" does not mark the extension
      // critical, and a lone "!" leaves an empty type.
      extensionType = extensionType.substring(1);

      if (extensionType.length() == 0)
          throw new InvalidLdapUrlExtensionException(ERROR1);

      critical = true;
    }

    // Turning "+" into "%2B" keeps it a literal plus, since URLDecoder would otherwise turn it
    // into a space.
    this.extensionType = URLDecoder.decode(extensionType.replace("+", "%2B"), encoding);

    if (extensionValue != null)
        this.extensionValue = URLDecoder.decode(extensionValue.replace("+", "%2B"), encoding);
  }

  // Accessors.
  
  public String getExtensionType()
  {
    return this.extensionType;
  }

  public String getExtensionValue()
  {
    return this.extensionValue;
  }

  public boolean isCritical()
  {
    return this.critical;
  }

  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("{ extension-type=").append(this.extensionType).append("; ");
    sb.append("extension-value=").append(this.extensionValue).append("; ");
    sb.append("extension-critical=").append(this.critical).append(" }");
    return sb.toString();
  }

  // Members.
  private String extensionType = null;
  private String extensionValue = null;
  private boolean critical = false;

  // Simple grouping evaluator - separates extension type from extension value.
  private static final Pattern extensionExpr = Pattern.compile("^\\p{Blank}*(.+?)\\=(.+?)$", Pattern.CASE_INSENSITIVE);

  // Error Messages.
  private static final String ERROR1 = "Empty or null extension specified";
  private static final String ERROR2 = "Invalid extension syntax; see RFC 4516";
}
