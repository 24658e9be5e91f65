package com.ibm.piri;

class Copyright
{

	public static final String PACKAGE_VERSION="2.8.4.1";
	public static final String PACKAGE_NAME="IBM Java Commons Library (Project Piri Reis)";
	public static final String PACKAGE_NAME_SHORT="Project Piri Reis";

	/**
	 * Built from the name and version constants, so changing those also changes this notice.
	 */
	public static final String IBM_COPYRIGHT =
	"\n" +
	"Licensed Materials - Property of IBM\n" +
	"Package: " + PACKAGE_NAME_SHORT + " v" + PACKAGE_VERSION + " (com.ibm.piri)\n" +
	"(C) Copyright IBM Corporation 1997-2019. All Rights Reserved.\n" +
	"US Government Users Restricted Rights - Use, duplication, or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corporation\n";

	public static final String IBM_COPYRIGHT_SHORT =
	"\n" +
	"(C) Copyright IBM Corporation 1997-2019.\n";


	public static void main( String args[] )
	{
		new Copyright().printCopyright( Copyright.IBM_COPYRIGHT );
	}

	public void printCopyright( String theCopyright )
	{
		System.out.println( theCopyright );
	}

	Copyright()
	{
		Package		pkg = getClass().getPackage();

		// Both values come from the jar manifest; when absent the calls return null, and
		// concatenation prints the word null.
		System.out.println( "\nSpecification Version: " + pkg.getSpecificationVersion() );
		System.out.println( "Implementation Version: " + pkg.getImplementationVersion() );
	}
}
