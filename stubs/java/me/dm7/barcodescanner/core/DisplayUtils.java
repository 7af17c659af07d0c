/*
 * Stand-in for the barcode scanner library's core module (me.dm7.barcodescanner:core),
 * which no registry serves: the screen orientation that ZXingScannerView asks for.
 */
package me.dm7.barcodescanner.core;

import android.content.Context;

public class DisplayUtils {

	public static int getScreenOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}
}
