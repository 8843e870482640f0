/*
 * Holds app-wide mutable static settings: server endpoint URLs built from one base address, plus
 * defaults for ads, referral, purchase and device flags that other code can overwrite at run time.
 * The endpoint URLs are joined once, when the class initializes, so later changes to IP leave them
 * unchanged.
 */
package com.zenlevio.surgery.instruments.app;

import android.graphics.Bitmap;

public class AppConfig {

    /**
     * Must keep its trailing slash, since endpoint file names are appended directly. The system
     * property backend.url points it at another server, such as one on this machine.
     */
    public static String IP = System.getProperty("backend.url", "https://backend.example/mobile/ver_1.0/");
    /**
     * Starts null, and no code in this class assigns it.
     */
    public static Bitmap MAIN_AD_IMAGE;
    public static String URL_SERVICE_AVAILABLE = IP + "checkserveravailable.php";
    public static String URL_GET_INFO = IP + "getinfo.php";
    public static String URL_REGISTRATION = IP + "registration.php";
    public static String LANGUAGE_CODE = "en";
    public static String MAIN_AD_IMAGE_URL = "";
    public static String MAIN_AD_NAV_URL = "";
    public static String REFERRER = "";
    public static String SHARE_LINK = "";
    public static String REFERALL_CODE = "";
    public static int REFERRER_COUNT = 0;
    public static boolean REFERRAL_PROGRAM = false;
    public static boolean VIDEO_PROGRAM = false;
    public static String PURCHASE_IAP = "";
    public static int DISCOUNT = 0;
    public static int AUTO_RATE_LOGINS = 10;
    public static String BOTTOM_AD_IMAGE_URL = "";
    public static String BOTTOM_AD_NAV_URL = "";
    public static boolean ADMOB_APP_OPEN = true;
    public static boolean ADMOB_BANNER = true;
    public static boolean ADMOB_NATIVE = true;
    public static boolean ADMOB_REWARDS = true;
    public static boolean ADMOB_INTERSTITIAL = true;
    public static int ADMOB_NATIVE_INTERVAL = 7;
    public static boolean IS_TABLET = false;
}
