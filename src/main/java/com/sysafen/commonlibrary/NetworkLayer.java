/*
 * Holds the server endpoint addresses the app posts to, plus two static helpers: a connectivity
 * check and a centered toast. Each address is fixed when the class loads by appending a path to
 * MAIN_URL. Most insert apps_cat2 between the base and a PHP script name, while IMAGE_URL and
 * UPLOAD_BATCH join the base directly. The class keeps no state beyond these strings, so its
 * methods can be called in any order.
 */
package com.sysafen.commonlibrary;

import static com.valteto.MyDgFunction.COMMON;
import static com.pelravex.MyJavaApps.apps_cat2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Network Layer to provide network services
 *
 */
public class NetworkLayer {

    /**
     * Every address below starts with this prefix, so changing it moves all endpoints at once.
     * Parts are joined with plain + and no slash is inserted, so each part must supply its own
     * separators.
     */
    public static final String MAIN_URL = COMMON;
    public static final String IMAGE_URL = MAIN_URL + "officeupload/";
    /**
     * Typical shape of an endpoint: MAIN_URL + apps_cat2 + "image_upload.php", with nothing added
     * between the three parts.
     */
    public static final String IMAGE_UPLOAD_URL = MAIN_URL + apps_cat2 + "image_upload.php";
    public static final String RECEPTION_LOGIN = MAIN_URL + apps_cat2 + "second_login.php";
    public static final String FREQUENT_LOGIN = MAIN_URL + apps_cat2 + "frequent_login.php";
    public static final String GET_EXPECTED_VISITOR = MAIN_URL + apps_cat2 + "expected_visitor_list.php";
    public static final String CHECKIN_EXPECTED_VISITOR = MAIN_URL + apps_cat2 + "expected_visitors_checkin.php";
    public static final String SUBMIT_DELIVERY_DETAILS = MAIN_URL + apps_cat2 + "delivery_checkin.php";
    public static final String SEARCH_VISITOR = MAIN_URL + apps_cat2 + "previous_visitors.php";
    /**
     * Unlike its neighbours, this one skips apps_cat2 and has no .php suffix.
     */
    public static final String UPLOAD_BATCH = MAIN_URL + "visitor/uploadBatch";
    public static final String GET_EVENTS = MAIN_URL + apps_cat2 + "eventlist.php";
    public static final String GET_EVENT_VISITOR = MAIN_URL + apps_cat2 + "event_member_list.php";
    public static final String CHECKIN_EVENT_VISITOR = MAIN_URL + apps_cat2 + "guest_checkin.php";
    public static final String SEND_OTP = MAIN_URL + apps_cat2 + "verification2.php";
    public static final String SEND_OTP3 = MAIN_URL + apps_cat2 + "verification3.php";
    public static final String SEND_OTP_SKIP = MAIN_URL + apps_cat2 + "skip_otp.php";
    public static final String VISITOR_REGISTRATION = MAIN_URL + apps_cat2 + "visitor_checkin.php";
    public static final String VISITOR_REGISTRATION_TEST = MAIN_URL + apps_cat2 + "visitor_allow_deny.php";
    public static final String SUBMIT_VENDOR_DETAILS = MAIN_URL + apps_cat2 + "vendor_checkin.php";
    public static final String EMPLOYEE_ATTENDANCE_2 = MAIN_URL + apps_cat2 + "emp_checkin.php";
    public static final String EMPLOYEE_ATTENDANCE = MAIN_URL + apps_cat2 + "employee_checkin.php";
    public static final String SIGN_OFFICE_UPLOAD = MAIN_URL + apps_cat2 + "office_signatureUpload.php";
    public static final String GET_LIVE_VISITOR = MAIN_URL + apps_cat2 + "live_visitor.php";
    public static final String CHECK_OUT_LIVE_VISITOR = MAIN_URL + apps_cat2 + "checkout_visitor.php";
    public static final String CHECK_OUT_LIVE_VISITOR_COLLEGE = MAIN_URL + apps_cat2 + "checkout_with_feedback.php";
    public static final String CHECK_OUT_LIVE_VISITOR_2 = MAIN_URL+apps_cat2+"checkout_by_mobile.php";
    /**
     * Despite its name, this points at first_admin_login.php; updateOffice posts its
     * authentication request here.
     */
    public static final String SECOND_LOGIN = MAIN_URL + apps_cat2 + "first_admin_login.php";

    /**
     * Returns true only when an active network exists and reports connected or connecting. With no
     * active network, getActiveNetworkInfo gives null and the result is false rather than an
     * exception. A network that is only connecting also counts, so a request can still fail right
     * after a true result.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Both branches build the same centered toast with zero offsets and differ only in duration:
     * islong selects LENGTH_LONG, otherwise LENGTH_SHORT. Toast has to be shown from a thread with
     * a Looper; updateOffice calls this from onPostExecute, which runs on the UI thread.
     */
    public static void toastInCenter(Context context, String msg, boolean islong) {
        if (islong) {
            Toast t = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        } else {
            Toast t = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }
        
    }
}
