/*
 * Shows UserInfo guests in R.layout.row_guest rows with name, contact number, code, profile image
 * and an IN/OUT button, and narrows them by first name. The constructor keeps the caller's list as
 * the full set and copies it into arrEvent. getCount, getItem and getView read that copy, and
 * filter rebuilds it. Rows are recycled, but child views are looked up again on each bind.
 */
package com.sysafen.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valteto.RoundedImage;
import com.sysafen.commonlibrary.NetworkLayer;
import com.sysafen.model.UserInfo;
import com.osi.imageloder.ImageLoader;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.util.ArrayList;
import java.util.Locale;

public class GuestAdapter extends BaseAdapter {

	ArrayList<UserInfo>arrEvent;
	Context context;
	ImageLoader imgLoad;
	
	public GuestAdapter(Context context,ArrayList<UserInfo>arrEvent) {
		this.context=context;
		imgLoad=new ImageLoader(context);
		this.storePerson = arrEvent;
		this.arrEvent = new ArrayList<UserInfo>();
		this.arrEvent.addAll(storePerson);
	}

	@Override
	public int getCount() {
		return arrEvent.size();
	}

	@Override
	public UserInfo getItem(int position) {
		return arrEvent.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// No holder is kept, so the findViewById lookups below run on every bind, recycled or not.
		if(convertView==null)
		{
			LayoutInflater inflate=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			convertView=inflate.inflate(R.layout.row_guest, null);
		}
		
		TextView txtName=(TextView)convertView.findViewById(R.id.txtName);
		TextView txtMobile=(TextView)convertView.findViewById(R.id.txtMobile);
		TextView txtMob = (TextView) convertView.findViewById(R.id.txtMobil);
		TextView tvCode = (TextView) convertView.findViewById(R.id.tvCode);
		TextView tvCod = (TextView) convertView.findViewById(R.id.tvCod);

		Button btnCheckIn=(Button)convertView.findViewById(R.id.btnCheckIn);
		RoundedImage imgProfileUser = (RoundedImage)convertView.findViewById(R.id.imgProfileUser);
		
		imgLoad.DisplayImage(NetworkLayer.IMAGE_URL + arrEvent.get(position).image, imgProfileUser);
		txtName.setText(arrEvent.get(position).fname);
		txtMobile.setText(arrEvent.get(position).contact_no);
		tvCode.setText(arrEvent.get(position).code);
		Typeface tfb = Typeface.createFromAsset(context.getAssets(), "fonts/Ubuntu-B.ttf");
		Typeface tfr = Typeface.createFromAsset(context.getAssets(), "fonts/Ubuntu-R.ttf");
		txtName.setTypeface(tfb);
		txtMob.setTypeface(tfb);
		tvCod.setTypeface(tfb);
		tvCode.setTypeface(tfr);
		txtMobile.setTypeface(tfr);
		// Both branches set background and text, so a recycled button never keeps the previous
		// guest's state.
		if(arrEvent.get(position).isCheckedIn)
		{
			btnCheckIn.setBackgroundResource(R.drawable.btn_round);
			btnCheckIn.setText("OUT");
		}
		else
		{
			btnCheckIn.setBackgroundResource(R.drawable.btn_red_round);
			btnCheckIn.setText("IN");
		}
		
		// The tag is the position in the filtered list, not in the full stored list.
		btnCheckIn.setTag(position);
		
		return convertView;
	}

	private ArrayList<UserInfo> storePerson;

	// Filter by name
	public ArrayList<UserInfo> filter(String charText) {
		// Only fname is compared, lowercased with the default locale, so query "an" matches any
		// first name containing "An" anywhere.
		charText = charText.toLowerCase(Locale.getDefault());
		arrEvent.clear();
		if (charText.length() == 0) {
			// An empty query restores all stored guests in their original order.
			arrEvent.addAll(storePerson);
		} else {
			for (UserInfo wp : storePerson) {
				if (wp.fname.toLowerCase(Locale.getDefault())
						.contains(charText)) {
					arrEvent.add(wp);
				}
			}
		}
		notifyDataSetChanged();
		// Returns arrEvent itself, the list the adapter displays.
		return arrEvent;
	}
}
