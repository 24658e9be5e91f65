/*
 * Renders JNDI directory data (search results, attribute sets, single attributes and modification
 * items) as DSML XML text. The constructor fixes the charset and value-encoding flags, either from
 * a supplied AttributeValueControls parameter or from separate charset and flags parameters, and
 * reads an optional search base. format(NamingEnumeration) writes the XML declaration and wrapper
 * elements and hands each element to the overload for its type. The entry overload builds the DN
 * and nests the attribute-set overload, which writes objectclass first and then every other
 * attribute through format(Attribute, boolean). Each value passes through getAttributeValue, which
 * chooses between plain and base64 output.
 */
package com.ibm.piri.util.ldap;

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

class NamingObjectFormatterForDSML extends NamingObjectFormatter
{
	
	protected NamingObjectFormatterForDSML(Map<String,Object> parameters) 
	{
		super(parameters);
		
        // Stays true when the controls parameter is absent, null or of another type, so the
        // charset and flags parameters are then used instead.
        boolean noAttrValueCtlsParm = true;
        if (this.hasParameter("com.ibm.piri.util.ldap.formatter.attribute.value.ctls")) {
            Object o = this.getParameter("com.ibm.piri.util.ldap.formatter.attribute.value.ctls");
            if ((o != null) && (o instanceof AttributeValueControls)) {
                // The stored object is the result of clone() rather than the parameter itself, and
                // dispose later disposes this stored object.
                this.attrValueCtls = (AttributeValueControls) ((AttributeValueControls) o).clone();
                noAttrValueCtlsParm = false;
            }
        }
        
        if (noAttrValueCtlsParm) {
            int formatterFlags = 0;
            // A missing, non-String or whitespace-only charset keeps UTF-8; otherwise the trimmed
            // value is used, so "  ISO-8859-1 " becomes "ISO-8859-1".
            String charSet = "UTF-8";
            if (this.hasParameter("com.ibm.piri.util.ldap.formatter.charset")) {
                Object o = this.getParameter("com.ibm.piri.util.ldap.formatter.charset");
                if ((o != null) && (o instanceof String)) {
                    String parm = (String) o;
                    if (!parm.trim().equals("")) {
                        charSet = parm.trim();
                    }
                }
            }
            // Flags stay 0 unless the parameter is a non-null Integer.
            if (this.hasParameter("com.ibm.piri.util.ldap.formatter.flags")) {
                Object o = this.getParameter("com.ibm.piri.util.ldap.formatter.flags");
                if ((o != null) && (o instanceof Integer)) {
                    formatterFlags = ((Integer) o).intValue();
                }
            }
            this.attrValueCtls = new AttributeValueControls(charSet, formatterFlags);
        }
        
        if (this.hasParameter("com.ibm.piri.util.ldap.formatter.search.base")) {
            Object o = this.getParameter("com.ibm.piri.util.ldap.formatter.search.base");
            if ((o != null) && (o instanceof String)) {
                // When this parameter is absent the base stays "", which turns off DN suffixing in
                // format(SearchResult).
                this.searchBase = ((String) o).trim();
            }
        }
        
	}

    /* (non-Javadoc)
     * Format the search results, if any.
     * 
     * @param entries NamingEnumeration of search results
     * @return String  List of entries found
     * @throws NamingException
     * @see NamingObjectFormatter
     */
    public String format(NamingEnumeration<?> entries) throws NamingException {
    	StringWriter sw = new StringWriter();
    	
		sw.write( "<?xml version=\"1.0\" encoding=\"" );
		// The same charset is later passed to isXmlSafe and createAttributeValue, so the declared
		// encoding matches the one the values were tested and encoded against.
		sw.write( this.attrValueCtls.getCharSet() );
		sw.write( "\"?>\n" );
		sw.write( "<dsml>\n<directory-entries>\n" );
		
        // The declaration and wrapper elements are written even for a null or empty enumeration,
        // giving a document with no entries.
        if ((entries != null) && (entries.hasMore())) {
            Object element = null;
            while (true) {
                element = entries.next();
                if (element instanceof SearchResult) {
                	sw.write( this.format( ( SearchResult ) element ) );
                }
                else if (element instanceof Attributes) {
                	sw.write( this.format( ( Attributes ) element ) );
                } 
                else if (element instanceof Attribute) {
                	sw.write( this.format( ( Attribute ) element ) );
                }
                else {
                	// An element of any other type aborts the call with a NamingException; the
                	// partial output is lost with the local writer, but elements already counted
                	// stay in numOfEntries.
                	throw new NamingException(new StringBuilder("Unsupported object encountered in NamingEnumeration: ").append(element.getClass().getName()).toString());
                }
                
        		// Counts every handled element, whether it is a search result, an attribute set or
        		// a single attribute, and is never reset between calls.
        		this.numOfEntries++;
        		if (!entries.hasMore()) break;
            }
        }
        
		sw.write( "</directory-entries>\n" );
		sw.write( "</dsml>" );
		
		return sw.toString();
    }
    
    public long getCount() 
    {
    	return this.numOfEntries;
    }

    /* (non-Javadoc)
     * Format a search result entry, if any.
     * 
     * @param entry a search result entry
     * @return String  Formatted search result entry
     * @throws NamingException
     * @see NamingObjectFormatter
     */
    public String format(SearchResult entry) throws NamingException {
    	StringWriter sw = new StringWriter();
    	
        // A null entry yields an empty string.
        if (entry != null) {
        	StringBuilder dn = new StringBuilder();
            boolean isFullNameAvailable = false;
            
            // getNameInNamespace can throw UnsupportedOperationException; the relative name from
            // getName is used instead, and the flag stays false.
            try {
            	dn.append(entry.getNameInNamespace());
            	isFullNameAvailable = true;
            } catch (UnsupportedOperationException uoe) {
                // Full name not available; fall back to the relative name
            	dn.append(entry.getName());
            }

            // Only a relative name gets the configured base appended: relative "cn=a" with base
            // "o=b" gives "cn=a,o=b", while an empty relative name gives just "o=b" with no
            // leading comma.
            if ( ( !isFullNameAvailable ) && ( !"".equals( this.searchBase ) ) ) {
            	if (dn.length() > 0) {
                    dn.append( "," );
                }
                dn.append( this.searchBase );
            }
            
            // The DN goes through the same plain-or-base64 decision as attribute values, under the
            // attribute id "dn".
            AttributeValue attrValue = this.getAttributeValue( "dn", dn );
            
            sw.write( "<entry dn=\"" );
            sw.write( GenericUtils.xmlEscape( attrValue.getValue() ) );
            sw.write( "\"" );
            if ( attrValue.isBase64Encoded() ) {
            	sw.write( " encoding=\"base64\"" );
            }
            sw.write( ">\n" );
            sw.write( this.format( entry.getAttributes() ) );
            sw.write( "</entry>\n" );
        }
    	
    	return sw.toString();
    }

    /* (non-Javadoc)
     * Format the passed in attributes, if any.
     * 
     * @param a set of attributes
     * @return String  Formatted attributes
     * @throws NamingException
     * @see NamingObjectFormatter
     */
    public String format(Attributes attrs) throws NamingException {
    	StringWriter sw = new StringWriter();
    	
    	if ((attrs != null) && (attrs.size() > 0)) {
        	NamingEnumeration<?> elementList = null;
    		// The code works on a clone so that removing objectclass below leaves the caller's
    		// attribute set as it was.
    		Attributes myAttrs = ( Attributes )attrs.clone();
    		
            Attribute attr = myAttrs.get( "objectclass" );
            if ((attr != null) && (attr.size() > 0)) {
            	AttributeValue attrValue = null;
            	
            	// objectclass values go in their own element, each as an oc-value, ahead of all
            	// other attributes.
            	sw.write( "<objectclass>" );
            	
                elementList = attr.getAll();
                Object elem = null;
                while (elementList.hasMoreElements()) {
                    elem = elementList.next();
                    
                    attrValue = this.getAttributeValue( "objectclass", elem );
                    
                    sw.write( "<oc-value" );
                    
                    if ( attrValue.isBase64Encoded() ) {
                    	sw.write( " encoding=\"base64\"" );
                    }
                    
                    sw.write( ">" );
                    sw.write( GenericUtils.xmlEscape( attrValue.getValue() ) );
                    sw.write( "</oc-value>\n" );
                }
                
                sw.write( "</objectclass>\n" );
                
                // Removing it here keeps the general loop below from writing objectclass a second
                // time.
                myAttrs.remove( "objectclass" );
            }
            
            // Remaining attributes are written in enumeration order, each wrapped in an attr
            // element by format(Attribute).
            elementList = myAttrs.getAll();
            while (elementList.hasMoreElements()) {
            	sw.write( this.format((Attribute)elementList.next()) );
            }
            
            myAttrs = null;
        }

    	return sw.toString();
    }
    
    /* (non-Javadoc)
     * Format the passed in attribute, if any.
     * 
     * @param an attribute object
     * @return String  Formatted attribute object
     * @throws NamingException
     * @see NamingObjectFormatter
     */
    public String format(Attribute attr) throws NamingException {
        return this.format( attr, true);
    }

    /**
     * includeAttrId is false for modifications, where the enclosing modification element already
     * carries the name.
     */
    protected String format(Attribute attr, boolean includeAttrId) throws NamingException {
    	StringWriter sw = new StringWriter();
    	
        // An attribute with no values writes nothing at all, not even its attr tags.
        if ((attr != null) && (attr.size() > 0)) {
        	String attrID = attr.getID();
        	
        	if (includeAttrId) {
        		sw.write( "<attr name=\"" );
        		sw.write( GenericUtils.xmlEscape( attrID ) );
        		sw.write( "\">\n" );
        	}
        	
        	AttributeValue av = null;
        	String value = null;
            NamingEnumeration<?> elementList = attr.getAll();
            Object elem = null;
            // Calling next before any hasMore check is sound only because size() > 0 was checked
            // above.
            while (true) {
                elem = elementList.next();
                av = this.getAttributeValue( attrID, elem );
                value = av.getValue();
                
                // Values that come back as null are skipped
                if ( value != null ) {
                    sw.write( "<value" );
                    
                    if ( av.isBase64Encoded() ) {
                    	sw.write( " encoding=\"base64\"" );
                    }
                    
                    sw.write( ">" );
                    sw.write( GenericUtils.xmlEscape( value ) );
                    sw.write( "</value>\n" );
                }
                
                if (!elementList.hasMore()) break;
            }
            
            if (includeAttrId) {
            	sw.write( "</attr>" );
            }
        }
        
    	return sw.toString();
    }

    /* (non-Javadoc)
     * Format the list of attribute values to add or delete from, or 
     * replace within, an LDAP entry
     * 
     * @param a list of modification items
     * @return String  Formatted list of modification items
     * @throws NamingException	
     * @see NamingObjectFormatter
     */
    public String format(ModificationItem[] modItems) throws NamingException {
    	StringWriter sw = new StringWriter();
    	
    	if (modItems != null) {
    		
    		Attribute attr = null;
    		String attrID = null;
    		
    		for (int i=0; i < modItems.length; i++) {
    			// ADD_ATTRIBUTE maps to "add" and REMOVE_ATTRIBUTE to "delete"; every other op
    			// code, including REPLACE_ATTRIBUTE, is written as "replace".
    			int modOp = modItems[i].getModificationOp();
    			attr = modItems[i].getAttribute();
    			attrID = attr.getID(); 
    			
    			sw.write( "<modification name=\"" );
    			sw.write( attrID );
    			sw.write( "\" operation=\"" );
    			if ( modOp == DirContext.ADD_ATTRIBUTE ) {
    				sw.write( "add" );
    			}
    			else if ( modOp == DirContext.REMOVE_ATTRIBUTE ) {
    				sw.write( "delete" );
    			}
    			else {
    				sw.write( "replace" );
    			}
    			sw.write( "\">\n" );
    			
                // Values are written without an attr wrapper; an attribute with no values, such as
                // removing a whole attribute, leaves the modification element empty.
                sw.write( this.format( attr, false ) );
                sw.write( "</modification>\n" );
    		}
    	}
    	
        return  sw.toString();	   	
    }
    
    public void dispose() 
    {
    	// The superclass is disposed first, and then the controls and search base this class owns
    	// are released.
    	super.dispose();
    	
    	if (this.attrValueCtls != null)
    	{
    	    this.attrValueCtls.dispose();
    	    this.attrValueCtls = null;
    	}
    	this.searchBase = null;
    }
    
    // Get the attribute value and the base64 encoding indicator
    private AttributeValue getAttributeValue( String attrID, Object attrValue ) throws NamingException {
        try {
            // Values that isXmlSafe accepts use the configured flags; any other value is given
            // BASE64_EXPLICIT so that it is written as base64.
            int b64Flags = GenericUtils.isXmlSafe( attrValue, this.attrValueCtls.getCharSet() ) ? this.attrValueCtls.getFlags() : BASE64_EXPLICIT;
            
            return GenericLdapUtils.createAttributeValue( attrID, attrValue, this.attrValueCtls.getCharSet(), b64Flags );
        }
        catch (UnsupportedEncodingException use) {
            // An UnsupportedEncodingException from the charset handling is rethrown as
            // InvalidEncodingException carrying the same message.
            throw new InvalidEncodingException(use.getMessage());
        }
    }

	private long numOfEntries = 0;
    private AttributeValueControls attrValueCtls = null;
    /**
     * "" means no search base, which is the condition tested in format(SearchResult).
     */
    private String searchBase = "";
    
}
