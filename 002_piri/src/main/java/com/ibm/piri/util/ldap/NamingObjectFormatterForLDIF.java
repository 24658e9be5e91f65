package com.ibm.piri.util.ldap;

import com.ibm.piri.util.Base64;
import com.ibm.piri.util.GenericUtils;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchResult;

/**
 * This class is responsible for formatting a naming Object into a LDIF UpdateRequest.
 *
 */
class NamingObjectFormatterForLDIF extends NamingObjectFormatter
{
	/**
	 * Creates a new <code>NamingObjectFormatterForLDIF</code> to build the update request.
	 *
	 * @param	parameters  Parameters and their associated values.
	 */
	protected NamingObjectFormatterForLDIF(Map<String, Object> parameters)
	{
		super(parameters);

		// The base64 switch is read first because both ways of building the value controls below
		// depend on it; only the exact text "off", ignoring case and surrounding blanks, disables
		// it.
		if (hasParameter("com.ibm.piri.util.ldap.formatter.rfc2849.base64.encoding"))
		{
			Object o = getParameter("com.ibm.piri.util.ldap.formatter.rfc2849.base64.encoding");
			if (o != null && o instanceof String)
				rfc2849Base64EncodingDisabled = ((String)o).trim().equalsIgnoreCase("off");
		}

		boolean noAttrValueCtlsParm = true;

		if (hasParameter("com.ibm.piri.util.ldap.formatter.attribute.value.ctls"))
		{
			Object o = getParameter("com.ibm.piri.util.ldap.formatter.attribute.value.ctls");
			if (o != null && o instanceof AttributeValueControls)
			{
				// The controls are cloned so that forcing flag 4 on or off below never changes the
				// object the caller passed in.
				attrValueCtls = (AttributeValueControls)((AttributeValueControls)o).clone();

				int formatterFlags = attrValueCtls.getFlags();

				// flag 4 switches the base64 encoding of values on
				if (rfc2849Base64EncodingDisabled)
				{
					// Flag 4 is cleared with XOR only after testing that it is set, so an unset
					// flag is never turned on by mistake.
					if ((formatterFlags & BASE64_RFC2849) == BASE64_RFC2849)
						attrValueCtls.setFlags(formatterFlags ^ BASE64_RFC2849);
				}
				else
				{
					attrValueCtls.setFlags(formatterFlags | BASE64_RFC2849);
				}

				noAttrValueCtlsParm = false;
			}
		}

		// Without a controls object the charset and flags come from separate parameters, falling
		// back to UTF-8 and to flag 4 alone, or 0 when base64 is off.
		if (noAttrValueCtlsParm)
		{
			int formatterFlags = (rfc2849Base64EncodingDisabled ? 0 : BASE64_RFC2849);

			String charSet = "UTF-8";

			if (hasParameter("com.ibm.piri.util.ldap.formatter.charset"))
			{
				Object o = getParameter("com.ibm.piri.util.ldap.formatter.charset");
				if (o != null && o instanceof String)
				{
					final String parm = (String)o;
					// A blank charset parameter keeps the UTF-8 default instead of passing an
					// empty name on.
					if (!parm.trim().equals(""))
						charSet = parm.trim();
				}
			}


			if (hasParameter("com.ibm.piri.util.ldap.formatter.flags"))
			{
				Object o = getParameter("com.ibm.piri.util.ldap.formatter.flags");
				if (o != null && o instanceof Integer)
				{
					formatterFlags = ((Integer)o).intValue();

					// The base64 switch overrides whatever flag 4 the flags parameter holds; for
					// example flags 0x84 become 0x80 when it is "off", and flags 0x80 become 0x84
					// otherwise.
					if (rfc2849Base64EncodingDisabled)
					{
						if ((formatterFlags & BASE64_RFC2849) == BASE64_RFC2849)
							formatterFlags = (formatterFlags ^ BASE64_RFC2849);
					}
					else
					{
						formatterFlags = (formatterFlags | BASE64_RFC2849);
					}
				}
			}

			attrValueCtls = new AttributeValueControls(charSet, formatterFlags);
		}

		if (hasParameter("com.ibm.piri.util.ldap.formatter.search.base"))
		{
			Object o = getParameter("com.ibm.piri.util.ldap.formatter.search.base");
			if (o != null && o instanceof String)
				searchBase = ((String)o).trim();
		}
	}

	/**
	 * Formats the objects in a NamingEnumeration into an LDIF UpdateRequest.  Consecutive
	 * objects are separated by a newline, and each formatted object is added to the count
	 * returned by <code>getCount()</code>.
	 *
	 * @param	entries  The NamingEnumeration representing the Objects to be formatted into an LDAP update
	 *				 request.
	 *
	 * @return	The formatted UpdateRequest is returned as a String.
	 *
	 * @exception NamingException If a naming exception is encountered.
	 */
	public String format(NamingEnumeration<?> entries) throws NamingException
	{
		// Entries are joined by a single newline with none after the last one; an empty or null
		// enumeration yields an empty string and leaves the count unchanged.
		final StringWriter sw = new StringWriter();

		if (entries != null)
		{
			Object element = null;
			if (entries.hasMore())
			{
				do
				{
					element = entries.next();

					// Any other element type stops the whole run with an exception, and entries
					// already written are lost from the result, although they were already added
					// to the count.
					if (element instanceof SearchResult)
						sw.write(format((SearchResult)element));
					else if (element instanceof Attributes)
						sw.write(format((Attributes)element));
					else if (element instanceof Attribute)
						sw.write(format((Attribute)element));
					else
						throw new NamingException("Unsupported object encountered in NamingEnumeration: " +
							element.getClass().getName());

					numOfEntries++;

					if (entries.hasMore())
						sw.write("\n");
				}
				while(entries.hasMore());
			}
		}

		return sw.toString();
	}

	/**
	 * Gets the number of UpdateRequest objects that were formatted by this NamingObjectFormatter instance.
	 *
	 * @return		The number of objects that were formatted.
	 */
	public long getCount()
	{
		return numOfEntries;
	}

	/**
	 * Formats a <code>SearchResult</code> into an LDAP update request.
	 *
	 * @param	entry  The result to format.
	 *
	 * @return	The formatted UpdateRequest is returned as a String.
	 *
	 * @exception	NamingException  If an exception is encountered.
	 */
	public String format(SearchResult entry) throws NamingException
	{
		StringWriter sw = new StringWriter();

		if (entry != null)
		{
			final StringBuilder dn = new StringBuilder();

			boolean isFullNameAvailable = false;

			// getNameInNamespace may be unsupported; the name relative to the search then falls
			// back to it, and the configured search base is appended to form the full DN.
			try
			{
				dn.append(entry.getNameInNamespace());
				isFullNameAvailable = true;
			}
			catch (UnsupportedOperationException uoe)
			{
				dn.append(entry.getName());
			}

			// For example a relative name "cn=a" with base "o=x" gives "cn=a,o=x"; an empty
			// relative name gives just "o=x".
			if (!isFullNameAvailable && !"".equals(searchBase))
			{
				if (dn.length() > 0)
					dn.append(",");

				dn.append(searchBase);
			}

			final AttributeValue attrValue = GenericLdapUtils.createAttributeValue("dn", dn.toString(),
				attrValueCtls.getCharSet(), attrValueCtls.getFlags());

			sw.write("dn:");

			// A second colon after the attribute name marks a base64 value, as LDIF requires.
			if (attrValue.isBase64Encoded())
				sw.write(':');

			sw.write(' ');
			sw.write(attrValue.getValue());

			// check if user wants comment with dn in hex
			if ((attrValueCtls.getFlags() & HEXADECIMAL_OUTPUT) == HEXADECIMAL_OUTPUT)
			{
				try
				{
					final String hexStr = GenericUtils.getHexString(attrValue.isBase64Encoded() ?
						Base64.decode(attrValue.getValue()) : dn.toString().getBytes(attrValueCtls.getCharSet()), "-");

					sw.write("\n# dn: ");
					sw.write(hexStr);
				}
				catch (UnsupportedEncodingException e) {}
			}

			final Attributes attrs = entry.getAttributes();
			if (attrs != null && attrs.size() > 0)
			{
				sw.write("\n");
				sw.write(format(attrs));
			}
		}

		return sw.toString();
	}

	/**
	 * Formats <code>Attributes</code> into an LDAP update request.  The "dn" and "objectclass"
	 * attributes are written first.
	 *
	 * @param	attrs  The <code>Attributes</code> to format.
	 *
	 * @return	The formatted UpdateRequest is returned as a String.
	 *
	 * @exception	NamingException  If an exception is encountered.
	 */
	public String format(Attributes attrs) throws NamingException
	{
		final StringWriter sw = new StringWriter();

		if (attrs != null && attrs.size() >= 0)
		{
			Attribute attr = null;

			// The attributes are cloned so that removing "dn" and "objectclass" does not change
			// the caller's object.
			Attributes myAttrs = (Attributes)attrs.clone();

			// "dn" is written first and "objectclass" second, with the rest following in
			// enumeration order.
			if ((attr = myAttrs.get("dn")) != null)
			{
				sw.write(format(attr));
				myAttrs.remove("dn");

				if (myAttrs.size() > 0)
					sw.write("\n");
			}

			if ((attr = myAttrs.get("objectclass")) != null)
			{
				sw.write(format(attr));
				myAttrs.remove("objectclass");

				if (myAttrs.size() > 0)
					sw.write("\n");
			}

			if (myAttrs.size() > 0)
			{
				final NamingEnumeration<?> e = myAttrs.getAll();

				do
				{
					attr = (Attribute)e.nextElement();
					sw.write(format(attr));

					// An attribute with no values writes nothing, so no separator is added after
					// it.
					if (e.hasMoreElements() && attr.size() > 0)
						sw.write("\n");
				}
				while (e.hasMoreElements());
			}

			myAttrs = null;
		}

		return sw.toString();
	}

	/**
	 * Formats an <code>Attribute</code> into an LDAP update request.
	 *
	 * @param	attr  The <code>Attribute</code> to format.
	 *
	 * @return	The formatted UpdateRequest is returned as a String.
	 *
	 * @exception	NamingException  If an exception is encountered.
	 */
	public String format(Attribute attr) throws NamingException
	{
		StringWriter sw = new StringWriter();

		if (attr != null && attr.size() > 0)
		{
			String attrID = attr.getID();

			AttributeValue attrValue = null;
			Object element = null;

			NamingEnumeration<?> elementList = attr.getAll();

			while (elementList.hasMore())
			{
				element = elementList.next();

				attrValue = GenericLdapUtils.createAttributeValue(attrID, element,
					attrValueCtls.getCharSet(), attrValueCtls.getFlags());

				// Values that produce no text are skipped without writing any line.
				if (attrValue.getValue() != null)
				{
					sw.write(attrID);
					sw.write(':');

					if (attrValue.isBase64Encoded())
						sw.write(':');

					sw.write(' ');
					sw.write(attrValue.getValue());

					// check if user wants comment with attribute value in hex
					if ((attrValueCtls.getFlags() & HEXADECIMAL_OUTPUT) == HEXADECIMAL_OUTPUT)
					{
						try
						{
							// Raw bytes are hexed directly only when the value is also classed as
							// binary; anything else is normalised to text and encoded with the
							// charset first.
							final boolean isBinary = (element instanceof byte[] && attrValue.isBinary());

							final String hexStr = GenericUtils.getHexString(isBinary ?
								(byte[])element : GenericLdapUtils.normalizeAttributeValue(element,
								attrValueCtls.getCharSet()).getBytes(attrValueCtls.getCharSet()), "-");

							sw.write("\n# ");
							sw.write(attrID);
							sw.write(": ");
							sw.write(hexStr);
						}
						catch (UnsupportedEncodingException e) {}
					}

					// This separator is still written when the following values are all skipped,
					// which can leave a trailing newline.
					if (elementList.hasMore())
						sw.write("\n");
				}
			}
		}

		return sw.toString();
	}

	/**
	 * Formats <code>ModificationItem</code> objects into an LDAP update request.
	 *
	 * @param	modItems  The <code>ModificationItem</code> objects to format.
	 *
	 * @return	The formatted UpdateRequest is returned as a String.
	 *
	 * @exception	NamingException  If an exception is encountered.
	 */
	public String format(ModificationItem[] modItems) throws NamingException
	{
		StringWriter sw = new StringWriter();

		if (modItems != null)
		{
			Attribute attr = null;

			String attrID = null;

			final int n = modItems.length-1;

			int i;
			int modOp;

			// Each modification becomes an operation line, its values, and a "-" line; a newline
			// separates records except after the last one.
			for (i=0; i < modItems.length; i++)
			{
				modOp = modItems[i].getModificationOp();
				attr  = modItems[i].getAttribute();
				// getID is called before the null test on the attribute below, so a modification
				// item without an attribute throws here.
				attrID = attr.getID();

				switch (modOp)
				{
					case DirContext.ADD_ATTRIBUTE:
					{
						sw.write("add: ");
						break;
					}

					case DirContext.REMOVE_ATTRIBUTE:
					{
						sw.write("delete: ");
						break;
					}

					// Every operation other than add and remove, including replace, is written as
					// "replace".
					default:
					{
						sw.write("replace: ");
					}
				}

				sw.write(attrID);

				// A remove with no values writes only the operation line, which deletes the whole
				// attribute.
				if (attr != null && attr.size() > 0)
				{
					sw.write("\n");
					sw.write(format(attr));
				}

				sw.write("\n-");

				if (i < n)
					sw.write("\n");
			}
		}

		return sw.toString();
	}

	/**
	 * Releases the memory resources used by this object.
	 */
	public void dispose()
	{
		// After dispose, the controls are null, so any further format call fails.
		super.dispose();

		if (attrValueCtls != null)
		{
			attrValueCtls.dispose();
			attrValueCtls = null;
		}

		searchBase = null;
	}

	private long numOfEntries = 0;
	private AttributeValueControls attrValueCtls = null;
	private String searchBase = "";
	private boolean rfc2849Base64EncodingDisabled = false;
}
