/*
 * Process-wide static strings, all starting empty; the tests show MainActivity filling network
 * type, version and country.
 */
package com.priroro;

public class GlobalVars {
    public static String network_type="";
    public static String currentCountryISO="";
    public static String currentCountryISO_ccode="";
    public static String dev_uid="";
    public static String app_version="";
    public static String device_netmac="";
}
