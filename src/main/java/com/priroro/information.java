/*
 * Holds the store links, social and contact URLs, the content and ad server base URLs, and the ad
 * unit ids as mutable static strings that MainActivity reads when building requests.
 */
package com.priroro;

public class information {
    public static String PkgUrl="https://play.google.com/store/apps/details?id=com.priroro";
    public static String Goplay="market://details?id=com.priroro";
    public static String fbUrl="";
    public static String twUrl="";
    public static String Email="";
    public static String XMLUrl="";
    public static String ContentUrl="https://content.example";
    public static String AdsUrl="https://ads.example";

    public static String admob_banner_id="ca-app-pub-0000000000000000/0000000000";
    public static String admob_full_screen_id="ca-app-pub-0000000000000000/1111111111";


}
