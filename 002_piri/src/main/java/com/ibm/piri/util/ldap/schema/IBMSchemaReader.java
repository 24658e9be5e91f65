package com.ibm.piri.util.ldap.schema;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import com.ibm.piri.util.GenericUtils;

/**
 * This class is an implementation of the <code>SchemaReader</code> interface that reads the
 * directory schema through <code>DirContext.getSchema</code>.
 *
 */
public class IBMSchemaReader implements SchemaReader
{
	/**
	 * Creates a new <code>IBMSchemaReader</code> object.  A NamingException will be thrown
	 * if an error is encountered retrieving the schema.
	 *
	 * @param	ctx  The <code>DirContext</code> object to extract the schema from.
	 * @param	base The base DN to extract the schema from (e.g., "cn=Schema").
	 *
	 * @exception NamingException If an error occurs retrieving the schema.
	 */
	public IBMSchemaReader(DirContext ctx, String base) throws NamingException
	{
		// Both arguments are required; the schema context is fetched once here and shared by every
		// query.
		if (ctx != null && base != null)
			schema = ctx.getSchema(base);
		else
			throw new NamingException("No directory context or search base specified");
	}

	/**
	 * Get the root of the schema tree based on the base DN and DirContext
	 * object specified during instantiation.
	 *
	 * @return	A <code>SchemaData</code> object containing a <code>javax.naming.directory.Attribute</code>
	 *			object consisting of the names of the child nodes of the schema tree root.
	 *			The error code (in the <code>SchemaData</code> object) is 0 if
	 *			the schema tree root was successfully returned, > 0 in the event of
	 *			an error.
	 */
	public SchemaData getSchemaTreeRoot()
	{
		final SchemaData sd = new SchemaData();

		final Attribute attr = new BasicAttribute("schema-tree-root");

		try
		{
			final NamingEnumeration<NameClassPair> ne = schema.list("");

			while (ne.hasMore())
				attr.add(ne.next().getName());
		}
		catch (NamingException nex)
		{
			// On failure, names already collected are cleared so that callers never see a partial
			// list.
			sd.setErrorCode(SchemaReader.SCHEMA_TREE_ROOT_RETRIEVAL_ERROR);
			sd.setErrorMessage(nex.getMessage());
			attr.clear();
		}

		sd.setSchemaData(attr);

		return sd;
	}

	/**
	 * Gets the names of all objectclasses retrieved from the directory schema.
	 *
	 * @return	A <code>SchemaData</code> object containing a <code>javax.naming.directory.Attribute</code>
	 *			object consisting of the objectclass names.
	 *			The error code (in the <code>SchemaData</code> object) is 0 if
	 *			the objectclass names were successfully returned, > 0 in the event
	 *			of an error.
	 */
	public SchemaData getObjectClassNames()
	{
		// Only the entry names are returned, not full definitions.
		return getTypes("ClassDefinition");
	}

	/**
	 * Gets each objectclass from the directory schema and returns a list of
	 * <code>javax.naming.directory.Attributes</code> objects, where each <code>Attributes</code>
	 * object represents an objectclass definition.
	 *
	 * @return	A <code>SchemaData</code> object containing a <code>java.util.Vector</code> of
	 *			<code>javax.naming.directory.Attributes</code> objects, representing each
	 *			objectclass definition.
	 *			The error code (in the <code>SchemaData</code> object) is 0 if
	 *			the objectclass definitions were successfully returned, > 0 in the event
	 *			of an error.
	 */
	public SchemaData getObjectClasses()
	{
		final SchemaData sd = new SchemaData();

		final Vector<Attributes> v = new Vector<Attributes>();

		final SearchControls constraints = new SearchControls();

		// Affect the scope of the search.
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

		try
		{
			// This filter matches any schema entry that has either an OID or an object class.
			final NamingEnumeration<SearchResult> ne = schema.search("ClassDefinition",
				"(|(numericoid=*)(objectclass=*))", constraints);

			while (ne.hasMore())
				v.add(ne.next().getAttributes());
		}
		catch (NamingException nex)
		{
			sd.setErrorCode(SchemaReader.OBJECTCLASS_RETRIEVAL_ERROR);
			sd.setErrorMessage(nex.getMessage());
			v.clear();
		}

		sd.setSchemaData(v);

		return sd;
	}

	/**
	 * Gets the specified objectclass from the directory schema.
	 *
	 * @param	objectClass  The objectclass name to return the objectclass definition for.
	 *
	 * @return	A <code>SchemaData</code> object containing a <code>Attributes</code> object,
	 *			representing the objectclass definition of the specified objectclass.
	 *			The error code (in the <code>SchemaData</code> object) is 0 if
	 *			the objectclass name was successfully returned, > 0 in the event
	 *			of an error.
	 */
	public SchemaData getObjectClass(String objectClass)
	{
		final SchemaData sd = new SchemaData();

		Attributes attrs = new BasicAttributes();

		if (objectClass != null)
		{
			final SearchControls constraints = new SearchControls();

			// Affect the scope of the search.
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

			try
			{
				NamingEnumeration<SearchResult> ne = schema.search("ClassDefinition/" + objectClass,
					"(|(numericoid=*)(objectclass=*))", constraints);

				// Only the first match is used; a class that is not found returns empty attributes
				// with a success code.
				if (ne.hasMore())
					attrs = ne.next().getAttributes();
			}
			catch (NamingException nex)
			{
				sd.setErrorCode(SchemaReader.OBJECTCLASS_RETRIEVAL_ERROR);
				sd.setErrorMessage(nex.getMessage());
				attrs = new BasicAttributes(); // clear
			}
		}
		else
		{
			sd.setErrorCode(SchemaReader.OBJECTCLASS_RETRIEVAL_ERROR);
			sd.setErrorMessage("No objectclass name specified");
		}

		sd.setSchemaData(attrs);

		return sd;
	}

	/**
	 * Gets the names of all attribute types retrieved from the directory schema.
	 *
	 * @return	A <code>SchemaData</code> object containing a <code>javax.naming.directory.Attribute</code>
	 *			object consisting of the attribute names.
	 *			The error code (in the <code>SchemaData</code> object) is 0 if
	 *			the attribute names were successfully returned, > 0 in the event
	 *			of an error.
	 */
	public SchemaData getAttributeTypes()
	{
		return getTypes("AttributeDefinition");
	}

	/**
	 * Gets the attribute definitions for all attributes retrieved from the directory
	 * schema.
	 *
	 * @return	A <code>SchemaData</code> object containing a <code>java.util.Vector</code>
	 *			of <code>javax.naming.directory.BasicAttributes</code> objects, where
	 *			each <code>BasicAttributes</code> object in the Vector represents an
	 *			attribute definition.  The keys in the <code>BasicAttributes</code>
	 *			object and their corresponding use are listed below.
	 *			<p><table border="1">
	 *				<tr>
	 *				<td><b>Key Name</b></td>
	 *				<td><b>Value</b></td>
	 *				</tr>
	 *				<tr>
	 *				<td>name</td>
	 *				<td>The name of the attribute.</td>
	 *				</tr>
	 *				<tr>
	 *				<td>description</td>
	 *				<td>The text description of the attribute.</td>
	 *				</tr>
	 *				<tr>
	 *				<td>oid</td>
	 *				<td>The numeric object ID of the attribute.</td>
	 *				</tr>
	 *				<tr>
	 *				<td>single-valued</td>
	 *				<td>Indicates whether the attribute is single valued or not.</td>
	 *				</tr>
	 *				<tr>
	 *				<td>syntax-oid</td>
	 *				<td>The numeric object ID of the syntax definition.</td>
	 *				</tr>
	 *				<tr>
	 *				<td>syntax</td>
	 *				<td>The description of the attribute syntax.</td>
	 *				</tr>
	 *				<tr>
	 *				<td>length</td>
	 *				<td>The syntax length constraint if it exists.</td>
	 *				</tr>
	 *				</table>
	 *				<p>
	 *			The error code (in the <code>SchemaData</code> object) is 0 if
	 *			the attribute names were successfully returned, > 0 in the event
	 *			of an error.
	 */
	public SchemaData getAttributeDefinitions()
	{
		final SchemaData rd = new SchemaData();

		final Vector<BasicAttributes> v = new Vector<BasicAttributes>();

		final SchemaData sd = getAttributeTypes();

		// If the name lookup fails, an empty vector is returned with its error code and message.
		if (sd.getErrorCode() == SchemaData.SCHEMA_RETRIEVAL_SUCCESS)
		{
			final Attribute attrTypes = (Attribute)sd.getSchemaData();

			if (attrTypes != null && attrTypes.size() > 0)
			{
				try
				{
					getAttributeDefinitions(v, attrTypes);
				}
				catch (NamingException nex)
				{
					rd.setErrorCode(SchemaReader.ATTRIBUTE_DEFINITIONS_RETRIEVAL_ERROR);
					rd.setErrorMessage(nex.getMessage());
					v.clear();
				}
			}
		}
		else
		{
			rd.setErrorCode(sd.getErrorCode());
			rd.setErrorMessage(sd.getErrorMessage());
		}

		rd.setSchemaData(v);

		return rd;
	}

	/**
	 * Gets the attribute definitions for the attributes associated with the specified
	 * objectclass.
	 *
	 * @param	objectClass  The objectclass to return the attribute definitions for.
	 *
	 * @return	A <code>SchemaData</code> object containing a <code>java.util.Vector</code>
	 *			of <code>javax.naming.directory.BasicAttributes</code> objects, where
	 *			each <code>BasicAttributes</code> object in the Vector represents an
	 *			attribute definition.
	 *			If an invalid objectclass is specified, a zero length Vector will
	 *			be returned in the SchemaData object.
	 *			The error code (in the <code>SchemaData</code> object) is 0 if
	 *			the attribute names were successfully returned, > 0 in the event
	 *			of an error.
	 */
	public SchemaData getAttributeDefinitions(String objectClass)
	{
		final SchemaData sd = new SchemaData();

		final Vector<BasicAttributes> v = new Vector<BasicAttributes>();

		if (objectClass != null)
		{
			try
			{
				// The definitions of the "must" attributes come before those of the "may"
				// attributes.
				final DirContext classDefinition = (DirContext)schema.lookup("ClassDefinition/" + objectClass);

				final Attributes objClassAttributes = classDefinition.getAttributes("");

				Attribute attribute;

				if ((attribute = objClassAttributes.get("must")) != null)
					getAttributeDefinitions(v, attribute);

				if ((attribute = objClassAttributes.get("may")) != null)
					getAttributeDefinitions(v, attribute);
			}
			catch (NamingException nex)
			{
				// This failure is printed to the standard error stream and also reported through
				// the error code.
				nex.printStackTrace();

				sd.setErrorCode(SchemaReader.ATTRIBUTE_DEFINITIONS_RETRIEVAL_ERROR);
				sd.setErrorMessage(nex.getMessage());
				v.clear();
			}
		}
		else
		{
			sd.setErrorCode(SchemaReader.ATTRIBUTE_DEFINITIONS_RETRIEVAL_ERROR);
			sd.setErrorMessage("No objectclass name specified");
		}

		sd.setSchemaData(v);

		return sd;
	}

	/**
	 * Gets the names of all types (attributes, objectclasses, etc) retrieved from the
	 * directory schema.  The directory schema is found by using the base DN and
	 * Context object specified during initialization.
	 *
	 * @param	name  The type to list.
	 *
	 * @return	A <code>SchemaData</code> object containing a <code>Attribute</code> object
	 *		    consisting of the defined type names.
	 */
	private SchemaData getTypes(String name)
	{
		final SchemaData sd = new SchemaData();

		final Attribute attr = new BasicAttribute(name);

		final SearchControls constraints = new SearchControls();

		// Affect the scope of the search.
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

		try
		{
			final NamingEnumeration<SearchResult> ne = schema.search(name, "(|(numericoid=*)(objectclass=*))", constraints);

			SearchResult sr = null;
			String dn = null;

			while (ne.hasMore())
			{
				sr = ne.next();

				/* Return names and not the DN of the type definition */
				dn = sr.getName();

				// Blank names, such as the search base itself, are skipped.
				if (dn != null && !dn.trim().equals(""))
					attr.add(dn);
			}
		}
		catch (NamingException nex)
		{
			sd.setErrorCode(SchemaReader.TYPE_RETRIEVAL_ERROR);
			sd.setErrorMessage(nex.getMessage());
			attr.clear();
		}

		sd.setSchemaData(attr);

		return sd;
	}

	/**
	 * Adds the definition of each attribute named by the values of <code>attribute</code>
	 * to <code>attributes</code>.  Attributes whose definition cannot be read are reported
	 * on the error stream and skipped.
	 */
	private void getAttributeDefinitions(Vector<BasicAttributes> attributes, Attribute attribute) throws NamingException
	{
		if (attribute != null)
		{
			DirContext	  attrSchema = null;
			Attributes	  attrDefs = null;
			Attribute	  attrDef = null;
			BasicAttributes attrs = null;
			String		  attrID = null;
			String		  syntax = null;

			int bracePos1 = -1;
			int bracePos2 = -1;

			NamingEnumeration<?> ne = attribute.getAll();

			while (ne.hasMore())
			{
				attrID = (String)ne.next();

				try
				{
					attrSchema = (DirContext)schema.lookup("AttributeDefinition/" + attrID);
					attrDefs = attrSchema.getAttributes("");

					attrs = new BasicAttributes();
					attrs.put(new BasicAttribute("name", attrID));

					if ((attrDef = attrDefs.get("desc")) != null)
						attrs.put(new BasicAttribute("description", attrDef.get()));

					if ((attrDef = attrDefs.get("numericoid")) != null)
						attrs.put(new BasicAttribute("oid", attrDef.get()));

					// When the schema does not mark an attribute as single-valued, it is recorded
					// as "false".
					if ((attrDef = attrDefs.get("single-value")) != null)
						attrs.put(new BasicAttribute("single-valued", attrDef.get()));
					else
						attrs.put(new BasicAttribute("single-valued", "false"));

					if ((attrDef = attrDefs.get("syntax")) != null)
					{
						syntax = (String)attrDef.get();

						// A syntax such as "1.2.3{64}" gives the length "64" and the syntax OID
						// "1.2.3"; the braces are stripped before the syntax definition is looked
						// up.
						if ((bracePos1 = syntax.indexOf("{")) != -1)
						{
							if ((bracePos2 = syntax.indexOf("}")) != -1 && bracePos2 > bracePos1)
								attrs.put(new BasicAttribute("length", syntax.substring(bracePos1+1, bracePos2)));

							syntax = syntax.substring(0, bracePos1);

							attrs.put(new BasicAttribute("syntax-oid", syntax));
						}
						else
							attrs.put(new BasicAttribute("syntax-oid", syntax));

						// If the syntax lookup fails, this attribute's whole definition is
						// dropped, including the parts already gathered.
						attrSchema = (DirContext)schema.lookup("SyntaxDefinition/" + syntax);
						attrDefs = attrSchema.getAttributes("");

						if ((attrDef = attrDefs.get("desc")) != null)
							attrs.put(new BasicAttribute("syntax", attrDef.get()));
					}

					attributes.add(attrs);
				}
				catch (NamingException nex)
				{
					System.err.println("Error retrieving attribute definition for " + attrID + ":");
					nex.printStackTrace(System.err);
				}
			}
		}
	}

	// Writes the attribute definitions of an objectclass to an XML file.
	public static void main(String args[]) throws Exception
	{
		// Arguments are the LDAP URL, the schema base, the object class, and the output XML file.
		if (args.length != 4)
		{
			System.err.println("Usage: java com.ibm.piri.util.ldap.schema.IBMSchemaReader LDAPURL BASE OBJECTCLASS XMLFILE");
			System.exit(1);
		}

		File xmlFileHandle = new File(args[3]);

		// An existing file that cannot be written is rejected before any connection is made.
		if (xmlFileHandle.exists() && !xmlFileHandle.canWrite())
			throw new IOException("Unable to write to " + xmlFileHandle);

		BufferedWriter xmlFile = null;

		try
		{
			xmlFile = new BufferedWriter(new FileWriter(xmlFileHandle));

			Properties env = new Properties();
			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
			env.put(Context.PROVIDER_URL, args[0]);

			DirContext ctx = new InitialDirContext(env);

			// The BASE argument is the schema base, relative to the LDAP URL.
			SchemaReader sr = new IBMSchemaReader(ctx, args[1]);

			Vector<BasicAttributes> attrDefs = new Vector<BasicAttributes>();
			Attributes   attrs = null;
			Attribute	 attr = null;

			final SchemaData sd = sr.getAttributeDefinitions(args[2]);

			if (sd.getErrorCode() == SchemaData.SCHEMA_RETRIEVAL_SUCCESS &&
				(attrDefs = (Vector<BasicAttributes>)sd.getSchemaData()) != null)
			{
				if (attrDefs.size() > 0)
				{
					xmlFile.write("<schema>\n    <objectclass name=\"" + args[2] + "\">\n");

					Enumeration<?> e = attrDefs.elements();

					while (e.hasMoreElements())
					{
						attrs = (BasicAttributes)e.nextElement();

						if (attrs.size() > 0 && (attr = attrs.get("name")) != null && attr.size() > 0)
						{
							xmlFile.write("        <attribute name=\"" + attr.get() + "\">\n");

							NamingEnumeration<?> ne = attrs.getAll();
							while (ne.hasMore())
							{
								attr = (Attribute)ne.next();
								if (!attr.getID().equalsIgnoreCase("name"))
								{
									// Each value is cast to String and written with XML escaping.
									xmlFile.write("            <" + attr.getID() + ">");
									xmlFile.write(GenericUtils.xmlEscape((String)attr.get()));
									xmlFile.write("</" + attr.getID() + ">\n");
								}
							}

							xmlFile.write("        </attribute>\n");
						}
					}

					xmlFile.write("    </objectclass>\n</schema>\n");
				}
				else
					System.err.println("No attribute definitions associated with " + args[2]);
			}
			else
				System.err.println("Error: " + sd.getErrorMessage());
		}
		catch (NamingException nex)
		{
			nex.printStackTrace(System.err);
		}
		catch (IOException ioex)
		{
			ioex.printStackTrace(System.err);
		}
		finally
		{
			try
			{
				if (xmlFile != null)
					xmlFile.close();
			}
			catch (IOException ioex1) {}
		}
	}

	private DirContext schema = null;
}
