package com.ibm.piri.util.rexx;

/**
 * <p>Represents a node in a double-ended queue.</p>
 */

public class Node {
	
	protected Node( Object objectItem ) {
		// A null item becomes a blank, so a pulled or peeked item is null only when the queue is
		// empty.
		this.item = objectItem== null ? Constants.BLANK_STRING : objectItem;
	}
	
   protected Object item = null;
   protected Node nextNode = null;
   protected Node prevNode = null;
	 
} // End of Node Class
