/*
 * Collects shared constants: user-facing toast message texts and string names grouped under
 * table-name constants for guard details, denied admin and user lists, visitors, employee
 * attendance, factory employees and staff. Several constants share one value, so anything that
 * looks them up by value cannot tell them apart: fname and fact_fname are both "fname", image and
 * fact_image are both "image", status and checkin_status are both "status", and alt_contact_no and
 * alternate_no are both "alternate_no".
 */
package com.selvotia;

public class VUtil {



    /**
     * The toast texts are public static but not final, so any code can reassign them at runtime
     * and later readers see the new text; the names below are final compile-time constants,
     * inlined into classes that use them.
     */
    public static String TOAST_EXPIRED_DEMO="Your demo period has been expired please contact sales team";

    public static String TOAST_INTERNET_CONNECTION="Check your Internet Connection";
    public static String TOAST_CHECK_YOUR_MOBILE_VALID="Please Enter Valid Mobile No.";
    public static String TOAST_WEAK_INTERNET="You are getting weak internet connection";
    public static String TOAST_NOT_CHECKIN="User could not be checked in.";


    //Table Guard
    public static final String Table_Guard = "guard_details";
    public static final String id="id";
    public static final String fname="fname";
    public static final String lname="lname";
    public static final String contact_no="contact_no";
    public static final String alt_contact_no="alternate_no";
    public static final String image="image";
    public static final String guard_id="guard_id";
    public static final String org_id="org_id";
    /**
     * COULMN_id is "_id", distinct from id, which is plain "id".
     */
    public static final String COULMN_id="_id";
    public static final String status="status";
    public static final String unique_id="unique_id";


    public static final String Table_Denied_admin="table_denied_admin";
    public static final String Table_Denied_user="table_denied_user";

    public static final String alternate_no="alternate_no";
    public static final String email="email";


    public static final String Table_Fac_Visitor="table_Visitor";
    public static final String code="code";
    public static final String den_visitor_name="visitor_name";
    public static final String den_visitor_no="visitor_no";
    public static final String checkin_status="status";




    public static final String TABLE_EMPLOYEES_ATTENDANCE="emp_attendance";
    public static final String emp_id="emp_id";
    public static final String factuser_id = "factuser_id";
    public static final String emp_checkintime="emp_checkintime";
    public static final String emp_checkouttime="emp_checkouttime";
    public static final String fact_id="fact_id";



    public static final java.lang.String Table_Fac_Employee = "factory_employee_details";
    public static final java.lang.String fact_employee_id = "fact_staff_id";
    public static final java.lang.String fact_fname = "fname";
    public static final java.lang.String fact_image = "image";
    public static final java.lang.String fact_address = "address";
    public static final java.lang.String emp_isupload = "isupload";

    public static final java.lang.String Table_Fac_staff = "factory_stafflist";


}
