package com.ibm.piri.tool.ldap;

import com.ibm.piri.util.GenericUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Monitors LDAP threads.
 * Responsible for keeping track of the threads, instructing them to 
 * start, and providing the client with statistics.
 * @see LdapThreadNode
 * @see LdapThread
 */
class ThreadWatcher extends Thread
{
	/**
	 * Starts a particular number of threads.
	 * @param inputSource The LDAP related data source.
	 * @param outputSource The output writer
	 * @throws RuntimeException When a technical problem occurs.
	 */
	public ThreadWatcher(BufferedReader inputSource, PrintStream outputSource) throws RuntimeException {
		// Both streams are stored before any LdapThreadNode is built, because run() later reads
		// more records from inputSource and writes to outputSource.
		if (inputSource != null)  {
			this.inputSource = inputSource; 
			this.outputSource = outputSource; 
			
			try {
				String ldapUrl = null;
				// The initial fill stops at whichever comes first: the record cap, the thread cap,
				// or end of input. The record counter is static, so every watcher in the JVM
				// shares it and a second watcher starts with the count already used.
				while ((numberOfInputRecordsRead < LoadGenerator.parms.getMaxNumberOfInputRecords()) &&
					   (this.ldapThreads.size() < LoadGenerator.parms.getNumberOfThreads()) &&
					   ((ldapUrl = inputSource.readLine()) != null))
				{
					// The count is taken before the node is created, so a record that was read
					// still counts toward the cap even if its node fails to construct.
					numberOfInputRecordsRead ++;
					
					// Wait for a few miliseconds to allow the threads to start..
					try {Thread.sleep(50);}
					catch (InterruptedException ie) {}

					// Start a thread..
					this.ldapThreads.put((new StringBuilder(String.valueOf(System.currentTimeMillis())).toString()), new LdapThreadNode(ldapUrl, outputSource));
				}
			}
			catch (IOException ioe) {
				// IOException is wrapped unchecked. Any nodes already started stay running, but
				// this watcher is never returned to the caller.
				throw new RuntimeException(ioe);
			}
		}
		else throw new RuntimeException("No input source specified");
	}

	/** 
	 * Monitors LDAP threads.
	 * @see LdapThreadNode
	 * @see LdapThread
	 */	
	public void run() {
		// Local fields..
		LdapThreadNode node = null; 
		String tid = null;
		List<String> tids = new Vector<String>();
		
		//Monitor..
		while (this.ldapThreads.size() > 0) {
			
			// Display the number of threads in the queue..
			GenericUtils.displayStd(outputSource, (new StringBuilder("Monitoring ")).append(this.ldapThreads.size()).append(" thread(s); ").append(numberOfInputRecordsRead).append(" record(s) read so far..\n").toString());
			
			// Loop through the LDAP threads.. 
			for(Enumeration<String> e = this.ldapThreads.keys(); e.hasMoreElements(); ) {
				// Keys are the millisecond clock value at insert time. The 50 ms sleep before each
				// put keeps two inserts from landing on the same key, which would replace an
				// earlier node in the table.
				tid = e.nextElement();
				node = this.ldapThreads.get(tid);
				
				// Check the thread's status..
				if (node.thread.hasError()) {
					if (LoadGenerator.parms.isVerboseOutput()) {GenericUtils.displayStd(outputSource, node.thread);}

					// Allow the thread to complete execution..
					try {node.thread.join(LoadGenerator.parms.getPollInterval());}
					catch (InterruptedException ie) {}
										
					// Retry?
					if (node.thread.isRetryAllowed()) {
						// The test uses >, not >=. With a maximum of 2, the attempts are the first
						// run plus retries counted 0, 1 and 2, so a record can run four times
						// before it is closed as failed.
						if (node.numberOfRetries > LoadGenerator.parms.getMaxNumberOfRetries())
						{
							// Close the thread..
							this.totalOperations ++;
							this.totalFailedOperations ++;
							this.totalResponseTime += node.thread.getActualTime();
							this.responseTimes.add(new Long(node.thread.getActualTime()));
							node.dispose();
							// Removal is deferred to a list because changing the Hashtable while
							// its Enumeration is being walked is not relied upon here.
							tids.add(tid);
						}
						else
						{
							// Dispose..
							node.thread.dispose();
							
							// Re-start..
							node.numberOfRetries ++;
							// A retry replaces only the thread inside the node and keeps the same
							// key, so the table size and the key for this record stay unchanged.
							node.thread = new LdapThread(node.ldapUrl, outputSource);
							node.thread.start();
						}
					}
					else
					{
						// Close the thread..
						this.totalOperations ++;
						this.totalFailedOperations ++;
						this.totalResponseTime += node.thread.getActualTime();
						this.responseTimes.add(new Long(node.thread.getActualTime()));
						node.dispose();
						tids.add(tid);
					}
				}
				
				else if (node.thread.isCompleted()) {
					if (LoadGenerator.parms.isVerboseOutput()) {GenericUtils.displayStd(outputSource, node.thread);}
					
					// Update the global information..
					this.totalOperations ++;
					// Only completed threads add to the entry count and to the authentication
					// counts. Failed and timed-out records add only to the operation count and the
					// response-time figures.
					this.totalSuccessfulOperations ++;
					
					// Load type 2 tracks authentication results
					if (LoadGenerator.parms.getLoadType() == LoadGenerator.AUTHENTICATION_LOAD)
					{
						// For load type 2, every completed operation is counted as exactly one
						// successful or one failed authentication.
						if (node.thread.isAuthenticated()) {this.totalSuccessfulAuthentications ++;}
						else {this.totalFailedAuthentications ++;}
					}
					
					this.totalNumberOfEntries += node.thread.getNumberOfEntries();
					this.totalResponseTime += node.thread.getActualTime();
					this.responseTimes.add(new Long(node.thread.getActualTime()));
					
					// Allow the thread to complete execution..
					try {node.thread.join(LoadGenerator.parms.getPollInterval());}
					catch (InterruptedException ie) {}
					
					// Close the thread..
					node.dispose();
					tids.add(tid);
				}
				else {
					// Running. Check for time-outs..
					if (node.thread.getElapsedTime() > LoadGenerator.parms.getThreadTimeOut()) {
						if (LoadGenerator.parms.isVerboseOutput()) {GenericUtils.displayStd(outputSource, node.thread);}
						
						// Allow the thread to complete execution..
						try {node.thread.join(LoadGenerator.parms.getPollInterval());}
						catch (InterruptedException ie) {}
						
						// A timeout follows the same retry limit as an error, but it ignores
						// isRetryAllowed, so a thread that timed out is always retried until the
						// limit is passed.
						if (node.numberOfRetries > LoadGenerator.parms.getMaxNumberOfRetries())
						{
							// Close the thread..
							this.totalOperations ++;
							this.totalTimedOutOperations ++;
							this.totalResponseTime += node.thread.getActualTime();
							this.responseTimes.add(new Long(node.thread.getActualTime()));
							node.dispose();
							tids.add(tid);
						}
						else
						{
							// Dispose..
							node.thread.dispose();
							
							// Re-start..
							node.numberOfRetries ++;
							node.thread = new LdapThread(node.ldapUrl, outputSource);
							node.thread.start();
						}
					}						
				}
			}
			
			// Close the completed threads..
			if (tids.size() > 0) {
				// Entries are removed only after the enumeration has finished. The list is then
				// cleared so it can be reused in the next pass.
				for(Iterator<String> e = tids.iterator(); e.hasNext();) {
					this.ldapThreads.remove(e.next());
				}	
				tids.clear();
			}
			
			// Allow the operating system to perform other duties..
			try {
				// This sleep sets the polling rate. Each error, completion or timeout also waits
				// up to one poll interval in join, so a single pass can last many intervals.
				Thread.sleep(LoadGenerator.parms.getPollInterval());
			} catch (InterruptedException ie) {}
			
			// Check for any more pending work items..
			boolean isDataAvailable = true;
			// Freed slots are refilled until the thread cap is reached again. When input is
			// exhausted or an IOException occurs, refilling stops for this pass only and is tried
			// again on the next one.
			while (isDataAvailable && (this.ldapThreads.size() < LoadGenerator.parms.getNumberOfThreads()))
			{
				try {
					String ldapUrl = null;
					if ((ldapUrl = this.inputSource.readLine()) != null) {
						// A line read after the cap has been reached is consumed and dropped. It
						// will not be read again in later passes.
						if (numberOfInputRecordsRead < LoadGenerator.parms.getMaxNumberOfInputRecords()) {
							numberOfInputRecordsRead ++;
							
							// The modulo runs on every refill. A threshold of 0 throws
							// ArithmeticException and ends the monitor thread.
							if ((numberOfInputRecordsRead % LoadGenerator.parms.getLazyThreadCThreshold()) == 0) {
								GenericUtils.displayStd(this.outputSource, "Running the lazy thread clean up process");
								System.gc();
							}
							
							// Wait for a few miliseconds to allow the threads to start..
							try {Thread.sleep(50);}
							catch (InterruptedException ie) {}
							
							// Start a thread..
							this.ldapThreads.put((new StringBuilder(String.valueOf(System.currentTimeMillis()))).toString(), new LdapThreadNode(ldapUrl, outputSource));
						}
						else isDataAvailable = false;
					} else isDataAvailable = false;
				}
				catch (IOException ioe) {
					GenericUtils.displayStd(this.outputSource, "Unable to read test data: ");
					ioe.printStackTrace(this.outputSource);
					isDataAvailable = false;
				}
			}
		} 
		// The outer loop exits only once the table is empty, so this final report always shows 0
		// threads.
		GenericUtils.displayStd(outputSource, (new StringBuilder("Monitoring ")).append(this.ldapThreads.size()).append(" thread(s); ").append(numberOfInputRecordsRead).append(" record(s) read so far..\n").toString());
	} 

	/**
	 * Get the accumulated number of runs.
	 * @return The number of times LDAP transactions have been attempted.
	 */
	public long getTotalOperations() {return this.totalOperations;}	
	
	/**
	 * Get the accumulated number of successful runs.
	 * @return The number of successful LDAP transactions.
	 */
	public long getTotalSuccessfulOperations() {return this.totalSuccessfulOperations;}
	
	/**
	 * Get the accumulated number of unsuccessful runs.
	 * @return The number of unsuccessful LDAP transactions.
	 */
	public long getTotalFailedOperations() {return this.totalFailedOperations;}

	/**
	 * Get the accumulated number of operations timed-out.
	 * @return The number of timed-out LDAP transactions.
	 */
	public long getTotalTimedOutOperations() {return this.totalTimedOutOperations;}

	/**
	 * Get the accumulated number of successful authentications.
	 * @return The number of successful authentications.
	 */
	public long getTotalSuccessfulAuthentications() {return this.totalSuccessfulAuthentications;}

	/**
	 * Get the accumulated number of unsuccessful authentications.
	 * @return The number of un-successful authentications.
	 */
	public long getTotalFailedAuthentications() {return this.totalFailedAuthentications;}

	/**
	 * Get the accumulated milliseconds spent on LDAP work.
	 * @return The accumulated response time in milliseconds.
	 */	
	public long getTotalResponseTime() {return this.totalResponseTime;}
	
	/**
	 * Get the number of entries processed.
	 * Useful when a search is specified in the URL query part.
	 * @return The number of entries returned by LDAP.
	 */
	public long getTotalNumberOfEntries() {return this.totalNumberOfEntries;}

	/**
	 * Get the collection of individual response times for each unit of work processed by LDAP.
	 * @return The list of individual response times measured in milliseconds.
	 */
	public List<Long> getResponseTimes() {return this.responseTimes;}
	
	/** Collection of ldap threads. */
	private Hashtable<String, LdapThreadNode> ldapThreads = new Hashtable<String, LdapThreadNode>();
	/** Input source. */
	private BufferedReader inputSource;
	/** Output source. */
	private PrintStream outputSource;
	
	/** Performance metrics. */
	private long totalOperations = 0;
	/**
	 * These counters are written only by the monitor thread and read through plain getters. Read
	 * them after the watcher has finished, for example after join.
	 */
	private long totalSuccessfulOperations = 0;
	private long totalFailedOperations = 0;
	private long totalTimedOutOperations = 0;
	private long totalSuccessfulAuthentications = 0;
	private long totalFailedAuthentications = 0;
	private long totalResponseTime = 0;
	private long totalNumberOfEntries = 0;
	/**
	 * A Vector is used so a caller can read the list while the monitor is still appending to it.
	 * The getter returns this same live instance.
	 */
	private List<Long> responseTimes = new Vector<Long>();
	
	/** Number of input records processed. */
	private static long numberOfInputRecordsRead = 0;
}
