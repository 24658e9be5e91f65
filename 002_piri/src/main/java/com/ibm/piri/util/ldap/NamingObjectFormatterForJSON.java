package com.ibm.piri.util.ldap;

import com.ibm.piri.util.GenericUtils;

import java.io.StringWriter;
import java.util.Map;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchResult;

/**
 * Writes LDAP naming objects as JSON text, using the same parameter handling and DN rules as the
 * DSML formatter.
 */
class NamingObjectFormatterForJSON extends NamingObjectFormatter
{
	
	protected NamingObjectFormatterForJSON(Map<String,Object> parameters) 
	{
		super(parameters);
		
        boolean noAttrValueCtlsParm = true;
        if (this.hasParameter("com.ibm.piri.util.ldap.formatter.attribute.value.ctls")) {
            Object o = this.getParameter("com.ibm.piri.util.ldap.formatter.attribute.value.ctls");
            if ((o != null) && (o instanceof AttributeValueControls)) {
                // The controls are cloned so that dispose() below releases this formatter's own
                // copy and not the caller's object.
                this.attrValueCtls = (AttributeValueControls) ((AttributeValueControls) o).clone();
                noAttrValueCtlsParm = false;
            }
        }
        
        if (noAttrValueCtlsParm) {
            int formatterFlags = 0;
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
                this.searchBase = ((String) o).trim();
            }
        }
        
	}

    /* (non-Javadoc)
     * Format the search results from a search request, if any.
     * 
     * @param entries NamingEnumeration of search results
     * @return String  List of entries found
     * @throws NamingException
     * @see NamingObjectFormatter
     */
    public String format(NamingEnumeration<?> entries) throws NamingException {
    	StringWriter sw = new StringWriter();
    	String jsonHeader = "{ \"entry\": [\n";
    	
        // A null enumeration returns an empty string, but an empty one still returns the header
        // and footer with an empty entry array.
        if (entries != null) {
        	sw.write(jsonHeader);

            Object element = null;
            while (entries.hasMore()) {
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
                	// This message appends the Class object itself, so the text includes the
                	// "class " prefix, unlike the DSML version.
                	throw new NamingException(new StringBuilder("Unsupported object encountered in NamingEnumeration: ").append(element.getClass()).toString());
                }
                
        		// The count accumulates across calls and is never reset, so getCount() reports the
        		// total over every format(NamingEnumeration) call on this instance.
        		this.numOfEntries++;
        		// The loop exits before the separator, so commas go only between elements and
        		// never after the last one.
        		if (!entries.hasMore()) break;

        		sw.write(",\n");
            }
            
            sw.write("\n]\n\n\n}");
        }
        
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
    	
        if (entry != null) {
        	StringBuilder dn = new StringBuilder();
            boolean isFullNameAvailable = false;
            
            try {
            	dn.append(entry.getNameInNamespace());
            	isFullNameAvailable = true;
            } catch (UnsupportedOperationException uoe) {
                // Full name not available; fall back to the relative name
            	dn.append(entry.getName());
            }

            if ( ( !isFullNameAvailable ) && ( !"".equals( this.searchBase ) ) ) {
            	if (dn.length() > 0) {
                    dn.append( "," );
                }
                dn.append( this.searchBase );
            }
            
        	AttributeValue attrValue = GenericLdapUtils.createAttributeValue( "dn", dn, this.attrValueCtls );
        	
            sw.write( "{ \"dn\": \"" );
            if ( attrValue.isBase64Encoded() ) {
            	// A base64 value is marked by a "{base64}" prefix inside the JSON string, since
            	// JSON has no attribute slot for the encoding as DSML does.
            	sw.write("{base64}");
            }
            sw.write( GenericUtils.jsonEscape( attrValue.getValue() ) );
            sw.write( "\",\n" );
            sw.write("\"attribute\": [\n");
            
            Attributes attrs = entry.getAttributes();
            // Null or empty attributes leave an empty "attribute" array rather than omitting the
            // key.
            if ((attrs != null) && (attrs.size() > 0)) {
                sw.write( this.format( entry.getAttributes() ) );
            }
            
            sw.write("]\n}");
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
        	NamingEnumeration<?> elementList = attrs.getAll();
            Attribute attr = null;
            
            // Unlike the DSML output, objectclass is not handled specially here and is written
            // like any other attribute.
            while (true) {
            	attr = ( Attribute )elementList.next();
                // An empty attribute writes nothing, so the comma goes before each attribute that
                // has values, once another has been written.
                if (attr.size() > 0 && sw.getBuffer().length() > 0) {
            		sw.write(",\n");
                }
                sw.write( this.format( attr ) );
                if (!elementList.hasMore()) break;
            }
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

    public void dispose() 
    {
    	super.dispose();
    	
    	if (this.attrValueCtls != null)
    	{
    	    this.attrValueCtls.dispose();
    	    this.attrValueCtls = null;
    	}
    	this.searchBase = null;
    }

    
    protected String format(Attribute attr, boolean includeAttrId) throws NamingException {
    	StringWriter sw = new StringWriter();
    	int n = 0;
    	
        if ((attr != null) && ((n = attr.size()) > 0)) {
        	String attrID = attr.getID();
        	
        	if (includeAttrId) {
        		sw.write("{ \"name\": \"");
        		// The name is written without JSON escaping, unlike the values, which go through
        		// jsonEscape.
        		sw.write( attrID );
        		sw.write("\", ");
        	}
        	
            sw.write("\"value\": [ ");
            // For example, with n = 3 values, k = 2, so separators are written after index 0 and
            // index 1 only.
            int k = n-1;	// Index of the last value in the attribute
            for (int i=0; i <= k; i++) {
            	// Values are read by index here, whereas the DSML version enumerates them. Null
            	// values are not skipped in this formatter.
            	AttributeValue attrValue = GenericLdapUtils.createAttributeValue( attrID, attr.get(i), this.attrValueCtls );
                sw.write("\"");
            	if ( attrValue.isBase64Encoded() ) {
                	sw.write( "{base64}" );
                }
                sw.write( GenericUtils.jsonEscape( attrValue.getValue() ) );
                sw.write("\"");
                if (i < k) {
                	sw.write(", ");
                }
            }
            sw.write(" ] }");
            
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
    	int n;
    	
    	if (modItems != null) {
    		sw.write("\"modification\": [ ");
    		
    		Attribute attr = null;
    		String attrID = null;
    		// When modItems is empty, n is -1 and the loop body never runs, so the output is an
    		// empty modification array.
    		n = modItems.length-1;	// Index of the last item in the array
    		for (int i=0; i < modItems.length; i++) {
    			int modOp = modItems[i].getModificationOp();
    			attr = modItems[i].getAttribute();
    			attrID = attr.getID(); 
    			
        		sw.write("{ \"name\": \"");
        		sw.write(attrID);
        		sw.write( "\", \"operation\": \"" );
    			if ( modOp == DirContext.ADD_ATTRIBUTE ) {
    				sw.write( "add" );
    			}
    			else if ( modOp == DirContext.REMOVE_ATTRIBUTE ) {
    				sw.write( "delete" );
    			}
    			else {
    				sw.write( "replace" );
    			}
        		sw.write( "\", " );

    			// Passing false leaves out the name wrapper, so the written output is the "value"
    			// key, then the "value" array and the item's closing brace; an attribute with no
    			// values (a delete of the whole attribute) writes nothing, so its item is closed here.
    			sw.write( this.format( attr, false) );
    			if (attr.size() == 0) {
    				sw.write( "\"value\": [ ] }" );
    			}
    			
    			if (i < n) {
    				sw.write(",");
    			}
    			sw.write("\n");
    		}
    		
    		sw.write("]");
    	}
    	
        return  sw.toString();	   	
    }
    
	private long numOfEntries = 0;
    private AttributeValueControls attrValueCtls = null;
    private String searchBase = "";
	
}
