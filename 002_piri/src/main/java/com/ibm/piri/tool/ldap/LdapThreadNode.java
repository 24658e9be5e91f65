/*
 * Pairs an LDAP URL with the LdapThread that runs it; the thread starts as soon as the node is
 * built, and dispose drops both references.
 */
package com.ibm.piri.tool.ldap;

class LdapThreadNode
{
  //Encapsulated attributes
  public LdapThread thread     = null;
  public int numberOfRetries   = 1;
  public String ldapUrl = null;
    
  /**
   * Constructor
   */
  public LdapThreadNode(java.lang.String ldapUrl, java.io.PrintStream outputSource)
  {
	super();
    this.ldapUrl = ldapUrl;
	thread = new LdapThread(ldapUrl, outputSource);
	thread.start();
  }
    
  /**
   * Dispose method
   */
  public void dispose()
  {
	if( thread!=null ) {
      thread.dispose();
      thread = null;
    }
	ldapUrl = null;
  }		
}
