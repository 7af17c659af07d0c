/*
 * Activity that only shows the visitor badge layout, with no logic of its own.
 */
package com.valdatro;

import android.app.Activity;
import android.os.Bundle;

import com.pelravex.digitalgorkha.signwithdg.R;

public class visitor_badge extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_office_visitor_badge);
  }
}
