package com.ibm.piri.util.rexx;

/**
 * <p>A double-ended queue in which items can be added to and removed from either end. This class is useful
 * when processing words in a string.</p>
 * 
 * <h4>Example Usage</h4>
 * <pre>
 * RexxString text = new RexxString( "Hello World" );
 * Deque words = text.toDeque();
 *
 * while ( words.countItems() > 0 ) {
 *    RexxString word = (RexxString) words.pullHead(); // Or pullTail
 *
 *    System.out.println( "word: " + word );
 * }
 * </pre>
 *
 * <h4>Referenced By</h4>
 * <p>See the constructor and method sections for information on where this object is used.</p>
 */
public class Deque {
	
	/**
	 * Head and tail are both null exactly when numberOfItems is 0.
	 */
	private Node queueHead = null;
	private Node queueTail = null;
	private int numberOfItems = 0;
	
	 /**
	 * Push an item on to the queue's head.        
	 * @param obj The item to be pushed onto the queue.
	 * @see com.ibm.piri.util.rexx.RexxString#toDeque
	 */
	 public void pushHead( Object obj ) {
		 
		 // If null entry, just make it blank string
		 Node newNode = new Node( obj == null ? Constants.BLANK_STRING : obj );
		 
		 // The count is raised before linking, but nothing between can fail, so the count and the
		 // links never disagree on return.
		 this.numberOfItems++;
		 
		 // An empty queue gets one node that is both head and tail, so either end can be pulled
		 // next.
		 if ( queueHead == null ) {
			 queueHead = newNode;
			 queueTail = newNode;
		 }
		 else {
			 // Links are made in both directions so pullTail can walk back through prevNode after
			 // pushHead calls.
			 queueHead.prevNode = newNode;
			 newNode.nextNode = queueHead;
			 queueHead = newNode;
		 }
	 }
	 
	 /**
	 * Push an item on to the queue's tail.        
	 * @param obj The item to be pushed onto the queue.
	 * @see com.ibm.piri.util.rexx.RexxString#toDeque
	 */
	 public void pushTail( Object obj ) {
		 
		 // If null entry, just make it blank string
		 Node newNode = new Node( obj == null ? Constants.BLANK_STRING : obj );
		 
		 this.numberOfItems++;
		 
		 if ( queueHead == null ) {
			 queueHead = newNode;
			 queueTail = newNode;
		 }
		 else {
			 queueTail.nextNode = newNode;
			 newNode.prevNode = queueTail;
			 queueTail = newNode;
		 }
	 }
	 
	 /**
	 * Pull an item from the head of the queue.  This method removes the head item from the queue. If
	 * an item is not present at the head of the queue, a null value is returned.        
	 * @return The item pulled from the head of the queue or null if the queue is empty.
	 */
	 public Object pullHead() {
		 
		 // Testing the count instead of queueHead gives the same answer while the head/tail
		 // invariant holds; a null return therefore always means empty, never a stored null,
		 // because nulls are stored as a blank.
		 if ( this.numberOfItems == 0 ) return null;
		     
		 Object popHead = queueHead.item;
		 // When the last item leaves, the tail must be cleared as well, or peekTail would return a
		 // removed item.
		 queueHead = queueHead.nextNode;
		 
		 // Unlink the removed node so both ends stay consistent
		 if ( queueHead != null ) queueHead.prevNode = null;
		 else queueTail = null;
		 
		 this.numberOfItems--;
		 
		 return popHead;
	 }
	 
	 /**
	 * Pull an item from the tail of the queue.  This method removes the tail item from the queue. If
	 * an item is not present at the tail of the queue, a null value is returned.        
	 * @return The item pulled from the tail of the queue or null if the queue is empty.
	 */
	 public Object pullTail() {
		 
		 if ( this.numberOfItems == 0 ) return null;
		     
		 Object popTail = queueTail.item;
		 // Mirror of pullHead: removing the only node clears queueHead too.
		 queueTail = queueTail.prevNode;
		 
		 // Unlink the removed node so both ends stay consistent
		 if ( queueTail != null ) queueTail.nextNode = null;
		 else queueHead = null;
		 
		 this.numberOfItems--;
		 
		 return popTail;
	 }
	 
	 /**
	 * Peek at the head item in the queue.  This method returns the head item but does not modify
	 * the queue in any way. If an item is not present at the head of the queue, a null value is returned.
	 * @return The item at the head of the queue or null if the queue is empty.        
	 */
	 public Object peekHead() {
		 
		 // Peeking an empty queue returns null without touching the links.
		 if ( this.numberOfItems == 0 ) return null;
		 
		 return queueHead.item;
	 }
	 
	 /**
	 * Peek at the tail item in the queue.  This method returns the tail item but does not modify
	 * the queue in any way. If an item is not present at the tail of the queue, a null value is returned.
	 * @return The item at the tail of the queue or null if the queue is empty.        
	 */
	 public Object peekTail() {
		 
		 if ( this.numberOfItems == 0 ) return null;
		 
		 return queueTail.item;
	 }
	 
	 /**
	 * Method countItems returns the number of items in the queue associated with this object.        
	 * @return The number of items in the queue.
	 */
	 public int countItems() {
		  return this.numberOfItems;
	 }

} // End of Deque Class
