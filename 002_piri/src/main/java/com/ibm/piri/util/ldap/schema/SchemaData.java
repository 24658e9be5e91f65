package com.ibm.piri.util.ldap.schema;

/**
 * This class holds schema data retrieved by a <code>SchemaReader</code>, together with
 * an error code and an error message.
 *
 */
public class SchemaData
{
	/**
	 * The constant representing successful schema retrieval.
	 */
	public static final int SCHEMA_RETRIEVAL_SUCCESS = 0;

	/**
	 * A new object reports success with no data and an empty message until a setter changes them.
	 */
	protected SchemaData()
	{
		errorCode = SCHEMA_RETRIEVAL_SUCCESS;

		schemaData = null;

		errorMessage = "";
	}

	protected void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}

	protected void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	/**
	 * The data object is stored without being copied, so the caller and the holder share it.
	 */
	protected void setSchemaData(Object schemaData)
	{
		this.schemaData = schemaData;
	}

	/**
	 * Gets the error code.
	 *
	 * @return	The error code.  The value should be compared against <code>SCHEMA_RETRIEVAL_SUCCESS</code>,
	 *			which is defined in this class.
	 */
	public int getErrorCode()
	{
		return errorCode;
	}

	/**
	 * Gets the error message.
	 *
	 * @return	The error message.
	 */
	public String getErrorMessage()
	{
		return errorMessage;
	}

	/**
	 * Gets the retrieved schema data.
	 *
	 * @return	The data.
	 */
	public Object getSchemaData()
	{
		return schemaData;
	}

	private int errorCode = SCHEMA_RETRIEVAL_SUCCESS;
	private String errorMessage = "";
	private Object schemaData = null;
}
