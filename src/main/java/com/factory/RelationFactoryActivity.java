package com.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.factory.checkin.EmployeeCheckinQrActivity;
import com.factory.stock.StockLiveActivity;
import com.factory.visitors.ExpectedActivity;
import com.factory.visitors.FactoryFTCheckinActivity;
import com.syrator.EmpCheckinActivity;
import com.main.MainActivity;
import com.valteto.MyDgFunction;
import com.valteto.UserSessionManager;
import com.sysafen.commonlibrary.fonts;
import com.osi.imageloder.ImageLoader;
import com.pelravex.digitalgorkha.signwithdg.R;

/**
 * Factory landing screen that routes to the visitor, employee and stock flows, and tints its
 * labels according to the stored menu status. Factory twin of RelationOfficeActivity.
 */
public class RelationFactoryActivity extends Activity {
	UserSessionManager userSessionManager;
	ImageView imgFirstTimeCheckin, imgExpectedCheckin, imgEmployeeCheckin, imgEmployeeQr, imgStock, imgBack;
	TextView tvFirstCheckin, tvExpectedCheckin, tvEmployeeCheckin, tvEmployeeQr, tvStock;
	Context ctx = this;
	ImageView imgRelation;
	TextView tvRelation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fac_relation);
		userSessionManager = new UserSessionManager(ctx);

		initializeLayout();

	}

	/**
	 * Runs from onCreate after setContentView, since every view here comes from findViewById on
	 * that layout. A missing id would make the loops below throw.
	 */
	public void initializeLayout() {
		imgBack = (ImageView) findViewById(R.id.imageViewDeliveryBack);
		tvRelation = (TextView) findViewById(R.id.textViewRelations);
		View.OnClickListener commonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each destination is reachable from both its image and its label; every branch
				// finishes this screen, and the factory screens come back here themselves.
				Intent i = null;
				switch (v.getId()) {
				case R.id.imageViewFirstTime:
				case R.id.textViewFirstTimeVisitor:
					i = new Intent(RelationFactoryActivity.this, FactoryFTCheckinActivity.class);
					break;
				case R.id.imageViewExpected:
				case R.id.textViewExpected:
					i = new Intent(RelationFactoryActivity.this, ExpectedActivity.class);
					break;
				case R.id.imageViewEmployee:
				case R.id.textViewEmployeeCheckin:
					i = new Intent(RelationFactoryActivity.this, EmpCheckinActivity.class);
					break;
				case R.id.imageViewEmployeeQr:
				case R.id.textViewEmployeeQr:
					i = new Intent(RelationFactoryActivity.this, EmployeeCheckinQrActivity.class);
					break;
				case R.id.imageViewStock:
				case R.id.textViewStock:
					i = new Intent(RelationFactoryActivity.this, StockLiveActivity.class);
					break;
				// The back icon reopens MainActivity explicitly, matching onBackPressed.
				case R.id.imageViewDeliveryBack:
					i = new Intent(RelationFactoryActivity.this, MainActivity.class);
					break;
				// Any other id leaves the screen open. Returning here also keeps i from reaching
				// startActivity as null.
				default:
					return;
				}
				startActivity(i);
				finish();
			}
		};
		imgFirstTimeCheckin = (ImageView) findViewById(R.id.imageViewFirstTime);
		imgExpectedCheckin = (ImageView) findViewById(R.id.imageViewExpected);
		imgEmployeeCheckin = (ImageView) findViewById(R.id.imageViewEmployee);
		imgEmployeeQr = (ImageView) findViewById(R.id.imageViewEmployeeQr);
		imgStock = (ImageView) findViewById(R.id.imageViewStock);

		tvFirstCheckin = (TextView) findViewById(R.id.textViewFirstTimeVisitor);
		tvExpectedCheckin = (TextView) findViewById(R.id.textViewExpected);
		tvEmployeeCheckin = (TextView) findViewById(R.id.textViewEmployeeCheckin);
		tvEmployeeQr = (TextView) findViewById(R.id.textViewEmployeeQr);
		tvStock = (TextView) findViewById(R.id.textViewStock);

		// tvRelation gets the font but is neither clickable nor recoloured by textColor.
		TextView[] labels = { tvFirstCheckin, tvExpectedCheckin, tvEmployeeCheckin, tvEmployeeQr, tvStock, tvRelation };
		for (TextView tv : labels) {
			tv.setTypeface(fonts.fontPrintClearly(getApplicationContext()));
		}
		// imgBack is in this list because commonListener also handles the back icon. tvRelation is
		// left out, so tapping the header does nothing.
		View[] tiles = { imgFirstTimeCheckin, imgExpectedCheckin, imgEmployeeCheckin, imgEmployeeQr, imgStock, imgBack,
				tvFirstCheckin, tvExpectedCheckin, tvEmployeeCheckin, tvEmployeeQr, tvStock };
		for (View tile : tiles) {
			tile.setOnClickListener(commonListener);
		}

		imgRelation = (ImageView) findViewById(R.id.imgRelation);
		// Menu status 0 or 1 clears the relation image and uses black labels, 2 shows the bundled
		// relation picture with white labels, and any other value uses the downloaded slide
		// settings (factory images).
		int menuStatus = userSessionManager.getMenuStatus();
		if (menuStatus == 1 || menuStatus == 0) {
			// Resource id 0 removes whatever image the layout set.
			imgRelation.setImageResource(0);
			textColor("#000000");

		} else if (menuStatus == 2) {
			imgRelation.setImageResource(R.drawable.pic_relation);
			textColor("#ffffff");
		} else {
			ImageLoader imgLoader = new ImageLoader(ctx);
			// The slide settings must hold at least six entries, or the indexing below throws
			// ArrayIndexOutOfBoundsException.
			String[] data = userSessionManager.getSettingSlide();
			// Index 1 is the image name, 4 the text colour and 5 the flag that enables it.
			String rel = data[1], txtColor = data[4], wSetting = data[5];
			Log.d("result", "Relation image->" + rel);
			// A null flag just fails this test, as equalsIgnoreCase returns false for null.
			if ("1".equalsIgnoreCase(wSetting)) {
				// With the flag off or no image name, the labels keep their layout colour and the
				// image is left as it is.
				if (rel != null && !rel.equals("")) {
					imgLoader.DisplayImage(MyDgFunction.IMAGE_PATH + rel, imgRelation);
					// The stored colour must parse with Color.parseColor, which throws
					// IllegalArgumentException otherwise and stops onCreate.
					textColor(txtColor);
				}
			}
		}

	}

	/**
	 * The colour must be a form Color.parseColor accepts, such as "#000000".
	 */
	public void textColor(String txtColor) {
		// Only the five destination labels change.
		tvFirstCheckin.setTextColor(Color.parseColor(txtColor));
		tvExpectedCheckin.setTextColor(Color.parseColor(txtColor));
		tvEmployeeCheckin.setTextColor(Color.parseColor(txtColor));
		tvEmployeeQr.setTextColor(Color.parseColor(txtColor));
		tvStock.setTextColor(Color.parseColor(txtColor));
	}

	/**
	 * Back always opens MainActivity, whatever screen launched this one.
	 */
	public void onBackPressed() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

}
