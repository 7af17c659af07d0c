/*
 * Edits an existing stock entry. init fills the read-only labels and the image from the launching
 * intent, pre-fills quantity, bad quantity and reason, and keeps the entry id and unit in fields.
 * The update button requires a quantity and runs UpdateStock. UpdateStock posts the id, the edited
 * values and the unchanged unit with the session credentials, and on error code "0" returns to a
 * reloaded list; any other reply keeps the form open with a toast.
 */
package com.factory.stock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteto.MyDgFunction;
import com.valteto.SendDataToServer;
import com.valteto.UserSessionManager;
import com.sysafen.commonlibrary.NetworkLayer;
import com.osi.imageloder.ImageLoader;
import com.pelravex.digitalgorkha.signwithdg.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one stock entry (extras from StockFactoryAdapter) and lets the guard change its
 * quantity, bad quantity and reason. On success a fresh live stock list replaces this screen.
 */
public class EditStockActivity extends Activity {

	EditText edtStockQty, edtBadQty, edtReason;
	/**
	 * Both come from the intent in init and are sent unchanged by UpdateStock; only the three edit
	 * fields can change.
	 */
	String stockId, unit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fac_edit_stock);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		init();
	}

	private void init() {
		Intent in = getIntent();
		stockId = in.getStringExtra("stockid");
		// "stockqty" is "<qty>-<unit>"; the unit follows the last '-'.
		String qtyUnit = in.getStringExtra("stockqty");
		// The last '-' splits the extra, so a quantity that itself holds a dash stays whole.
		// "10-20-kg" gives dash 5, unit "kg" and quantity "10-20"; "12.5-kg" gives dash 4, unit
		// "kg" and quantity "12.5".
		int dash = qtyUnit.lastIndexOf('-');
		unit = qtyUnit.substring(dash + 1);

		TextView txttitle = (TextView) findViewById(R.id.txtTittle);
		txttitle.setText("Update Stock");
		txttitle.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Ubuntu-B.ttf"));
		((TextView) findViewById(R.id.txtStockName)).setText("Stock : "
				+ in.getStringExtra("stockname"));
		((TextView) findViewById(R.id.txtDriverName)).setText("Driver : "
				+ in.getStringExtra("drivername"));
		((TextView) findViewById(R.id.txtVehicleNo)).setText("Vehicle No. :"
				+ in.getStringExtra("vehicleno"));
		((TextView) findViewById(R.id.txtStockAmt)).setText("Amount : "
				+ in.getStringExtra("stockamt"));
		((TextView) findViewById(R.id.txtUnit)).setText("Unit : " + unit);
		// The stored image name is appended to MyDgFunction.IMAGE_PATH, and ImageLoader fetches it
		// off the UI thread, showing a placeholder until it arrives.
		new ImageLoader(this).DisplayImage(MyDgFunction.IMAGE_PATH
				+ in.getStringExtra("stockimage"),
				(ImageView) findViewById(R.id.imgStock));

		edtStockQty = (EditText) findViewById(R.id.edtStockQty);
		edtBadQty = (EditText) findViewById(R.id.edtBadQty);
		edtReason = (EditText) findViewById(R.id.edtReason);
		// Only the number part goes into the editable box; the unit is shown as a label and cannot
		// be edited.
		edtStockQty.setText(qtyUnit.substring(0, dash));
		edtBadQty.setText(in.getStringExtra("stockbadqty"));
		edtReason.setText(in.getStringExtra("reason"));

		findViewById(R.id.imgBack).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View arg0) {
						// The live stock list is still below this screen.
						finish();
					}
				});

		Button btnUpdateStock = (Button) findViewById(R.id.btnUpdateStock);
		btnUpdateStock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the quantity is required; bad quantity and reason may be sent blank.
				if (edtStockQty.getText().toString().trim().length() > 0) {
					new UpdateStock().execute(MyDgFunction.FEDIT_STOCK);
				} else {
					NetworkLayer.toastInCenter(EditStockActivity.this, getResources().getString(R.string.V_PLEASE_FILL_DETAILS), true);
				}
			}
		});
	}

	// Posts the changed quantities for this entry
	class UpdateStock extends AsyncTask<String, Void, String> {
		String result;
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EditStockActivity.this);
			pDialog.setTitle("Please wait...");
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The session is read inside the background task rather than held in a field.
				String[] share = new UserSessionManager(getApplicationContext())
						.getShareDetails();
				JSONObject postParameters = new JSONObject();
				postParameters.put("username", share[0]);
				postParameters.put("password", share[1]);
				postParameters.put("factory_guard_id", share[2]);
				postParameters.put("factory_id", share[3]);
				postParameters.put("factory_name", share[4]);
				postParameters.put("device_id", share[7]);
				postParameters.put("method", "updatestock");
				// The id from the intent names the entry, and the unit is echoed back exactly as
				// it was parsed.
				postParameters.put("id", stockId);
				postParameters.put("stock_qty", edtStockQty.getText().toString().trim());
				postParameters.put("unit", unit);
				postParameters.put("bad_qty", edtBadQty.getText().toString().trim());
				postParameters.put("reason", edtReason.getText().toString().trim());

				result = SendDataToServer.executeHttpPost(params[0],
						postParameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			Log.d("result", "update stock result-->" + result);
			// These are the same reply checks as the add screen. A null or HTML reply is reported
			// as unexpected, and the first object of the JSON array must have error_code "0".
			if (result == null || result.contains("<html>")) {
				NetworkLayer.toastInCenter(EditStockActivity.this, "Server reponded unexpectedly.", true);
				return;
			}
			try {
				JSONObject jobj = new JSONArray(result).getJSONObject(0);
				if (jobj.getString("error_code").equals("0")) {
					NetworkLayer.toastInCenter(EditStockActivity.this, "Stock updated", true);
					// CLEAR_TOP recreates the list below, which reloads it on create.
					Intent i = new Intent(EditStockActivity.this,
							StockLiveActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				} else {
					NetworkLayer.toastInCenter(EditStockActivity.this, getResources().getString(R.string.SOME_ERROR_OCCURE), true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				NetworkLayer.toastInCenter(EditStockActivity.this, getResources().getString(R.string.SOME_ERROR_OCCURE), true);
			}
		}
	}

}
