/*
 * Joins every argument after the first with single spaces and prints the x-www-form-urlencoded
 * form, encoded with the charset named by the first argument; an unknown charset name throws
 * UnsupportedEncodingException out of main.
 */
package com.ibm.piri.tool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * <p><b>Description</b></p>
 * <p> Converts the given text to x-www-form-urlencoded format</p>
 */

public class UrlEncode {
    
        
    /** 
     * Creates a <code>UrlEncode</code>
     *                 
     */                      
    private UrlEncode()
    {

    } 
    
    /**
     * Entry point for this application
     */
    public static void main(String args[]) throws UnsupportedEncodingException
    { 
        if (args.length < 2)
        {
            System.err.println("Usage: java com.ibm.piri.tool.UrlEncode CHARSET TEXT");
            System.exit(1);
        }
        
        StringBuffer sb = new StringBuffer();
        // For example, the arguments UTF-8 a b&c become "a b&c" and print as a+b%26c.
        for (int i=1,k=args.length-1; i<=k; i++)
        {
            sb.append(args[i]);
            if (i < k) sb.append(' ');
        }
        System.out.println(URLEncoder.encode(sb.toString(), args[0]));
    }
}
