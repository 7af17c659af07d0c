/*
 * Static factories that load bundled typefaces from the app's assets under fonts/, one file per
 * method. Each takes a Context only to reach its AssetManager. Every call builds a new Typeface
 * with no caching, so callers that reuse a font should keep the returned object. fontUbuntuBold
 * and fontHeaderText load the same file.
 */
package com.sysafen.commonlibrary;

import android.content.Context;
import android.graphics.Typeface;

public class fonts
{


    public  static Typeface fontAdineKirnberg_Script(Context ctx) {
        return Typeface.createFromAsset(ctx.getAssets(), "fonts/AdineKirnberg-Script.ttf");

    }

    public  static Typeface fontMontserratRegular(Context ctx) {
        return Typeface.createFromAsset(ctx.getAssets(), "fonts/Montserrat-Regular.ttf");

    }

    public  static Typeface fontPrintClearly(Context ctx) {
        return Typeface.createFromAsset(ctx.getAssets(), "fonts/PrintClearly.otf");



    }

    //ubuntu
    public  static Typeface fontUbuntuBold(Context ctx) {
        return Typeface.createFromAsset(ctx.getAssets(), "fonts/Ubuntu-B.ttf");
    }

    public  static Typeface fontHeaderText(Context ctx) {
        return Typeface.createFromAsset(ctx.getAssets(), "fonts/Ubuntu-B.ttf");
    }

    public  static Typeface fontHelvetica_Bold(Context ctx) {
        return Typeface.createFromAsset(ctx.getAssets(), "fonts/Helvetica-Bold.otf");
    }


    /**
     * The asset name contains a space, and the file in assets must match it exactly.
     */
    public static Typeface fontHelveticaNeueLTStd_lt(Context ctx) {
        return Typeface.createFromAsset(ctx.getAssets(), "fonts/HelveticaNeueLTStd Lt.otf");
    }

}
