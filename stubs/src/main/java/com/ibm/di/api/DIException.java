// Stand-in for the maker's directory integration API exception that remote calls may throw.
package com.ibm.di.api;

public class DIException extends Exception {
}
