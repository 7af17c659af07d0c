/*
 * An activity whose onCreate only runs the base implementation, so it sets no layout and shows an
 * empty window.
 */
package com.pelravex.digitalgorkha.sigmwithdg;

import android.app.Activity;
import android.os.Bundle;

public class Activity_newOTP extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
}
