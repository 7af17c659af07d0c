package com.sysafen.commonlibrary;

import android.content.Context;
import android.graphics.Typeface;

public class fonts
{


    public  static Typeface fontAdineKirnberg_Script(Context ctx) {
        Typeface font = Typeface.createFromAsset(ctx.getAssets(), "fonts/AdineKirnberg-Script.ttf");
        return font;

    }

    public  static Typeface fontMontserratRegular(Context ctx) {
        Typeface font = Typeface.createFromAsset(ctx.getAssets(), "fonts/Montserrat-Regular.ttf");
        return font;

    }

    public  static Typeface fontMontserratLight(Context ctx) {
        Typeface font = Typeface.createFromAsset(ctx.getAssets(), "fonts/PrintClearly.otf");
        return font;



    }

    //ubuntu
    public  static Typeface font_Montserrat_Bold(Context ctx) {
        Typeface font = Typeface.createFromAsset(ctx.getAssets(), "fonts/Ubuntu-B.ttf");
        return font;
    }

    public  static Typeface fontHeaderText(Context ctx) {
        Typeface font = Typeface.createFromAsset(ctx.getAssets(), "fonts/Ubuntu-B.ttf");
        return font;
    }

    public  static Typeface fontHelvetica_Bold(Context ctx) {
        Typeface font = Typeface.createFromAsset(ctx.getAssets(), "fonts/Helvetica-Bold.otf");
        return font;
    }


    public static Typeface fontHelveticaNeueLTStd_lt(Context ctx) {
        Typeface font = Typeface.createFromAsset(ctx.getAssets(), "fonts/HelveticaNeueLTStd Lt.otf");
        return font;
    }

}
