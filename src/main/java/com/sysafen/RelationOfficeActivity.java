/*
 * Presents an office menu screen where tapping an option's image or its caption opens the matching
 * check-in screen and closes this one. onCreate inflates the layout and creates the session
 * manager, then initializeLayout looks up the views, sets their typeface and attaches one shared
 * click listener that dispatches on view id. It also styles the screen from the menu status stored
 * in the session. textColor applies one parsed colour to the option captions, and both the back
 * image and the system back key return to MainActivity.
 */
package com.sysafen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrator.EmpCheckinActivity;
import com.main.MainActivity;
import com.valteto.UserSessionManager;
import com.sysafen.commonlibrary.NetworkLayer;
import com.sysafen.commonlibrary.fonts;
import com.osi.imageloder.ImageLoader;
import com.pelravex.digitalgorkha.signwithdg.R;

public class RelationOfficeActivity extends Activity {
	RelativeLayout MainContainer;
	LinearLayout LLfirstTimeCheckin, LLexpectedVisitor, LLEmployeeCheckin, LLBack;
	UserSessionManager userSessionManager;
	ImageView imgFirstTimeCheckin, imgExpectedCheckin, imgEmployeeCheckin, imgVendor, imgBack, imgEvent;
	TextView tvFirstCheckin, tvExpectedCheckin, tvEmployeeCheckin, tvVendor, tvEvent;
	/**
	 * Field set to the activity itself; it is the Context handed to the session manager and the
	 * image loader.
	 */
	Context ctx = this;
	Drawable yourDrawable;
	ImageView imgRelation;
	TextView tvRelation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_office_selectpptionactivity);
		// Must exist before initializeLayout runs, because that method reads the menu status and
		// slide settings from it.
		userSessionManager = new UserSessionManager(ctx);

		initializeLayout();

	}

	// on below line we are creating a method for main layout details where we
	// are adding on click listener on our image view
	public void initializeLayout() {
		MainContainer = (RelativeLayout) findViewById(R.id.linearlayoutMainContainer);
		LLfirstTimeCheckin = (LinearLayout) findViewById(R.id.linearLayoutFirstTimeCheckin);
		LLexpectedVisitor = (LinearLayout) findViewById(R.id.linearLayoutExpectedVisitor);
		LLEmployeeCheckin = (LinearLayout) findViewById(R.id.linearlayoutEmployeeCheckin);
		imgBack = (ImageView) findViewById(R.id.imageViewDeliveryBack);
		tvRelation = (TextView) findViewById(R.id.textViewRelations);
		// One listener serves every option. An option's image and caption share a case, so either
		// opens the same screen. Each branch starts its target and then finishes this activity, so
		// pressing back in the target does not come back here.
		View.OnClickListener commonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				case R.id.imageViewFirstTime:
				case R.id.textViewFirstTimeVisitor:
					// Only logs the first element of the OTP form flag; it has no effect on which
					// screen opens.
					Log.d("relation", "flag" + userSessionManager.getCustomOTP_FORM_FLAG()[0]);
					{
						Intent i = new Intent(RelationOfficeActivity.this, verifyMobileActivity.class);
						startActivity(i);
					}
					finish();
					break;
				case R.id.imageViewExpected:
				case R.id.textViewExpected:
					{
						Intent intentexpected = new Intent(RelationOfficeActivity.this, expectedVisitor.class);
						startActivity(intentexpected);
					}
					finish();
					break;
				case R.id.imageViewEmployee:
				case R.id.textViewEmployeeCheckin:
					Intent scanQr = new Intent(RelationOfficeActivity.this, EmpCheckinActivity.class);
					startActivity(scanQr);
					finish();
					break;
				case R.id.imageViewVendor:
				case R.id.textViewVendorCheckin:

					Intent vendor = new Intent(RelationOfficeActivity.this, vendor.class);
					startActivity(vendor);

					finish();
					break;
				case R.id.imageViewDeliveryBack:
					startActivity(new Intent(RelationOfficeActivity.this, MainActivity.class));
					finish();
					break;
				case R.id.imageViewEvent:
				case R.id.textViewEventCheckin:
					Intent intentEvent = new Intent(RelationOfficeActivity.this, show_Events.class);
					startActivity(intentEvent);
					finish();
					break;
				default:
					break;
				}
			}
		};
		imgFirstTimeCheckin = (ImageView) findViewById(R.id.imageViewFirstTime);
		imgExpectedCheckin = (ImageView) findViewById(R.id.imageViewExpected);
		imgEmployeeCheckin = (ImageView) findViewById(R.id.imageViewEmployee);
		imgVendor = (ImageView) findViewById(R.id.imageViewVendor);
		imgEvent = (ImageView) findViewById(R.id.imageViewEvent);

		tvFirstCheckin = (TextView) findViewById(R.id.textViewFirstTimeVisitor);
		tvExpectedCheckin = (TextView) findViewById(R.id.textViewExpected);
		tvEmployeeCheckin = (TextView) findViewById(R.id.textViewEmployeeCheckin);
		tvVendor = (TextView) findViewById(R.id.textViewVendorCheckin);
		tvEvent = (TextView) findViewById(R.id.textViewEventCheckin);

		// Each caption, including the relations title, gets the same typeface from the common font
		// helper.
		tvFirstCheckin.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
		tvExpectedCheckin.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
		tvEmployeeCheckin.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
		tvVendor.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
		tvRelation.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
		tvEvent.setTypeface(fonts.fontPrintClearly(getApplicationContext()));

		imgFirstTimeCheckin.setOnClickListener(commonListener);
		imgExpectedCheckin.setOnClickListener(commonListener);
		imgEmployeeCheckin.setOnClickListener(commonListener);
		imgEmployeeCheckin.setOnClickListener(commonListener);
		imgEvent.setOnClickListener(commonListener);
		imgVendor.setOnClickListener(commonListener);
		imgBack.setOnClickListener(commonListener);
		tvFirstCheckin.setOnClickListener(commonListener);
		tvExpectedCheckin.setOnClickListener(commonListener);
		tvEmployeeCheckin.setOnClickListener(commonListener);
		tvEvent.setOnClickListener(commonListener);
		tvVendor.setOnClickListener(commonListener);

		imgRelation = (ImageView) findViewById(R.id.imgRelation);
		// Menu status picks the look. A status of 0 or 1 clears the image and uses black captions.
		// A status of 2 shows the bundled picture with white captions. Any other value loads the
		// image named in the stored slide settings.
		int i = userSessionManager.getMenuStatus();
		if (i == 1 || i == 0) {
			// A resource id of 0 clears whatever drawable the view held.
			imgRelation.setImageResource(0);
			textColor("#000000");

		} else if (i == 2) {
			imgRelation.setImageResource(R.drawable.pic_relation);
			textColor("#ffffff");
		} else {
			ImageLoader imgLoader = new ImageLoader(ctx);
			String[] data = userSessionManager.getSettingSlide();
			// Slide settings are read by position: index 1 is the image file name, index 4 the
			// caption colour and index 5 the switch, so the array needs at least six entries.
			String rel = data[1], txtColor = data[4], wSetting = data[5];
			Log.d("result", "Relation image->" + rel);
			// The remote image is loaded only when the switch equals "1" (case ignored) and the
			// name is non-empty, from IMAGE_URL followed by the name. Otherwise the image and
			// colours stay as the layout defines them.
			if (wSetting.equalsIgnoreCase("1")) {
				if (rel != null && !rel.equals("")) {
					imgLoader.DisplayImage(NetworkLayer.IMAGE_URL + rel, imgRelation);
					textColor(txtColor);
				}
			}
		}

	}

	/**
	 * Color.parseColor takes strings such as "#ffffff". The relations title is not recoloured
	 * here.
	 */
	public void textColor(String txtColor) {
		tvFirstCheckin.setTextColor(Color.parseColor(txtColor));
		tvExpectedCheckin.setTextColor(Color.parseColor(txtColor));
		tvEmployeeCheckin.setTextColor(Color.parseColor(txtColor));
		tvVendor.setTextColor(Color.parseColor(txtColor));
		tvEvent.setTextColor(Color.parseColor(txtColor));
	}

	/**
	 * Explicitly starts MainActivity rather than popping the stack, the same as the back image
	 * does.
	 */
	public void onBackPressed() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

}
