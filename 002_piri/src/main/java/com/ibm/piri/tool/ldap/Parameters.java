/*
 * Holds every setting of one load run, starting from the defaults declared below. Each numeric
 * setter checks its value against a fixed range and silently ignores a value outside it, so the
 * field keeps its previous value instead of failing. LoadGenerator.checkArguments calls the
 * setters, and display prints the result. The getters are final and return the stored values,
 * including the live Properties object.
 */
package com.ibm.piri.tool.ldap;

import com.ibm.piri.util.GenericUtils;

import java.io.PrintStream;
import java.util.Properties;

class Parameters
{
    /**
     * Defaults and bounds used by the setters; for example, retries default to 2 and may not
     * exceed 2, so the retry count can only be lowered.
     */
    public static final int DEFAULT_NUMBER_OF_THREADS = 20;
    public static final long DEFAULT_POLL_INTERVAL = 500;
    public static final int DEFAULT_NUMBER_OF_RETRIES = 2;
    public static final int MINIMUM_LAZY_THREAD_THRESHOLD = 1000;
    public static final long DEFAULT_THREAD_TIMEOUT = 5000;
    public static final long MINIMUM_THREAD_TIMEOUT = 5000;
    public static final int MAXIMUM_NUMBER_OF_THREADS = 100;
    public static final long MINIMUM_POLL_INTERVAL = 50;
    public static final long MAXIMUM_POLL_INTERVAL = 5000;
    public static final int MAXIMUM_NUMBER_OF_RETRIES = 2;

    // Instance data
    private long threadTimeOut = DEFAULT_THREAD_TIMEOUT;

    /**
     * Starts empty and grows only through setJndiParameters, which merges entries into it rather
     * than replacing it.
     */
    private Properties jndiParameters = new Properties();

    private int numOfThreads = DEFAULT_NUMBER_OF_THREADS;
    
    private long pollInterval = DEFAULT_POLL_INTERVAL;

    private int maxNumberOfRetries = DEFAULT_NUMBER_OF_RETRIES;

    /**
     * Long.MAX_VALUE means no limit, and display prints the limit only when it is lower.
     */
    private long maxNumberOfInputRecords = Long.MAX_VALUE;

    /**
     * Starts at the minimum, which setLazyThreadThreshold itself will not accept, so it can only
     * be raised.
     */
    private long lazyThreadThreshold = MINIMUM_LAZY_THREAD_THRESHOLD;

    /**
     * Only AUTHENTICATION_LOAD is singled out; display treats any other value as a search load.
     */
    private int loadType = LoadGenerator.SEARCH_LOAD;

    private boolean sslConnection = false;

    private boolean verboseOutput = false;

    private boolean ignoreInvalidCredentials = false;

    /**
     * Stays null unless -h was given, and display then omits both the host and SSL lines.
     */
    private String ldapHost = null;

    /**
     * Prints one line per setting; the host, SSL, credential and input-limit lines appear only
     * when the related setting is in effect.
     */
    public void display(PrintStream outputSource)
    {  
        if (ldapHost != null) {

            GenericUtils.displayStd(outputSource,"LDAP Host ................... : " +
                                    ldapHost);

            GenericUtils.displayStd(outputSource,"SSL Connection .............. : " +
                                    sslConnection);
        }
        if (loadType == LoadGenerator.AUTHENTICATION_LOAD) {

            GenericUtils.displayStd(outputSource,"Load Type ................... : authentication");

            // This line ends with an extra newline, which leaves a blank line before the input
            // limit and thread settings.
            GenericUtils.displayStd(outputSource,"Ignore Invalid Credentials .. : " +
                                    ignoreInvalidCredentials + "\n");
        } else {
            GenericUtils.displayStd(outputSource,"Load Type ................... : search");
        }
        
        if (maxNumberOfInputRecords < Long.MAX_VALUE) {
            GenericUtils.displayStd(outputSource,"Input limit ................. : " +
                                    maxNumberOfInputRecords + " record(s)");
        }
  
        GenericUtils.displayStd(outputSource,"Number of threads ........... : " + numOfThreads);
        
        GenericUtils.displayStd(outputSource,"Thread timeout .............. : " + threadTimeOut + "ms");
       
        GenericUtils.displayStd(outputSource,"Lazy thread threshold ....... : " + lazyThreadThreshold);
        
        GenericUtils.displayStd(outputSource,"Poll interval ............... : " + pollInterval + "ms"); 
        
        GenericUtils.displayStd(outputSource,"Number of retries ........... : " + maxNumberOfRetries);
    }

    public void setLdapHost(String ldapHost) { this.ldapHost = ldapHost; }
    public void setIgnoreInvalidCredentials(boolean ignoreInvalidCredentials) { this.ignoreInvalidCredentials = ignoreInvalidCredentials; }
    public void setSslConnection(boolean sslConnection) { this.sslConnection = sslConnection; }
    public void setLoadType(int loadType) { this.loadType = loadType; }
    public void setJndiParameters(Properties jndiParameters)
    {
        // Entries with the same keys overwrite existing ones; null or empty input leaves the
        // current properties as they were.
        if (jndiParameters != null && !jndiParameters.isEmpty()) this.jndiParameters.putAll(jndiParameters);
    }
    public void setNumberOfThreads(int numOfThreads)
    {
        // Example: 0 or 150 threads are ignored and the count stays at 20.
        if (numOfThreads > 0 && numOfThreads <= MAXIMUM_NUMBER_OF_THREADS) {
            this.numOfThreads = numOfThreads;
        }
    }
    public void setMaxNumberOfRetries(int maxNumberOfRetries)
    {
        if (maxNumberOfRetries > 0 && maxNumberOfRetries <= MAXIMUM_NUMBER_OF_RETRIES) {
            this.maxNumberOfRetries = maxNumberOfRetries;
        }
    }
    public void setMaxNumberOfInputRecords(long maxNumberOfInputRecords)
    {
        // The upper check always holds for a long, so only non-positive values are rejected.
        if (maxNumberOfInputRecords > 0 && maxNumberOfInputRecords <= Long.MAX_VALUE)
            this.maxNumberOfInputRecords = maxNumberOfInputRecords;
    }
    public void setLazyThreadThreshold(long lazyThreadThreshold)
    {
        // The comparison is strict: 1000 itself is rejected and 1001 is accepted.
        if (lazyThreadThreshold > MINIMUM_LAZY_THREAD_THRESHOLD &&
            lazyThreadThreshold <= Long.MAX_VALUE) this.lazyThreadThreshold = lazyThreadThreshold;
    }
    public void setPollInterval(long pollInterval)
    {
        // Inclusive at both ends: 50 and 5000 are accepted, 49 and 5001 are not.
        if (pollInterval >= MINIMUM_POLL_INTERVAL && pollInterval <= MAXIMUM_POLL_INTERVAL) this.pollInterval = pollInterval;
    }
    public void setThreadTimeOut(long threadTimeOut)
    {
        // There is no upper bound; anything from 5000 ms up is accepted.
        if (threadTimeOut >= MINIMUM_THREAD_TIMEOUT) this.threadTimeOut = threadTimeOut;
    }
    public void setVerboseOutput(boolean verboseOutput) { this.verboseOutput = verboseOutput; }

    public final String getLdapHost(){ return ldapHost; }
    public final boolean ignoreInvalidCredentials(){ return ignoreInvalidCredentials; }
    public final boolean isSslConnection(){ return sslConnection; }
    public final int getLoadType(){ return loadType; }
    /**
     * Returns the internal Properties instance, so changes made by the caller affect the stored
     * parameters.
     */
    public final Properties getJndiParameters(){ return jndiParameters; }
    public final int getNumberOfThreads() { return numOfThreads; }
    public final int getMaxNumberOfRetries() { return maxNumberOfRetries; }
    public final long getMaxNumberOfInputRecords() { return maxNumberOfInputRecords; }
    public final long getPollInterval() { return pollInterval; }
    public final long getThreadTimeOut() { return threadTimeOut; }
    /**
     * Returns the value stored by setLazyThreadThreshold.
     */
    public final long getLazyThreadCThreshold() { return lazyThreadThreshold; }
    public final boolean isVerboseOutput() { return verboseOutput; }
}
