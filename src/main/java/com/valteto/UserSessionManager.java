/*
 * Keeps the app's session and settings in one private SharedPreferences file, "AndroidSalesPref",
 * through a single editor created in the constructor. Every write method puts its values and calls
 * commit, which saves synchronously before returning; every read returns null for a missing string
 * and 0 for a missing int, or false for the login flag. checkLogin uses the login flag to decide
 * whether to launch LoginRegActivity, and logoutUser removes a fixed set of keys while leaving the
 * rest in place. Grouped getters return arrays whose positions follow the parameter order of the
 * matching create method.
 */
package com.valteto;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelravex.digitalgorkha.sigmwithdg.splash.LoginRegActivity;

import java.util.HashMap;

public class UserSessionManager {

    // Shared Preferences reference
    SharedPreferences pref;

    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Sharedpref file name
    private static final String PREFER_NAME = "AndroidSalesPref";

    // All Shared Preferences Keys
    private static final String IS_USER_LOGIN = "IsUserLoggedIn";

    // User name (make variable public to access from outside)
    public static final String KEY_NAME = "username";

    // Password (make variable public to access from outside)
    public static final String KEY_PASSWORD = "password";

    // Login type (make variable public to access from outside)
    public static final String KEY_TYPE = "type";

    /**
     * Slide-setting keys, written together by createSettingSlide and cleared by logoutUser.
     */
    public static final String KEY_WELCOME = "KEY_WELCOME";
    public static final String KEY_RELATION = "KEY_RELATION";
    public static final String KEY_VDETAILS = "KEY_VDETAILS";
    public static final String KEY_MEETING = "KEY_MEETING";
    public static final String KEY_TXT_COLOR = "KEY_TXT_COLOR";
    public static final String KEY_SETTING_ON = "KEY_SETTING_ON";

    public static final String KEY_NDA = "KEY_NDA";
    public static final String KEY_NDA_STATUS = "KEY_NDA_STATUS";
    public static final String KEY_VSIGN_STATUS = "KEY_VSIGN_STATUS";
    public static final String KEY_MENU_FLAG = "KEY_MENU_FLAG";
    public static final String KEY_DAY_TODAY = "KEY_DAY_TODAY";

    public static final String KEY_SMS_NOTIFICATION = "KEY_SMS_NOTIFICATION";
    public static final String KEY_EMAIL_NOTIFICATION = "KEY_EMAIL_NOTIFICATION";
    public static final String KEY_SMS_DELIVERY_NOTIFICATION = "KEY_SMS_DELIVERY_NOTIFICATION";
    public static final String KEY_EMAIL_DELIVERY_NOTIFICATION = "KEY_EMAIL_DELIVERY_NOTIFICATION";
    public static final String KEY_SMS_VENDOR_NOTIFICATION = "KEY_SMS_VENDOR_NOTIFICATION";
    public static final String KEY_EMAIL_VENDOR_NOTIFICATION = "KEY_EMAIL_VENDOR_NOTIFICATION";


    public static final String KEY_COLLEGE_FLAG = "KEY_COLLEGE_FLAG";
    public static final String KEY_VISITOR_FLAG = "KEY_VISITOR_FLAG";
    public static final String KEY_UNAME = "KEY_UNAME";
    public static final String KEY_UPASS = "KEY_UPASS";
    public static final String KEY_GAURD_ID = "KEY_GAURD_ID";
    public static final String KEY_ORG_ID = "KEY_ORG_ID";
    public static final String KEY__ORG_IMAGE = "KEY__ORG_IMAGE";
    public static final String KEY__ORG_NAME = "KEY__ORG_NAME";
    public static final String KEY_GAURD_NAME = "KEY_GAURD_NAME";
    public static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";

    public static final String KEY_COUNTRY_CODE = "KEY_COUNTRY_CODE";

    public static final String KEY_OFFICE_EMAIL = "KEY_OFFICE_EMAIL";

    /**
     * KEY_OTP_SCREEN and KEY_CUSTOM_MEETING hold ints from createCustomOTP_FORM_FLAG, not strings.
     */
    public static final String KEY_OTP_SCREEN = "KEY_OTP_SCREEN";
    public static final String KEY_CUSTOM_MEETING = "KEY_CUSTOM_MEETING";

    public static final String KEY_OTP = "KEY_OTP";
    public static final String KEY_OTP_MOBILE = "KEY_OTP_MOBILE";

    public static final String KEY_CUSTOM_CHECKOUT = "KEY_CUSTOM_CHECKOUT";


    public static final String KEY_UPDATE_DATE = "KEY_UPDATE_DATE";
    public static final String KEY_UPDATE_NAME = "KEY_UPDATE_NAME";
    public static final String KEY_UPDATE_TYPE = "KEY_UPDATE_TYPE";

    // Constructor
    public UserSessionManager(Context context) {
        // A null context fails at the next line with NullPointerException.
        this._context = context;
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        // The one editor is shared by all methods, and each method commits what it put, so no
        // write waits on another call.
        editor = pref.edit();
    }

    /**
     * Create login session
     */
    public void createUserLoginSession(String uName, String uPassword, int type) {
        // Storing login value as TRUE
        editor.putBoolean(IS_USER_LOGIN, true);

        // Storing name in pref
        editor.putString(KEY_NAME, uName);

        // Storing password in pref
        editor.putString(KEY_PASSWORD, uPassword);

        // Storing login type in pref
        editor.putInt(KEY_TYPE, type);

        // commit changes
        editor.commit();
    }

    /**
     * Check login method wil check user login status
     * If false it will redirect user to login page Else won't do anything
     */
    public boolean checkLogin() {
        // Check login status
        if (!this.isUserLoggedIn()) {

            // user is not logged in redirect him to Login Activity
            Intent i = new Intent(_context, LoginRegActivity.class);

            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Starting an activity from a context that may not be an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, set above; CLEAR_TOP closes activities above an existing
            // LoginRegActivity in the task.
            _context.startActivity(i);
            // true means the user was not logged in and the login screen was started; false means
            // the flag was set and nothing happened.
            return true;
        }
        return false;
    }

    /**
     * Get stored session data
     */
    public HashMap<String, String> getUserDetails() {
        // The map always has two keys, KEY_NAME and KEY_PASSWORD; either value is null when
        // createUserLoginSession has not stored it or logoutUser removed it.
        HashMap<String, String> user = new HashMap<String, String>();
        // user name
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));

        // user password
        user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, null));
        return user;
    }

    /**
     * Clear session details
     */
    public void logoutUser() {
        // Clearing session data from Shared Preferences
        editor.remove(KEY_NAME);
        // Only the listed keys are cleared; KEY_NDA, KEY_GAURD_NAME, country code, office email,
        // OTP and OTP mobile, menu flag, saved day, delivery and vendor notification settings,
        // college and visitor flags and the update fields all stay after logout. A key that must
        // not outlive a session has to be added here.
        editor.remove(KEY_PASSWORD);
        editor.remove(KEY_TYPE);
        editor.remove(IS_USER_LOGIN);
        editor.remove(KEY_WELCOME);
        editor.remove(KEY_RELATION);
        editor.remove(KEY_VDETAILS);
        editor.remove(KEY_MEETING);
        editor.remove(KEY_TXT_COLOR);
        editor.remove(KEY_SETTING_ON);
        editor.remove(KEY_NDA_STATUS);
        editor.remove(KEY_VSIGN_STATUS);
        editor.remove(KEY_EMAIL_NOTIFICATION);
        editor.remove(KEY_SMS_NOTIFICATION);
        editor.remove(KEY_UNAME);
        editor.remove(KEY_UPASS);
        editor.remove(KEY_GAURD_ID);
        editor.remove(KEY_ORG_ID);
        editor.remove(KEY__ORG_IMAGE);
        editor.remove(KEY__ORG_NAME);
        editor.remove(KEY_DEVICE_ID);
        editor.remove(KEY_OTP_SCREEN);
        editor.remove(KEY_CUSTOM_MEETING);
        editor.remove(KEY_CUSTOM_CHECKOUT);

        // One commit applies all removals together.
        editor.commit();
    }

    // Check for login
    public boolean isUserLoggedIn() {
        // A missing key reads as false, which is the state before createUserLoginSession and after
        // logoutUser.
        return pref.getBoolean(IS_USER_LOGIN, false);
    }

    // Stored login type
    public int loginTypeName() {
        // 0 is returned both when no type was stored and when type 0 was stored, so the two cannot
        // be told apart.
        return pref.getInt(KEY_TYPE, 0);
    }

    /**
     * Stores six strings under separate keys in one commit; getSettingSlide returns them in this
     * parameter order.
     */
    public void createSettingSlide(String SlideWelcome, String SlideRelation,
                                   String SlideVDetails, String SlideMeeting, String txtColor, String settingflag) {

        editor.putString(KEY_WELCOME, SlideWelcome);

        editor.putString(KEY_RELATION, SlideRelation);

        editor.putString(KEY_VDETAILS, SlideVDetails);

        editor.putString(KEY_MEETING, SlideMeeting);

        editor.putString(KEY_TXT_COLOR, txtColor);

        editor.putString(KEY_SETTING_ON, settingflag);

        // commit changes
        editor.commit();
    }

    public String[] getSettingSlide() {
        String wel = pref.getString(KEY_WELCOME, null);

        String rel = pref.getString(KEY_RELATION, null);
        String vdetails = pref.getString(KEY_VDETAILS, null);
        String vmeeting = pref.getString(KEY_MEETING, null);
        String txtColor = pref.getString(KEY_TXT_COLOR, null);
        String settin = pref.getString(KEY_SETTING_ON, null);
        // Index order: 0 welcome, 1 relation, 2 visitor details, 3 meeting, 4 text color, 5
        // setting flag; any entry is null if never stored or cleared by logoutUser.
        String[] data = {wel, rel, vdetails, vmeeting, txtColor, settin};

        return data;
    }

    /**
     * KEY_NDA is removed only by flushNDA, not by logoutUser, so it survives logout.
     */
    public void createNDA(String name) {
        // Storing name in pref
        editor.putString(KEY_NDA, name);

        // commit changes
        editor.commit();
    }


    /**
     * Returns null when unset or after flushNDA.
     */
    public String getNDA() {
        return pref.getString(KEY_NDA, null);
    }

    public void flushNDA() {
        // Removing the stored NDA
        editor.remove(KEY_NDA);

        editor.commit();
    }

    /**
     * Writes KEY_VSIGN_STATUS, the value getVSignStatus reads; logoutUser clears it.
     */
    public void createVSkipSign(String name) {
        // Storing name in pref
        editor.putString(KEY_VSIGN_STATUS, name);

        // commit changes
        editor.commit();
    }

    public String getVSignStatus() {
        return pref.getString(KEY_VSIGN_STATUS, null);
    }


    /**
     * KEY_NDA_STATUS is separate from KEY_NDA and, unlike it, is cleared by logoutUser.
     */
    public void createNDAStatus(String name) {
        // Storing name in pref
        editor.putString(KEY_NDA_STATUS, name);

        // commit changes
        editor.commit();
    }


    public String getNDAStatus() {
        return pref.getString(KEY_NDA_STATUS, null);
    }

    public void createMenuStatus(int count) {
        editor.putInt(KEY_MENU_FLAG, count);

        // commit changes
        editor.commit();
    }


    /**
     * Returns 0 when createMenuStatus was never called; the value persists across logout.
     */
    public int getMenuStatus() {
        return pref.getInt(KEY_MENU_FLAG, 0);
    }

    /**
     * Stores three strings under the KEY_UPDATE_ keys; logoutUser does not remove them.
     */
    public void createUpdate(String d1, String name, String type) {
        editor.putString(KEY_UPDATE_DATE, d1);

        editor.putString(KEY_UPDATE_NAME, name);

        editor.putString(KEY_UPDATE_TYPE, type);

        // commit changes
        editor.commit();
    }

    /**
     * The general SMS and email settings are cleared on logout, while the delivery and vendor ones
     * below persist.
     */
    public void createSmsNotification(String name) {
        // Storing name in pref
        editor.putString(KEY_SMS_NOTIFICATION, name);

        // commit changes
        editor.commit();
    }

    /**
     * Every notification getter returns the stored string, or null when unset.
     */
    public String getSmsNotification() {
        return pref.getString(KEY_SMS_NOTIFICATION, null);
    }

    public void createEmailNotification(String name) {
        // Storing name in pref
        editor.putString(KEY_EMAIL_NOTIFICATION, name);

        // commit changes
        editor.commit();
    }

    public String getEmailNotification() {
        return pref.getString(KEY_EMAIL_NOTIFICATION, null);
    }

    public void createDeliverySmsNotification(String name) {
        // Storing name in pref
        editor.putString(KEY_SMS_DELIVERY_NOTIFICATION, name);

        // commit changes
        editor.commit();
    }

    public String getDeliverySmsNotification() {
        return pref.getString(KEY_SMS_DELIVERY_NOTIFICATION, null);
    }

    public void createDeliveryEmailNotification(String name) {
        // Storing name in pref
        editor.putString(KEY_EMAIL_DELIVERY_NOTIFICATION, name);

        // commit changes
        editor.commit();
    }

    public String getDeliveryEmailNotification() {
        return pref.getString(KEY_EMAIL_DELIVERY_NOTIFICATION, null);
    }

    public void createVendorSmsNotification(String name) {
        // Storing name in pref
        editor.putString(KEY_SMS_VENDOR_NOTIFICATION, name);

        // commit changes
        editor.commit();
    }

    public String getVendorSmsNotification() {
        return pref.getString(KEY_SMS_VENDOR_NOTIFICATION, null);
    }

    public void createVendorEmailNotification(String name) {
        // Storing name in pref
        editor.putString(KEY_EMAIL_VENDOR_NOTIFICATION, name);

        // commit changes
        editor.commit();
    }

    public String getVendorEmailNotification() {
        return pref.getString(KEY_EMAIL_VENDOR_NOTIFICATION, null);
    }


    /**
     * Stores an int day; getTodaydate gives 0 when unset, so a stored day of 0 cannot be told
     * apart from none.
     */
    public void saveDate(int day) {
        editor.putInt(KEY_DAY_TODAY, day);

        // commit changes
        editor.commit();
    }

    public int getTodaydate() {
        return pref.getInt(KEY_DAY_TODAY, 0);
    }


    /**
     * Stores eight strings in one commit; getShareDetails returns them in this parameter order.
     */
    public void createShareDetails(String uname, String pwd, String gaurd_id, String org_id, String org_name, String org_image, String g_name, String d_id) {

        editor.putString(KEY_UNAME, uname);

        editor.putString(KEY_UPASS, pwd);
        editor.putString(KEY_GAURD_ID, gaurd_id);

        editor.putString(KEY_ORG_ID, org_id);

        editor.putString(KEY__ORG_NAME, org_name);
        editor.putString(KEY__ORG_IMAGE, org_image);

        editor.putString(KEY_GAURD_NAME, g_name);


        editor.putString(KEY_DEVICE_ID, d_id);

        // commit changes
        editor.commit();
    }

    public String[] getShareDetails() {
        String uname = pref.getString(KEY_UNAME, null);

        String pwd = pref.getString(KEY_UPASS, null);

        String gaurd_id = pref.getString(KEY_GAURD_ID, null);

        String org_id = pref.getString(KEY_ORG_ID, null);

        String org_name = pref.getString(KEY__ORG_NAME, null);

        String org_image = pref.getString(KEY__ORG_IMAGE, null);

        String g_name = pref.getString(KEY_GAURD_NAME, null);

        String d_id = pref.getString(KEY_DEVICE_ID, null);

        // Index order: 0 uname, 1 pwd, 2 guard id, 3 org id, 4 org name, 5 org image, 6 guard
        // name, 7 device id. logoutUser clears all but KEY_GAURD_NAME, so after logout index 6 can
        // still hold the old name while the rest are null.
        String[] data = {uname, pwd, gaurd_id, org_id, org_name, org_image, g_name, d_id};

        return data;
    }


    /**
     * Country code and office email are not removed by logoutUser.
     */
    public void createCountryCode(String name) {
        // Storing name in pref
        editor.putString(KEY_COUNTRY_CODE, name);

        // commit changes
        editor.commit();
    }


    public String getCountryCode() {
        return pref.getString(KEY_COUNTRY_CODE, null);
    }


    public void createOfficeEmail(String name) {
        // Storing name in pref
        editor.putString(KEY_OFFICE_EMAIL, name);

        // commit changes
        editor.commit();
    }


    public String getOfficeEmail() {
        return pref.getString(KEY_OFFICE_EMAIL, null);
    }

    /**
     * Writes both ints in one commit; getCustomOTP_FORM_FLAG returns them as {otp, form}, and
     * logoutUser clears both.
     */
    public void createCustomOTP_FORM_FLAG(int otp, int form) {
        editor.putInt(KEY_OTP_SCREEN, otp);
        editor.putInt(KEY_CUSTOM_MEETING, form);

        // commit changes
        editor.commit();
    }

    public int[] getCustomOTP_FORM_FLAG() {
        int otpScreen = pref.getInt(KEY_OTP_SCREEN, 0);

        int customMeeting = pref.getInt(KEY_CUSTOM_MEETING, 0);

        // 0 in either entry means unset or stored as 0.
        int[] result = {otpScreen, customMeeting};

        return result;
    }

    /**
     * Both values are committed together, but flushOTP removes only the code; the mobile number
     * stays until overwritten, even after logout.
     */
    public void saveOTP(String code, String mobileNo) {
        editor.putString(KEY_OTP, code);
        editor.putString(KEY_OTP_MOBILE, mobileNo);

        // commit changes
        editor.commit();
    }

    /**
     * null before saveOTP or after flushOTP.
     */
    public String getOTP() {
        return pref.getString(KEY_OTP, null);
    }

    public void flushOTP() {
        // Removing the stored OTP
        editor.remove(KEY_OTP);

        editor.commit();
    }


    /**
     * Defaults to 0 when unset; cleared by logoutUser.
     */
    public void createCustomCheckout(int custom_checkout) {
        editor.putInt(KEY_CUSTOM_CHECKOUT, custom_checkout);

        // commit changes
        editor.commit();
    }

    public int getCustomCheckout() {
        return pref.getInt(KEY_CUSTOM_CHECKOUT, 0);
    }

    /**
     * The college and visitor flags default to 0 and survive logout.
     */
    public void createCollegeFlag(int college) {
        editor.putInt(KEY_COLLEGE_FLAG, college);

        // commit changes
        editor.commit();
    }

    public int getCollegeFlag() {
        return pref.getInt(KEY_COLLEGE_FLAG, 0);
    }


    public void createVisitorFlag(int visitor_pass) {
        editor.putInt(KEY_VISITOR_FLAG, visitor_pass);

        // commit changes
        editor.commit();
    }

    public int getVisitorFlag() {
        return pref.getInt(KEY_VISITOR_FLAG, 0);
    }


}
