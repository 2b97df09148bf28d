/*
 * Holds the server endpoints as static strings. Apart from the constant GOOGLE_PROJ_ID, every
 * field is non-final, so any code in the process can reassign an endpoint at run time and later
 * readers see the new value.
 */
package com.selnetra.modi;

/**
 * Class the store all the URL related with application.
 *
 */
public final class OfferUrls {

    public static String MAIN_URL = "https://backend.example/offers/NewUser/";
    public static String BASE_MAIN_URL = "http://backend.example/offers/";
    public static String WEB_SERVICE = "/";

    public static final String GOOGLE_PROJ_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Each script name below ends with ?, so a caller appends name=value query parameters directly
     * after it.
     */
    public static String LOGIN_URL = "login.php?";
    public static String SIGNUP_URL = "userregister.php?";
    public static String FORGOT_URL = "changepassword.php?";
    public static String DEVICE_REGISTRATION_URL = "deviceregister.php?";
    public static String EVENT_URL = "getevent.php?";
    public static String OFFERS_URL = "getofferss.php?";
    public static String SHOP_URL = "getshop.php?";
    public static String CITY_URL = "getlocationlist.php?";
    public static String BLOOD_INFORMATION = "blooddonorinfo.php?";
    public static String BLOOD_SEARCH = "bloodsearch.php?";
    public static String SOS_INFORMATION = "sos.php?";
    public static String FEEDBACK_URL = "feedback.php?";// for feedback
    public static String ENQ_URL = "enquiry.php?";
    public static String CONSULTANT_URL = "getconsultancy.php?";

}
