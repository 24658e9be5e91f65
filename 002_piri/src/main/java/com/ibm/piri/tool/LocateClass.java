package com.ibm.piri.tool;

/**
 * <p><b>Description</b></p>
 * <p> Looks up CLASSNAME on the local classpath</p>
 * <p>This file is part of Project Piri Reis</p>
 */

public class LocateClass {
    
        
    /** 
    * Creates a <code>LocateClass</code>
    *                 
    */                      
    private LocateClass()
    {
    } // LocateClass()

    /**
     * Entry point for this application
     */
    public static void main(String args[])
    { 
        // Is there a CLASSNAME specified?
        if (args.length == 0)
        {
            // With no arguments, usage goes to stderr and the exit code is 1.
            System.err.print("Usage: java com.ibm.piri.tool.LocateClass");
            System.err.println(" CLASSNAME [CLASSNAME [..]]");
            System.exit(1);
        }
        
        // Let's find them and return their exact location 
        // or an error message if not found
        Class<?> myClass = null;
        // Each class name is looked up independently, so one failure does not stop the others.
        String classUri = null;
        for (int i=0; i<args.length; i++)
        {
            // The prefix is printed before the lookup, so both the found and the not-found
            // outcomes complete the same line.
            System.out.print(args[i] + " is ");
            try
            {
                // Loads and returns a Class
                myClass = Class.forName(args[i]);
                
                // Generate the URI of the class
                classUri = "/" + args[i].replace('.', '/') + ".class";
                
                // Returns the URL to the class
                System.out.println(myClass.getResource(classUri));
            }
            catch (ClassNotFoundException cnfe)
            {
                System.out.println("not found.");
            }
            catch (LinkageError le)
            {
                // Found, but a missing dependency or a failing static initializer stops it loading.
                System.out.println("not loadable: " + le);
            }
            
        } // for
                
    } // main()
    
} // LocateClass
