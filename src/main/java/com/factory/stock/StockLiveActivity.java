/*
 * Shows a list of stock entries fetched from the server, with a search field that can be toggled
 * to filter it. onCreate looks up the views in init and then starts LiveStock. LiveStock shows a
 * progress dialog, posts the stored session credentials with method "stocklist" in the background,
 * and on the UI thread parses the JSON reply into Stock objects in arrlstStock. The parsed list
 * goes to a new StockFactoryAdapter, and search text is passed to that adapter's filter, so
 * filtering only takes effect once a load has succeeded. Back navigation and both add-stock
 * controls start another activity and finish this one.
 */
package com.factory.stock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.factory.RelationFactoryActivity;
import com.factory.adapter.StockFactoryAdapter;
import com.factory.bean.Stock;
import com.valteto.MyDgFunction;
import com.valteto.SendDataToServer;
import com.valteto.UserSessionManager;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockLiveActivity extends Activity {

	ListView lvLiveStock;
	Toast toast;
	RelativeLayout rltAddStock;

	/**
	 * Holds the parsed stock rows; it is created in onCreate, cleared and refilled by
	 * onPostExecute, and replaced by the adapter's filter result on each search keystroke.
	 */
	private ArrayList<Stock> arrlstStock;

	/**
	 * Stays null until the first successful LiveStock reply; a search typed before then throws
	 * inside the text watcher, which catches and prints the exception.
	 */
	private StockFactoryAdapter stAdapter;
	ImageView imgBack;
	TextView txtNoExpected, txtSearch;
	ImageView imgSearch;
	EditText edtSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fac_stock_live);
		// Must exist before LiveStock finishes, because onPostExecute calls clear() on it.
		arrlstStock = new ArrayList<Stock>();
		// Keeps the keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// init has to run before the task and the search click handler, since both use the views
		// it looks up.
		init();
		new LiveStock().execute(MyDgFunction.FLIVE_STOCK);

		imgSearch = (ImageView) findViewById(R.id.imgSearch);
		// The search icon swaps between the txtSearch label and the edtSearch input: a click
		// closes the field when it is showing and opens it otherwise.
		imgSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				txtSearch.setVisibility(View.GONE);
				if (edtSearch.isShown()) {
					if (edtSearch.getVisibility() == TextView.VISIBLE) {
						if (edtSearch.getText().toString().trim().length() > 0) {
							// Clearing the text fires onTextChanged with an empty string, so the
							// adapter filter receives "" before the field is hidden and the
							// keyboard dismissed.
							edtSearch.setText("");
							edtSearch.setVisibility(View.GONE);
							txtSearch.setVisibility(View.VISIBLE);
							InputMethodManager imm = (InputMethodManager) getSystemService(
									Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									edtSearch.getWindowToken(), 0);
						} else {
							edtSearch.setVisibility(View.GONE);
							txtSearch.setVisibility(View.VISIBLE);
						}
					}
				} else {
					txtSearch.setVisibility(View.GONE);
					edtSearch.setVisibility(View.VISIBLE);
					// Focus is requested first so that the implicit keyboard request below
					// attaches to edtSearch.
					edtSearch.requestFocus();
					InputMethodManager imm = (InputMethodManager) getApplicationContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(edtSearch,
							InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
	}

	private void init() {
		lvLiveStock = (ListView) findViewById(R.id.lvLiveStock);
		rltAddStock = (RelativeLayout) findViewById(R.id.rltAddStock);
		Button btnAddStock = (Button) findViewById(R.id.btnAddStock);
		txtNoExpected = (TextView) findViewById(R.id.txtNoExpected);
		edtSearch = (EditText) findViewById(R.id.edtSearch);
		txtSearch = (TextView) findViewById(R.id.txtSearch);
		TextView txttitle = (TextView) findViewById(R.id.txtTittle);
		Typeface tfb = Typeface.createFromAsset(getAssets(),
				"fonts/Ubuntu-B.ttf");
		txttitle.setText("Live Stock");
		txttitle.setTypeface(tfb);
		imgBack = (ImageView) findViewById(R.id.imgBack);

		// The back icon and the hardware back button both return to RelationFactoryActivity and
		// finish this screen, so it does not stay on the back stack.
		imgBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				startActivity(new Intent(StockLiveActivity.this,
						RelationFactoryActivity.class));
				finish();
			}
		});

		// The layout area and the button both open AddStockDetailsActivity; because this screen is
		// finished, the list is fetched again whenever it is started anew.
		rltAddStock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(StockLiveActivity.this,
						AddStockDetailsActivity.class));

				finish();
			}
		});

		btnAddStock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(StockLiveActivity.this,
						AddStockDetailsActivity.class));

				finish();
			}
		});

		// Search event
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.d("newlog",
						"user search-->"
								+ edtSearch.getText().toString());
				try {
					// Each keystroke passes the whole current text to the adapter's filter and
					// stores the returned list in arrlstStock.
					arrlstStock = stAdapter.filter(s.toString());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/*
	 * Device back button press
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(StockLiveActivity.this,
				RelationFactoryActivity.class));
		finish();
	}

	// For showing live stock list
	class LiveStock extends AsyncTask<String, Void, String> {
		/**
		 * Stays null if building or sending the request throws, which onPostExecute reports as an
		 * unexpected server response.
		 */
		String result;
		String code;

		/**
		 * Shown in onPreExecute and dismissed at the end of onPostExecute, whichever branch is
		 * taken.
		 */
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(StockLiveActivity.this);
			pDialog.setTitle("Please wait...");
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// params[0] is the endpoint URL; onCreate passes MyDgFunction.FLIVE_STOCK.
				String localUrl = params[0];

				// Entries 0 to 4 and 7 of the session details supply the credentials, factory
				// identity and device id; entries 5 and 6 are not sent.
				UserSessionManager userSessionManager = new UserSessionManager(
						getApplicationContext());
				JSONObject postParameters = new JSONObject();
				postParameters.put("username",
						userSessionManager.getShareDetails()[0]);
				postParameters.put("password",
						userSessionManager.getShareDetails()[1]);
				postParameters.put("factory_guard_id",
						userSessionManager.getShareDetails()[2]);
				postParameters.put("factory_id",
						userSessionManager.getShareDetails()[3]);
				postParameters.put("factory_name",
						userSessionManager.getShareDetails()[4]);
				postParameters.put("device_id",
						userSessionManager.getShareDetails()[7]);
				postParameters.put("method", "stocklist");

				result = SendDataToServer.executeHttpPost(localUrl,
						postParameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			Log.d("result", "inside result-->" + result);
			// A null reply or an HTML page is reported as a failure without any attempt to parse
			// it.
			if (result == null || result.contains("<html>")) {
				toast = Toast.makeText(StockLiveActivity.this,
						"Server reponded unexpectedly.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				try {
					// The reply is expected to be a JSON array whose first object holds error_code
					// and, when that is "0", a "stock" array of row objects.
					JSONArray resObj = new JSONArray(result);
					JSONObject jobj = resObj.getJSONObject(0);
					code = jobj.getString("error_code");
					// Any code other than "0" is shown as a parameter error, and the current list
					// is left as it was.
					if (code.equals("0")) {
						JSONArray jaData = jobj.getJSONArray("stock");
						arrlstStock.clear();
						for (int i = 0; i < jaData.length(); i++) {
							Stock info = new Stock();
							JSONObject joEvent = jaData.getJSONObject(i);
							// getString throws JSONException on a missing key, which ends the loop
							// early; rows added before that stay in arrlstStock, but no new
							// adapter is set.
							String stockname = joEvent.getString("stock_name");
							String drivername = joEvent
									.getString("driver_name");
							String id = joEvent.getString("id");
							String vehicleno = joEvent.getString("vehicle_no");
							String stockqty = joEvent.getString("stock_qty");
							String stockamt = joEvent.getString("stock_amt");
							String gaurdid = joEvent
									.getString("factory_guard_id");
							String checkin = joEvent.getString("check_in");
							String adddate = joEvent.getString("add_date");
							String buildrid = joEvent.getString("factory_id");
							String stockimage = joEvent
									.getString("stock_image");
							String loadimage = joEvent.getString("load_image");
							String bQty = joEvent.getString("bad_qty");
							String reason = joEvent.getString("reason");
							String unit = joEvent.getString("unit");

							info.stockname = stockname;
							info.drivername = drivername;
							info.id = id;
							info.vehicleno = vehicleno;
							info.stockqty = stockqty;
							info.stockamt = stockamt;
							info.gaurdid = gaurdid;
							info.checkin = checkin;
							info.adddate = adddate;
							info.buildrid = buildrid;
							info.stockimage = stockimage;
							info.loadimage = loadimage;
							info.stockbadqty = bQty;
							info.reason = reason;
							info.unitStock = unit;

							arrlstStock.add(info);

						}
						// An empty stock array shows the txtNoExpected message in place of rows.
						if (arrlstStock.size() == 0) {
							txtNoExpected.setVisibility(View.VISIBLE);
						} else {
							txtNoExpected.setVisibility(View.GONE);
						}
						// A fresh adapter is built on every successful load, so the search filter
						// always works on the latest list.
						stAdapter = new StockFactoryAdapter(
								StockLiveActivity.this, arrlstStock);

						lvLiveStock.setAdapter(stAdapter);

					} else {
						// wrong parameter
						toast = Toast.makeText(StockLiveActivity.this,
								"Incorrect parameters.", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();

				} catch (RuntimeException ex) {
					toast = Toast.makeText(StockLiveActivity.this,
							ex.toString(), Toast.LENGTH_LONG);
					toast.show();
				} catch (Exception ex) {
					toast = Toast.makeText(StockLiveActivity.this,
							ex.toString(), Toast.LENGTH_LONG);
					toast.show();
				}
			}
			// Placed after every branch so the dialog closes on success, on server errors and on
			// caught exceptions.
			pDialog.dismiss();
		}
	}

}
