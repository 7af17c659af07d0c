/*
 * Holds the FrameLay.MYNAME prefix and a fixed, absolute admin login endpoint.
 */
package com.valteto;

import com.factory.bean.FrameLay;

public class UtilOffice {

    public static final String COMMON = FrameLay.MYNAME;

    public static final String Office_Login = "https://192.168.1.100/GORKHA/office_service/admin_login.php";

}
