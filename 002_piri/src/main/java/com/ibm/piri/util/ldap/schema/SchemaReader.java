package com.ibm.piri.util.ldap.schema;

/**
 * This interface contains methods which can be used to read directory schema information.
 *
 */
public interface SchemaReader
{
	/**
	 * The constant representing an error attempting to retrieve the schema tree root.
	 */
	public static final int SCHEMA_TREE_ROOT_RETRIEVAL_ERROR = 1;

	/**
	 * The constant representing an error attempting to retrieve the directory/schema
	 * types.
	 */
	public static final int TYPE_RETRIEVAL_ERROR = 2;

	/**
	 * The constant representing an error attempting to retrieve attribute definitions.
	 */
	public static final int ATTRIBUTE_DEFINITIONS_RETRIEVAL_ERROR = 3;

	/**
	 * The constant representing an error attempting to retrieve objectclass(s).
	 */
	public static final int OBJECTCLASS_RETRIEVAL_ERROR = 4;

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
	public SchemaData getSchemaTreeRoot();

	/**
	 * Gets the names of all objectclasses retrieved from the directory schema.
	 *
	 * @return	A <code>SchemaData</code> object containing a <code>javax.naming.directory.Attribute</code>
	 *			object consisting of the objectclass names.
	 *			The error code (in the <code>SchemaData</code> object) is 0 if
	 *			the objectclass names were successfully returned, > 0 in the event
	 *			of an error.
	 */
	public SchemaData getObjectClassNames();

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
	public SchemaData getObjectClasses();

	/**
	 * Gets the specified objectclass from the directory schema.
	 *
	 * @param	objectclass  The objectclass name to return the objectclass definition for.
	 *
	 * @return	A <code>SchemaData</code> object containing a <code>Attributes</code> object,
	 *			representing the objectclass definition of the specified objectclass.
	 *			The error code (in the <code>SchemaData</code> object) is 0 if
	 *			the objectclass name was successfully returned, > 0 in the event
	 *			of an error.
	 */
	public SchemaData getObjectClass(String objectclass);

	/**
	 * Gets the names of all attribute types retrieved from the directory schema.
	 *
	 * @return	A <code>SchemaData</code> object containing a <code>javax.naming.directory.Attribute</code>
	 *			object consisting of the attribute names.
	 *			The error code (in the <code>SchemaData</code> object) is 0 if
	 *			the attribute names were successfully returned, > 0 in the event
	 *			of an error.
	 */
	public SchemaData getAttributeTypes();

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
	public SchemaData getAttributeDefinitions();

	/**
	 * Gets the attribute definitions for the attributes associated with the specified
	 * objectclass.
	 *
	 * @param	objectclass  The objectclass to return the attribute definitions for.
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
	public SchemaData getAttributeDefinitions(String objectclass);
}
