package com.ibm.piri.util.ldap;

import com.ibm.piri.util.Base64;
import com.ibm.piri.util.rexx.Rexx;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.AuthenticationNotSupportedException;
import javax.naming.CannotProceedException;
import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.ContextNotEmptyException;
import javax.naming.InsufficientResourcesException;
import javax.naming.InterruptedNamingException;
import javax.naming.InvalidNameException;
import javax.naming.LimitExceededException;
import javax.naming.MalformedLinkException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.naming.NoPermissionException;
import javax.naming.OperationNotSupportedException;
import javax.naming.PartialResultException;
import javax.naming.ReferralException;
import javax.naming.ServiceUnavailableException;
import javax.naming.SizeLimitExceededException;
import javax.naming.TimeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.Attributes;
import javax.naming.directory.InvalidAttributeIdentifierException;
import javax.naming.directory.InvalidAttributeValueException;
import javax.naming.directory.InvalidAttributesException;
import javax.naming.directory.InvalidSearchControlsException;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SchemaViolationException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * This class contains miscellaneous LDAP utility methods that are generic in nature.
 * 
 * <h3>Piri System Properties</h3>
 * 
 * <p>The Java system property <code>com.ibm.piri.util.ldap.attributes.binary</code> lists
 * the attribute types, separated by spaces, that are to be treated as binary attribute types.
 * If that property is not set, the <code>java.naming.ldap.attributes.binary</code> system
 * property is used instead. The value is read once, when this class is initialized.</p>
 * 
 */
public class GenericLdapUtils {
	
	/**
	 * Verbose string form of the JNDI search scope
	 * <code>javax.naming.directory.SearchControls.ONELEVEL_SCOPE</code>.
	 * 
	 * @see GenericLdapUtils#jndiScopeToString(int)
	 */
	public static final String SINGLE_LEVEL = "singleLevel";
	
	/**
	 * RFC format of the one level LDAP search scope.
	 * 
	 * @see GenericLdapUtils#jndiScopeToRfcString(int)
	 * @see GenericLdapUtils#rfcScopeToJndiScope(String)
	 */
	public static final String ONELEVEL_SCOPE = "one";
	
	/**
	 * Verbose string form of the JNDI search scope
	 * <code>javax.naming.directory.SearchControls.OBJECT_SCOPE</code>.
	 * 
	 * @see GenericLdapUtils#jndiScopeToString(int)
	 */
	public static final String BASE_OBJECT = "baseObject";
	
	/**
	 * RFC format of the base object LDAP search scope.
	 * 
	 * @see GenericLdapUtils#jndiScopeToRfcString(int)
	 * @see GenericLdapUtils#rfcScopeToJndiScope(String)
	 */
	public static final String BASE_SCOPE = "base";
	
	/**
	 * Verbose string form of the JNDI search scope
	 * <code>javax.naming.directory.SearchControls.SUBTREE_SCOPE</code>.
	 * 
	 * @see GenericLdapUtils#jndiScopeToString(int)
	 */
	public static final String WHOLE_SUBTREE = "wholeSubtree";
	
	/**
	 * RFC format of the subtree LDAP search scope.
	 * 
	 * @see GenericLdapUtils#jndiScopeToRfcString(int)
	 * @see GenericLdapUtils#rfcScopeToJndiScope(String)
	 */
	public static final String SUBTREE_SCOPE = "sub";
	
	/**
	 * Constant representing the directory server request control for server-side sorting of
	 * search results being returned, and whether the sort is ascending or descending, etc.
	 */
	public static final String SERVER_SIDE_SORT_CONTROL = "1.2.840.113556.1.4.473";
	
	/**
	 * Constant representing the directory server request control for returning
	 * the data for an LDAP search in a paged manner.
	 */
	public static final String PAGED_RESULTS_CONTROL = "1.2.840.113556.1.4.319";
	
	/** ManageDsaIT request control */
	public static final String MANAGED_DSA_IT_CONTROL = "2.16.840.1.113730.3.4.2";
	
	/** Persistent search request control */
	public static final String PERSISTENT_SEARCH_CONTROL = "2.16.840.1.113730.3.4.3";

	/** Delete subtree request control */
	public static final String TREE_DELETE_CONTROL = "1.2.840.113556.1.4.805";
	
	/** Virtual list view request control */
	public static final String VIRTUAL_LIST_VIEW_CONTROL = "2.16.840.1.113730.3.4.9";
	
	/** Proxied Authorization request control */
	public static final String PROXIED_AUTHORIZATION_CONTROL = "2.16.840.1.113730.3.4.18";
	
	/** OID indicating to use Start TLS */
	public static final String START_TLS_EXTENSION = "1.3.6.1.4.1.1466.20037";
	
	/** 
	 * System property identifying which attributes should be treated as binary values.
	 * Values must be separated by spaces. The property is read once, when this class is
	 * initialized; if it is not set, the <code>java.naming.ldap.attributes.binary</code>
	 * system property is used instead.
	 * <br><br>
	 * Attributes whose name contains ";binary" are always treated as binary. All other
	 * attributes not listed are treated as String objects.
	 *
	 * @see GenericLdapUtils#createAttributeValue(String, Object)
	 * @see GenericLdapUtils#createAttributeValue(String, Object, String, int)
	 * @see GenericLdapUtils#isBinaryAttribute(String)
	 * @see JndiProperty#LDAP_ATTRIBUTES_BINARY
	 * @see AttributeValue
	 * @see AttributeValueControls
	 */
	public static final String LDAP_ATTRIBUTES_BINARY =
		"com.ibm.piri.util.ldap.attributes.binary";
	
	/**
	 * Unmodifiable mapping of NamingException class names to their LDAP V3 return
	 * code string. Exceptions without a matching standard return code are mapped to
	 * "80" (other).
	 */
	public static Map<String, String> LDAP_V3_RETURN_CODE = new HashMap<String, String>();
	static {
		
		/* LDAP Return Codes Section */
		LDAP_V3_RETURN_CODE.put(NamingException.class.getName(), "1");
		// The string codes are the LDAP result codes returned for each exception class name;
		// lookups must use the exact class name, because subclasses are not matched.
		LDAP_V3_RETURN_CODE.put(CommunicationException.class.getName(), "2");
		LDAP_V3_RETURN_CODE.put(TimeLimitExceededException.class.getName(), "3");
		LDAP_V3_RETURN_CODE.put(SizeLimitExceededException.class.getName(), "4");
		LDAP_V3_RETURN_CODE.put(AuthenticationNotSupportedException.class.getName(), "7");
		LDAP_V3_RETURN_CODE.put(PartialResultException.class.getName(), "9");
		LDAP_V3_RETURN_CODE.put(ReferralException.class.getName(), "10");
		LDAP_V3_RETURN_CODE.put(LimitExceededException.class.getName(), "11");
		LDAP_V3_RETURN_CODE.put(OperationNotSupportedException.class.getName(), "12");
		LDAP_V3_RETURN_CODE.put(NoSuchAttributeException.class.getName(), "16");
		LDAP_V3_RETURN_CODE.put(InvalidAttributeIdentifierException.class.getName(), "17");
		LDAP_V3_RETURN_CODE.put(InvalidSearchFilterException.class.getName(), "18");
		LDAP_V3_RETURN_CODE.put(InvalidAttributeValueException.class.getName(), "19");
		LDAP_V3_RETURN_CODE.put(AttributeInUseException.class.getName(), "20");
		LDAP_V3_RETURN_CODE.put(NameNotFoundException.class.getName(), "32");
		LDAP_V3_RETURN_CODE.put(InvalidNameException.class.getName(), "34");
		LDAP_V3_RETURN_CODE.put(AuthenticationException.class.getName(), "49");
		LDAP_V3_RETURN_CODE.put(NoPermissionException.class.getName(), "50");
		LDAP_V3_RETURN_CODE.put(ServiceUnavailableException.class.getName(), "51");
		LDAP_V3_RETURN_CODE.put(OperationNotSupportedException.class.getName(), "53");
		LDAP_V3_RETURN_CODE.put(SchemaViolationException.class.getName(), "65");
		LDAP_V3_RETURN_CODE.put(ContextNotEmptyException.class.getName(), "66");
		LDAP_V3_RETURN_CODE.put(NameAlreadyBoundException.class.getName(), "68");
		
		/* Exceptions without a specific LDAP V3 return code map to 80 (other) */
		LDAP_V3_RETURN_CODE.put(AttributeModificationException.class.getName(), "80");
		LDAP_V3_RETURN_CODE.put(InvalidAttributesException.class.getName(), "80");
		LDAP_V3_RETURN_CODE.put(InvalidSearchControlsException.class.getName(), "80");
		LDAP_V3_RETURN_CODE.put(CannotProceedException.class.getName(), "80");
		LDAP_V3_RETURN_CODE.put(ConfigurationException.class.getName(), "80");
		LDAP_V3_RETURN_CODE.put(InsufficientResourcesException.class.getName(), "80");
		LDAP_V3_RETURN_CODE.put(InterruptedNamingException.class.getName(), "80");
		LDAP_V3_RETURN_CODE.put(MalformedLinkException.class.getName(), "80");
		LDAP_V3_RETURN_CODE.put(NoInitialContextException.class.getName(), "80");
		
		// The map is wrapped only after it is filled, so every put has to happen before this line.
		LDAP_V3_RETURN_CODE = Collections.unmodifiableMap(LDAP_V3_RETURN_CODE);
	}

	/**
	 * ArrayList (sorted ascending) used by the <code>isBinaryAttribute(String)</code> method
	 * to store the list of attribute types to be treated as binary values. This is built
	 * during static initialization of the GenericLdapUtils class, using the system property
	 * value of the LDAP_ATTRIBUTES_BINARY system property.
	 *
	 * @see GenericLdapUtils#LDAP_ATTRIBUTES_BINARY
	 * @see GenericLdapUtils#isBinaryAttribute(String)
	 */
	private static ArrayList<String> binaryAttributesList = null;
	
    /**
	 * Build a sorted ArrayList of binary attributes so the lookup used in the
	 * isBinaryAttribute() method is faster.
	 *
	 * @see GenericLdapUtils#isBinaryAttribute(String)
	 * @see GenericLdapUtils#binaryAttributesList
	 */
	static {
		
		/**
		 * Fetch the Piri binary attributes system property defined by the
		 * LDAP_ATTRIBUTES_BINARY variable.
		 * 
		 * See "Piri System Properties" in JavaDoc header comments regarding the setting of
		 * the "com.ibm.piri.util.ldap.attributes.binary" system property. 
		 */
		String binaryAttributes =
			System.getProperty(LDAP_ATTRIBUTES_BINARY, "").trim().toLowerCase();
		
		// The JNDI property is read only when the package property is missing or blank. The two
		// lists are never merged.
		if ("".equals(binaryAttributes)) {
			/* Fall back to the JNDI system property value */
			binaryAttributes = System.getProperty(JndiProperty.LDAP_ATTRIBUTES_BINARY, "").trim().toLowerCase();
		}
		
		// Splitting on single spaces leaves empty entries for repeated spaces, and an unset
		// property gives a list holding just "". Neither entry can ever match, because
		// isBinaryAttribute skips empty IDs.
		binaryAttributesList = new ArrayList<String>(Arrays.asList(binaryAttributes.split(" ")));
		
		/* For a faster lookup, sort the attribute types ascending order */
		Collections.sort(binaryAttributesList);
	}
	
	/**
	 * Normalize an attribute value representation to a string.
	 * 
	 * @param attrValue cannot be null if a string is desired
	 * @return The normalized attribute value
	 */
	public static String normalizeAttributeValue(Object attrValue) {
		// With no character set given, byte arrays are decoded with the platform default charset.
		return normalizeAttributeValue(attrValue, null);
	}

	/**
	 * Normalize an attribute value representation to a string using the specified
	 * character set in the conversion, if appropriate.
	 * This method supports normalization of Java String, byte array, and all other object
	 * classes using their <code>toString()</code> method.
	 * 
	 * @param attrValue the attribute value representation object with non-null value
	 * @param charSet the name of a supported
	 * {@link java.nio.charset.Charset charset}. If null or unsupported, the platform's
	 * default charset is used.
	 * @return The normalized attribute value
	 */
	public static String normalizeAttributeValue(Object attrValue, String charSet) {

		String value = null;

		if (attrValue != null) {
			if (attrValue instanceof String) {
				value = (String) attrValue;
			} else {
				if (attrValue instanceof byte[]) {
					if (charSet != null) {
						try {
							// An unknown charset name falls back to the platform default instead
							// of failing the conversion.
							value = new String((byte[]) attrValue, charSet);
						} catch (UnsupportedEncodingException e) {
							value = new String((byte[]) attrValue);
						}
					} else {
						value = new String((byte[]) attrValue);
					}
				} else {
					// Any other type relies on its own toString(), so the result depends on that
					// class.
					value = attrValue.toString();
				}
			}
		}
		
		// This returns null only when attrValue is null.
		return value;
	}

	/**
	 * Creates an AttributeValue object from an object representing an attribute value. No
	 * character set and no flags are specified, so no Base64 encoding is requested.
	 * 
	 * @param attrID The attribute type to be associated with the value
	 * @param attrValue The value for this attribute
	 * @throws InvalidEncodingException Exception occurred converting data to a String.
	 * 
	 * @see #createAttributeValue(String, Object, String, int)
	 */
	public static AttributeValue createAttributeValue(String attrID, Object attrValue) throws InvalidEncodingException {
		// Flags 0 disable both Base64 options, so only byte arrays of binary attributes are
		// encoded.
		return createAttributeValue(attrID, attrValue, null, 0x00000000);
	}
	
	/**
	 * Creates an AttributeValue object from an object representing an attribute value and
	 * using specified attribute value controls to determine how the attribute value should
	 * be represented in the directory. The controls are specified using an
	 * AttributeValueControls object. It handles coverting a non-Java String attribute
	 * value object into a String to be used in creating an AttributeValue object by using
	 * the character set specified in the controls and supports LDIF-encoding the
	 * AttributeValue.
	 * 
	 * @param attrID The attribute type to be associated with the value
	 * @param attrValue The object representing the value to be used for this attribute
	 * @param attrValueCtls The attribute value controls to be used in determining how to
	 * format the resulting AttributeValue
	 * @return The AttributeValue object created from the attribute type and attribute value
	 * @throws NamingException Attribute value controls omitted (null)
	 * @see AttributeValueControls
	 * @throws InvalidEncodingException Exception occurred converting data to a String.
	 * 
	 * @see #createAttributeValue(String, Object, String, int)
	 */
	public static AttributeValue createAttributeValue(String attrID, Object attrValue,
		AttributeValueControls attrValueCtls) throws NamingException, InvalidEncodingException {

		if (attrValueCtls == null) {
			// This path rejects null controls, while the charset and flags overload accepts null
			// and 0.
			throw new NamingException("No attribute value controls specified");
		}

		return createAttributeValue(attrID, attrValue, attrValueCtls.getCharSet(),
			attrValueCtls.getFlags());
	}
	
	/**
	 * Creates an AttributeValue object from an object representing an attribute value, using
	 * specified values to determine how the AttributeValue object is formatted. It handles
	 * converting a non-Java String attribute value object into a String to be used in
	 * creating an AttributeValue object by accepting a character set to use during conversion
	 * and supports LDIF-encoding the AttributeValue. Byte array values of binary attributes
	 * are always Base64-encoded.
	 * 
	 * @param attrID The attribute type to be associated with the value.
	 * @param attrValue The object representing the value to be used for this attribute.
	 * @param charSet The {@link java.nio.charset.Charset charset} name which is used to
	 * convert attribute values that are not a Java String into a String. If null is
	 * specified, the platform's default charset is used.
	 * @param flags Flags determining how to format the data to be added as a String. The
	 * flag values can be bit OR'd:
	 * 
	 * <ul>
	 * <li><code>0x04</code> to Base64 encode the attribute value when it is not LDIF
	 * safe.</li>
	 * <li><code>0x08</code> to forcibly Base64-encode the attribute value.</li>
	 * </ul>
	 *
	 * @return The AttributeValue object created from the attribute type and attribute value,
	 * or null if the attribute value is null
	 * @throws InvalidEncodingException Exception occurred converting data to a String.
	 * 
	 * @see #createAttributeValue(String, Object, AttributeValueControls)
	 *      createAttributeValue()
	 */
	public static AttributeValue createAttributeValue(String attrID, Object attrValue,
		String charSet, int flags) throws InvalidEncodingException {
		
		AttributeValue attributeValue = null;

		if (attrValue != null) {

			boolean base64Encoded = false;
			String value = null;
			boolean isBinary = isBinaryAttribute(attrID);

			// A binary attribute given as a String is not covered here; it falls through to the
			// flag checks below.
			if (isBinary && attrValue instanceof byte[]) {
				/* This data is expected to be binary data; store it Base64-encoded */
				value = Base64.encode((byte[]) attrValue, false);
				base64Encoded = true;
			}
			
			// Value is still null here unless the binary byte-array branch ran, so that branch
			// skips the flag checks entirely.
			if (value == null) {
				/* Convert data to a String to do checks or be added below */
				value = GenericLdapUtils.normalizeAttributeValue(attrValue, charSet);
				
				/* See if it is to be stored Base64-encoded (0x08 forces, 0x04 when not LDIF safe) */
				if ((flags & 8) == 8 ||
					((flags & 4) == 4 &&
						(!GenericLdapUtils.isLdifSafe(attrValue, charSet)))) {

					/* Convert value to its byte array representation so
					 * Base64 encoding can be done on it
					 */
					try {
						if (charSet != null) {
							value = Base64.encode(value.getBytes(charSet), false);
						} else {
								value = Base64.encode(value.getBytes(), false);
						}
					} catch (UnsupportedEncodingException e) {
						/* User specified a charset that is not supported in their JVM. Base64
						 * encode the byte[] using the default character set
						 * encoding for the platform (should always succeed)
						 */
						value = Base64.encode(value.getBytes(), false);
					}

					/* Remember that this attribute value was Base64-encoded */
					base64Encoded = true;
				}
			}
			
			// The binary flag is passed even when no encoding happened, for example for a String
			// value of a binary attribute.
			attributeValue = new AttributeValue(value, base64Encoded, isBinary);
		}
			
		// This is null when attrValue is null; the method never throws for null input.
		return attributeValue;
	}
	
	/**
	 * Formats the specified naming object, converting it to its textual form.
	 * 
	 * @param namingObj The naming object to format.
	 * @param format Format to use for the entry data. Only the format values 0 and 2
	 * are supported.
	 * @return String representation of the naming object in the specified format
	 * @throws NamingException Unsupported format or naming object, or an exception
	 * occurred formatting the naming object
	 * 
	 * @see #formatNamingObject(Object, int, Map)
	 */
	public static String formatNamingObject(Object namingObj, int format)
		throws NamingException {
		return formatNamingObject(namingObj, format, null);
	}
	
	/**
	 * Formats the specified naming object, converting it to its textual form. Formatting
	 * properties can be used to customize how the data is written.
	 * 
	 * @param namingObj The naming object to format. Supported are NamingEnumeration,
	 * SearchResult, Attributes, Attribute and ModificationItem[] objects.
	 * @param format Format to use for the entry data. Only the format values 0 and 2
	 * are supported.
	 * @param formatParms Any special formatting properties passed to the formatter for the
	 * specified format.
	 * @return String representation of the naming object formatted in the specified format
	 * @throws NamingException Unsupported format or naming object, or an exception
	 * occurred formatting the naming object
	 */
	@SuppressWarnings("unchecked")
	public static String formatNamingObject(Object namingObj, int format, Map<String, Object> formatParms)
		throws NamingException {
		
		String entryTextForm = null;

		// The format is checked before the factory is asked for a formatter, so unsupported values
		// never reach it.
		if (format != 0 && format != 2) {
			throw new NamingException("Unsupported format: " + format);
		}
		
		NamingObjectFormatter formatter = NamingObjectFormatterFactory.getFormatter(
			format, formatParms);
		
		if (namingObj instanceof NamingEnumeration) {
			entryTextForm = formatter.format((NamingEnumeration) namingObj);
		} else if (namingObj instanceof SearchResult) {
			entryTextForm = formatter.format((SearchResult) namingObj);
		} else if (namingObj instanceof Attributes) {
			entryTextForm = formatter.format((Attributes) namingObj);
		} else if (namingObj instanceof Attribute) {
			entryTextForm = formatter.format((Attribute) namingObj);
		} else if (namingObj instanceof ModificationItem[]) {
			entryTextForm = formatter.format((ModificationItem[]) namingObj);
		} else {
			// A null namingObj reaches this branch and throws NullPointerException from
			// getClass(), not NamingException.
			throw new NamingException("Unsupported naming object: " +
				namingObj.getClass().getName());
		}
		
		return entryTextForm;
	}
	
    /**
     * Determines whether the attribute value is LDIF safe. An LDIF safe value is defined as
     * one which does not have a leading space, does not have a trailing space, does not
     * begin with a ":" or "<" character, and contains no NUL, newline, carriage return or
     * non-ASCII bytes. Strings are converted to bytes using the UTF-8 character set.
     * 
     * @param o Object to be checked
     * @return <code>true</code> if the attribute value is LDIF safe, <code>false</code> if
     * the attribute value is not or is null.
     * @throws InvalidEncodingException Exception occurred retrieving bytes from the
     * specified object o.
     * 
     * @see #isLdifSafe(Object, String)
     */
	public static boolean isLdifSafe(Object o) throws InvalidEncodingException {
		return isLdifSafe(o, null);
	}
	
    /**
     * Determines whether the attribute value is LDIF safe. An LDIF safe value is defined as
     * one which does not have a leading space, does not have a trailing space, does not
     * begin with a ":" or "<" character, and contains no NUL, newline, carriage return or
     * non-ASCII bytes.
     * 
     * @param o Object to be checked
     * @param charSet The character set to use for retrieving bytes from Strings. If null
     * or empty, the UTF-8 character set is used        
     * @return <code>true</code> if the attribute value is LDIF safe, <code>false</code> if
     * the attribute value is not or is null.
     * @throws InvalidEncodingException Exception occurred retrieving bytes from the
     * specified object o.
     */
	public static boolean isLdifSafe(Object o, String charSet)
		throws InvalidEncodingException {

		byte[] b=null;
		boolean ldifSafe = false;

		if (o != null) {
			if (o instanceof byte[]) {
				ldifSafe = isLdifSafe((byte[]) o); 
			} else {
				String s = null;
				
				if (o instanceof String) {
					s = (String) o;
				} else {
					s = o.toString();
				}
				
				try {					
					// Blank or null names default to UTF-8 here, unlike normalizeAttributeValue,
					// which uses the platform default.
					if (charSet == null || "".equals(charSet.trim())) {
						charSet = "UTF-8";
					}
					
					b = s.getBytes(charSet);
				} catch (UnsupportedEncodingException use) {
					// An unknown charset raises InvalidEncodingException here rather than falling
					// back to a default.
					throw new InvalidEncodingException(use.getMessage());
				}
				
				ldifSafe = isLdifSafe(b);
			}
		}
		
		return ldifSafe;
	}
	
    /**
     * Determines whether the attribute value is LDIF safe. An LDIF safe value is defined as
     * one which does not have a leading space, does not have a trailing space, does not
     * begin with a ":" or "<" character, and contains no NUL, newline, carriage return or
     * non-ASCII bytes.
     * @param b Object expressed as a byte array to be checked
     * @return <code>true</code> if the attribute value is LDIF safe or is null or empty,
     * <code>false</code> if the attribute value is not.
     */
	public static boolean isLdifSafe(byte[] b) {

		boolean ldifSafe = true;
		
		// Null and empty arrays count as safe, so empty values are never Base64-encoded by the
		// 0x04 flag.
		if (b != null && b.length > 0) {

			if (b[0]==(byte)' ') {
				ldifSafe = false;	/* space is leading char */
			} else if (b[b.length - 1]==(byte)' ') {	/* space is last char */
				ldifSafe = false;
			} else if (b[0]==(byte)':') {
				ldifSafe = false;	/* colon is leading char */
			} else if (b[0]==(byte)'<') {	/* URL include directive */
				ldifSafe = false;

			} else {

				/* Ensure NUL, CR, LF, and all high-bit-set characters are encoded */
				for (int i=0; i < b.length; i++) {
					// Java bytes are signed, so any byte of 0x80 or above is negative and caught
					// by the <= 0 test together with NUL. The > 127 test can never be true.
					if (b[i] > (byte)127 || b[i] <= (byte)0) {
						ldifSafe = false;
						break;
					} else if (b[i] == (byte)'\n') {
						ldifSafe = false;
						break;
					} else if (b[i] == (byte)'\r') {
						ldifSafe = false;
						break;
					}
				}
					
			}
			
		}
		
		return(ldifSafe);
	}

	/**
	 * Checks if the specified attribute should be treated as a binary Attribute. Attributes
	 * whose name contains ";binary" (in any case) are treated as binary, as are those listed
	 * in the system property {@link #LDAP_ATTRIBUTES_BINARY}, which must be set before this
	 * class is initialized. All other attributes are treated as String objects.
	 * 
	 * @param attrID The ID of the attribute you'd like to know about.
	 * @return Returns <code>true</code> if the attrID is a binary attribute,
	 * <code>false</code> otherwise.
	 * 
	 * @see #LDAP_ATTRIBUTES_BINARY
	 * @see JndiProperty#LDAP_ATTRIBUTES_BINARY
	 * @see #createAttributeValue(String, Object)
	 * @see #createAttributeValue(String, Object, String, int)
	 */
	public static boolean isBinaryAttribute(String attrID) {
	
		boolean isBinary = false;
		
		// Null and empty IDs are never binary; this also keeps the empty entries of the sorted
		// list from matching.
		if (attrID != null && !"".equals(attrID)) {

			if (Rexx.index(attrID.toLowerCase(), ";binary") != 0) {
				/* By default, attributes with ";binary" appended to its name are binary */
				isBinary = true;
			} else {
				// Collections.binarySearch works only because the list was sorted at class load.
				// Both the list entries and the key are lowercased, so matching ignores case.
				if (Collections.binarySearch(binaryAttributesList, attrID.toLowerCase()) >= 0) {
					isBinary = true;
				}
			}	
		}
		
		return(isBinary);
	}
	
	/**
	 * Method to convert a LDAP search scope from its JNDI representation to its
	 * RFC format equivalent. The only RFC format equivalents supported here are
	 * "base", "one" and "sub".
	 * 
	 * @param scope The LDAP search scope defined using a JNDI search scope
	 * value such as one of the following:<br>
	 * 
	 * <ul>
	 * <li><code>javax.naming.directory.SearchControls.OBJECT_SCOPE</code></li>
	 * <li><code>javax.naming.directory.SearchControls.ONELEVEL_SCOPE</code></li>
	 * <li><code>javax.naming.directory.SearchControls.SUBTREE_SCOPE</code></li>
	 * </ul>
	 *
	 * @return The LDAP search scope defined as the RFC search scope equivalent. If the JNDI
	 * scope value was not recognized, null is returned.
	 * 
	 * @see #jndiScopeToString(int)
	 * @see #rfcScopeToJndiScope(String)
	 */
	public static String jndiScopeToRfcString(int scope) {

		String rfcScope = null;

		if (scope == SearchControls.OBJECT_SCOPE) {
			rfcScope = BASE_SCOPE; /* "base" */
		} else if (scope == SearchControls.ONELEVEL_SCOPE) {
			rfcScope = ONELEVEL_SCOPE; /* "one" */
		} else if (scope == SearchControls.SUBTREE_SCOPE) {
			rfcScope = SUBTREE_SCOPE; /* "sub" */
		}

		return(rfcScope);
	}

	/**
	 * Method to convert a LDAP search scope from its JNDI representation to its
	 * verbose string form. The only strings supported here are:
	 * <ul>
	 * <li><code>BASE_OBJECT</code></li>
	 * <li><code>SINGLE_LEVEL</code></li>
	 * <li><code>WHOLE_SUBTREE</code></li>
	 * </ul>
	 * 
	 * @param scope The LDAP search scope defined using a JNDI search scope
	 * value such as one of the following:<br>
	 * 
	 * <ul>
	 * <li><code>javax.naming.directory.SearchControls.OBJECT_SCOPE</code></li>
	 * <li><code>javax.naming.directory.SearchControls.ONELEVEL_SCOPE</code></li>
	 * <li><code>javax.naming.directory.SearchControls.SUBTREE_SCOPE</code></li>
	 * </ul>
	 *
	 * @return The LDAP search scope defined as a verbose string value.
	 * If the JNDI scope value was not recognized, null is returned.
	 * 
	 * @see #jndiScopeToRfcString(int)
	 * @see #rfcScopeToJndiScope(String)
	 */
	public static String jndiScopeToString(int scope) {

		String jndiStrScope = null;

		if (scope == SearchControls.OBJECT_SCOPE) {
			jndiStrScope = BASE_OBJECT;
		} else if (scope == SearchControls.ONELEVEL_SCOPE) {
			jndiStrScope = SINGLE_LEVEL;
		} else if (scope == SearchControls.SUBTREE_SCOPE) {
			jndiStrScope = WHOLE_SUBTREE;
		}

		return(jndiStrScope);
	}

	/**
	 * Method to convert a LDAP search scope from its RFC format (in any case)
	 * to a JNDI search scope. The only RFC format values supported here are
	 * "base", "one" and "sub".
	 *
	 * @param scope The LDAP search scope defined using the RFC scope format
	 * value such as one of the following (uppercase or lowercase):<br>
	 * 
	 * <ul>
	 * <li><code>BASE_SCOPE "base"</code></li>
	 * <li><code>ONELEVEL_SCOPE "one"</code></li>
	 * <li><code>SUBTREE_SCOPE "sub"</code></li>
	 * </ul>
	 *
	 * @return The LDAP search scope defined as the JNDI search scope equivalent.
	 * If the RFC scope value was null or not recognized, -1 is returned.
	 * 
	 * @see #jndiScopeToRfcString(int)
	 * @see #jndiScopeToString(int)
	 */
	public static int rfcScopeToJndiScope(String scope) {

		// -1 is not a SearchControls scope constant, so callers can tell an unrecognized scope
		// from a valid one.
		int jndiScope = -1; // Invalid RFC scope

		if (scope != null) {
			if (BASE_SCOPE.equalsIgnoreCase(scope)) {
				jndiScope = SearchControls.OBJECT_SCOPE;
			} else if (ONELEVEL_SCOPE.equalsIgnoreCase(scope)) {
				jndiScope = SearchControls.ONELEVEL_SCOPE;
			} else if (SUBTREE_SCOPE.equalsIgnoreCase(scope)) {
				jndiScope = SearchControls.SUBTREE_SCOPE;
			}
		}

		return(jndiScope);
	}
}
