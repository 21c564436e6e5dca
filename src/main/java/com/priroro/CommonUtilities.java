/*
 * Two process-wide mutable strings, shared through static fields and starting empty.
 */
package com.priroro;

public class CommonUtilities {
    public static String currentPhoneNumber="";
    public static String devuid="";
}
