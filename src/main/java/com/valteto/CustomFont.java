/*
 * Holds a static type list, index 0 being the "Select type" prompt, plus context and typeface
 * fields.
 */
package com.valteto;

import android.content.Context;
import android.graphics.Typeface;

public class CustomFont {
    public static String[] list = {"Select type","Relatives", "Business", "Friends","Delivery","Service","Other"};
    Context context;

    static Typeface tfPrintBold;
}
