/*
 * Binds UserInfo visitors to rows of R.layout.row_live, showing name, type, a partly masked number
 * and a profile image, and lets a caller narrow the rows by text. The constructor keeps the
 * caller's list as the full set and copies it into arrLive. getCount, getItem and getView read
 * that copy, and filter clears and refills it. Rows are reused through a ViewHolder kept in the
 * row tag.
 */
package com.factory.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.factory.bean.UserInfo;
import com.valteto.MyDgFunction;
import com.valteto.RoundedImage;
import com.osi.imageloder.ImageLoader;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.util.ArrayList;
import java.util.Locale;

public class LiveAdapter extends ArrayAdapter<UserInfo> {

	/**
	 * Rows on screen: after construction a separate copy of the caller's list, which filter
	 * rebuilds.
	 */
	ArrayList<UserInfo> arrLive;
	Context context;
	ImageLoader imgLoad;
	private Typeface face;

	public LiveAdapter(Context context, ArrayList<UserInfo> arrLive) {

		super(context, R.layout.row_live, 0, arrLive);

		this.context = context;

		this.arrLive = arrLive;

		imgLoad = new ImageLoader(context);

		face = Typeface.createFromAsset(context.getAssets(),

		"MyriadPro-Bold.otf");

		// The caller's list is kept as the full set; the superclass was also handed that list, but
		// getCount and getItem read the copy built next.
		this.storePerson = arrLive;

		this.arrLive = new ArrayList<UserInfo>();

		this.arrLive.addAll(storePerson);

	}

	@Override
	public int getCount() {
		return arrLive.size();
	}

	@Override
	public UserInfo getItem(int position) {
		return arrLive.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions in the current filtered list, so a row's id changes when filter drops
		// rows.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// One view type for every row, also when the list is empty; getView fills each field of a
		// recycled row.
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// check if this view is being reused, otherwise inflate the view
		if (convertView == null) {
			LayoutInflater inflate = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflate.inflate(R.layout.row_live, null);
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

			viewHolder.btnCheckOut.setTag(position);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvName.setText(arrLive.get(position).visitor_name);
		viewHolder.tvVType.setText(arrLive.get(position).v_type);

		String nm = arrLive.get(position).visitor_no;

		try {
			// Characters 2 through 7 become 'x', so "9876543210" shows as "98xxxxxx10". Strings
			// shorter than 8 characters are shown as they are.
			if (nm.length() > 7) {

				StringBuilder startstr = new StringBuilder(nm);

				startstr.setCharAt(2, 'x');
				startstr.setCharAt(3, 'x');
				startstr.setCharAt(4, 'x');
				startstr.setCharAt(5, 'x');
				startstr.setCharAt(6, 'x');
				startstr.setCharAt(7, 'x');

				viewHolder.tvMobileno.setText(startstr);
			} else {
				viewHolder.tvMobileno.setText(nm);
			}

		} catch (Exception e) {
			// A null visitor_no lands here, and the number view keeps whatever text the recycled
			// row last showed.
			e.printStackTrace();
		}

		// Set on every bind, not only at inflation, so a recycled button carries the position it
		// now shows rather than the one it was inflated for.
		viewHolder.btnCheckOut.setTag(position);

		viewHolder.btnCheckOut.setBackgroundResource(R.drawable.btn_round);

		imgLoad.DisplayImage(
				MyDgFunction.IMAGE_PATH + arrLive.get(position).image,
				viewHolder.imgProfileUser);

		Typeface tfb = Typeface.createFromAsset(context.getAssets(),
				"fonts/Ubuntu-B.ttf");
		Typeface tfr = Typeface.createFromAsset(context.getAssets(),
				"fonts/Ubuntu-R.ttf");
		viewHolder.tvName.setTypeface(tfb);
		viewHolder.tvVType.setTypeface(tfb);
		viewHolder.tvMobile.setTypeface(tfb);

		return convertView;
	}

	private ArrayList<UserInfo> storePerson;

	// Filter by name or mobile
	public ArrayList<UserInfo> filter(String charText) {
		// The query and each compared field are lowercased with the default locale so matching
		// ignores case; a null query throws here.
		charText = charText.toLowerCase(Locale.getDefault());
		arrLive.clear();
		if (charText.length() == 0) {
			arrLive.addAll(storePerson);
		} else {
			// Substring match on name or number: query "98" keeps a visitor numbered "9876543210"
			// whatever the name.
			for (UserInfo wp : storePerson) {
				if (wp.visitor_name.toLowerCase(Locale.getDefault()).contains(
						charText)
						|| wp.visitor_no.toLowerCase(Locale.getDefault())
								.contains(charText)) {
					arrLive.add(wp);
				}
			}
		}
		notifyDataSetChanged();
		// Returns the adapter's own display list, so a caller holding it sees later filter calls
		// change it.
		return arrLive;
	}

	/**
	 * Child views found once at inflation, stored as the row's tag and fetched back for recycled
	 * rows.
	 */
	static class ViewHolder {

		TextView tvName;
		TextView tvMobile;
		TextView tvMobileno;
		TextView tvVType;
		TextView tvWing;
		TextView tvWin;
		TextView tvFlat;
		Button btnCheckOut;
		RoundedImage imgProfileUser;
		LinearLayout lnrbg;

	}
}
