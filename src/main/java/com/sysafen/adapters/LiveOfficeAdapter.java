/*
 * Lists VisitorBean visitors in R.layout.office_livevisitor_template rows with name, purpose,
 * masked mobile and profile image, and narrows them by name or mobile. The caller's list is kept
 * as storePerson and copied into arrLive. The count, item and view methods read that copy, and
 * filter rebuilds it. Each check-out button carries a JSON tag with the visitor's type and id,
 * built anew on every bind.
 */
package com.sysafen.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteto.RoundedImage;
import com.sysafen.commonlibrary.NetworkLayer;
import com.osi.imageloder.ImageLoader;
import com.pelravex.digitalgorkha.signwithdg.R;
import com.valdatro.VisitorBean;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveOfficeAdapter extends BaseAdapter {

	/**
	 * Displayed rows: a copy of storePerson that filter clears and refills.
	 */
	ArrayList<VisitorBean> arrLive;
	Context context;
	ImageLoader imgLoad;
	private Typeface face;

	public LiveOfficeAdapter(Context context, ArrayList<VisitorBean> arrLive) {
		this.context = context;
		this.arrLive = arrLive;
		imgLoad = new ImageLoader(context);
		face = Typeface.createFromAsset(context.getAssets(),
				"MyriadPro-Bold.otf");
		this.storePerson = arrLive;
		this.arrLive = new ArrayList<VisitorBean>();
		this.arrLive.addAll(storePerson);
	}

	@Override
	public int getCount() {
		return arrLive.size();
	}

	@Override
	public VisitorBean getItem(int position) {
		return arrLive.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift after filtering.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Every row has the same layout and getView sets all of it, so one view type serves any
		// list size, empty or grown after the adapter is attached.
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// check if this view is being reused, otherwise inflate the view
		if (convertView == null) {
			LayoutInflater inflate = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflate.inflate(R.layout.office_livevisitor_template,
					null);
			viewHolder = new ViewHolder();

			viewHolder.lnrbg = (LinearLayout) convertView
					.findViewById(R.id.lnrBg);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.txtName);
			viewHolder.tvMobile = (TextView) convertView
					.findViewById(R.id.txtMobile);

			viewHolder.tvMobileno = (TextView) convertView
					.findViewById(R.id.txtMobileno);
			viewHolder.tvVType = (TextView) convertView
					.findViewById(R.id.tvVType);

			viewHolder.btnCheckOut = (Button) convertView
					.findViewById(R.id.btnCheckout);

			viewHolder.imgProfileUser = (RoundedImage) convertView
					.findViewById(R.id.imgProfileUser);

			// Replaced further down by the visitor's JSON tag once that JSON is built.
			viewHolder.btnCheckOut.setTag(position);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvName.setText(arrLive.get(position).visitor_name);
		viewHolder.tvVType.setText(arrLive.get(position).visitor_purpose);

		String mobile = arrLive.get(position).visitor_mobile;
		try {

			// Keeps the first two characters, puts five x's in place of characters 2 to 6 and
			// keeps the rest, so "9876543210" becomes "98xxxxx210". A mobile shorter than 7
			// characters throws, and the catch leaves it unmasked.
			mobile = mobile.substring(0, 2) + "xxxxx" + mobile.substring(7);

		} catch (Exception e) {
			e.printStackTrace();
		}

		viewHolder.tvMobileno.setText(mobile);

		// A new JSON object each bind holds the type under "visitor_type" and the id under "_id".
		// The tag is only replaced when both puts succeed.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("visitor_type", arrLive.get(position).visitor_type);
			jsonObject.put("_id", arrLive.get(position).visitor_id);
			viewHolder.btnCheckOut.setTag(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		viewHolder.btnCheckOut.setBackgroundResource(R.drawable.btn_round);

		String image = NetworkLayer.IMAGE_URL
				+ arrLive.get(position).visitor_image;

		Log.d("resultimage", "Image offc adapter -->" + image);
		// The image URL is NetworkLayer.IMAGE_URL followed by the visitor's image name, the same
		// string logged just above.
		imgLoad.DisplayImage(NetworkLayer.IMAGE_URL
				+ arrLive.get(position).visitor_image, viewHolder.imgProfileUser);

		Typeface tfb = Typeface.createFromAsset(context.getAssets(),
				"fonts/Ubuntu-B.ttf");
		Typeface tfr = Typeface.createFromAsset(context.getAssets(),
				"fonts/Ubuntu-R.ttf");
		viewHolder.tvName.setTypeface(tfb);

		return convertView;
	}

	private ArrayList<VisitorBean> storePerson;

	// Filter by name or mobile
	public ArrayList<VisitorBean> filter(String charText) {
		// The query and fields are lowercased with the default locale; a null query throws here.
		charText = charText.toLowerCase(Locale.getDefault());
		arrLive.clear();
		if (charText.length() == 0) {
			arrLive.addAll(storePerson);
		} else {
			// Keeps visitors whose name or mobile contains the query. "xxx" finds nothing, because
			// matching uses the stored, unmasked mobile.
			for (VisitorBean wp : storePerson) {
				if (wp.visitor_name.toLowerCase(Locale.getDefault()).contains(
						charText)
						|| wp.visitor_mobile.toLowerCase(Locale.getDefault())
								.contains(charText)) {
					arrLive.add(wp);
				}
			}
		}
		notifyDataSetChanged();
		// Returns arrLive itself, the list on screen.
		return arrLive;
	}

	/**
	 * Child views found once at inflation, kept in the row's tag for recycled rows.
	 */
	static class ViewHolder {

		TextView tvName;
		TextView tvMobile;
		TextView tvMobileno;
		TextView tvVType;
		Button btnCheckOut;
		RoundedImage imgProfileUser;
		LinearLayout lnrbg;

	}
}
