/*
 * Binds a list of PreviousVisitors to rows showing the photo, loaded through ImageLoader from the
 * shared image path, the name, visitor type, a masked number and a check-in button. The list is
 * kept by reference, so entries the caller adds or removes show up after notifyDataSetChanged.
 */
package com.factory.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.factory.bean.PreviousVisitors;
import com.valteto.MyDgFunction;
import com.valteto.RoundedImage;
import com.osi.imageloder.ImageLoader;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.util.ArrayList;

/**
 * Rows of earlier visitors. Each row's btnCheckIn carries its position as an Integer tag and
 * calls PreviousVisitorActivity.reCheckin through android:onClick in row_previous_visitor.
 */
public class PreviousVisitorsAdapter extends BaseAdapter {

	/**
	 * The caller's own list; getCount, getItem and getView all read it directly.
	 */
	ArrayList<PreviousVisitors> arrVisitors;
	Context context;
	ImageLoader imgLoad;

	public PreviousVisitorsAdapter(Context context, ArrayList<PreviousVisitors> arrVisitors) {
		this.context = context;
		this.arrVisitors = arrVisitors;
		imgLoad = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return arrVisitors.size();
	}

	@Override
	public PreviousVisitors getItem(int position) {
		return arrVisitors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are recycled, so every child view is looked up and rebound on each call rather than
		// only when inflating.
		if (convertView == null) {
			LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflate.inflate(R.layout.row_previous_visitor, null);
		}

		TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
		TextView txtMobileno = (TextView) convertView.findViewById(R.id.txtMobileno);
		TextView tvVType = (TextView) convertView.findViewById(R.id.tvVType);
		Button btnCheckIn = (Button) convertView.findViewById(R.id.btnCheckIn);
		RoundedImage imgProfileUser = (RoundedImage) convertView.findViewById(R.id.imgProfileUser);

		PreviousVisitors visitor = arrVisitors.get(position);
		imgLoad.DisplayImage(MyDgFunction.IMAGE_PATH + visitor.image, imgProfileUser);
		txtName.setText(visitor.visitior_name);
		tvVType.setText(visitor.visitor_type);

		// Characters 2 to 7 of the number are masked, so "9876543210" shows as "98xxxxxx10".
		String nm = visitor.visitior_no;
		// Numbers shorter than 8 characters are shown unmasked, so "1234567" stays as is, and
		// exactly 8 characters leave nothing after the mask, giving "12xxxxxx".
		txtMobileno.setText(nm.length() >= 8 ? nm.substring(0, 2) + "xxxxxx" + nm.substring(8) : nm);

		// Name and type use the bundled Ubuntu bold font; the number keeps the layout's font.
		Typeface tfb = Typeface.createFromAsset(context.getAssets(), "fonts/Ubuntu-B.ttf");
		txtName.setTypeface(tfb);
		tvVType.setTypeface(tfb);

		// The tag indexes PreviousVisitorActivity's list, which this adapter shows unfiltered.
		btnCheckIn.setTag(position);

		return convertView;
	}
}
