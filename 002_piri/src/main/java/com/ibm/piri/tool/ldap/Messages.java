package com.ibm.piri.tool.ldap;

/**
 * Class that holds the messages used by the runtime test data load generator.
 */
class Messages
{

    // Errors related to search-based processing
    public static final String ERROR_MSG_NO_SEARCH_RESULT = "Unable to retrieve search result for ";
    /**
     * Raised when an authentication search matches more than one entry, so the bind target is
     * ambiguous.
     */
    public static final String ERROR_MSG_AUTH_MULTIPLE_ENTRIES = "Multiple entries found in search result for ";
    public static final String ERROR_MSG_CRITICAL_BINDNAME_EXT = "No bindname value specified when bindname extension is critical";
    /**
     * An authentication load needs a password for every bind; this reports one that is null.
     */
    public static final String ERROR_MSG_NO_BIND_PASSWORD = "Null bind password when generating authentication load";

    // Errors related to server-side sort control
    public static final String ERROR_MSG_NO_SORT_ATTRIBUTE = "No sort attribute specified";
    public static final String ERROR_MSG_SORT_CONTROL_EXCEPTION = "Unable to create critical server-sider sort control";

    // Errors related to paged results control processing
    public static final String ERROR_MSG_INVALID_PAGE_SIZE = "Invalid page size specified";
    public static final String ERROR_MSG_PAGED_RESULTS_CONTROL_EXCEPTION = "Unable to create critical paged results control";

    // Errors related to invalid test data specified
    public static final String ERROR_MSG_NO_DATA = "Unable to read test data: ";
    public static final String ERROR_MSG_NO_INPUT_SOURCE = "No input source specified";

    // Informational message related to threshold monitoring
    public static final String INFO_MSG_LAZY_THREAD_THRESHOLD = "Running the lazy thread clean up process";

    /**
     * Empty private constructor so that objects of this
     * class are never created.
     */
    private Messages(){}
}
