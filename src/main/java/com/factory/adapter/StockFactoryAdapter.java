/*
 * Shows a list of stock entries as rows and filters them by stock name. The constructor keeps the
 * caller's list as the full set and shows a separate working copy. getView fills a recycled row
 * from the working copy, and each row's button opens EditStockActivity with that entry's fields as
 * extras. filter rebuilds the working copy from the full set and tells the list to redraw, so the
 * full set must hold every entry before filtering starts.
 */
package com.factory.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.factory.bean.Stock;
import com.factory.stock.EditStockActivity;
import com.valteto.MyDgFunction;
import com.valteto.RoundedImage;
import com.osi.imageloder.ImageLoader;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.util.ArrayList;
import java.util.Locale;

public class StockFactoryAdapter extends BaseAdapter {
	Context context;
	/**
	 * The caller's list itself, not a copy: this class never changes it, but filter reads it each
	 * time, so entries the caller adds or removes show up on the next filter call.
	 */
	private ArrayList<Stock> allStock;
	/**
	 * Working list behind getCount, getItem and getView; filter clears and refills it in place.
	 */
	ArrayList<Stock> arrLiveStock;
	ImageLoader imgLoad;
	private Typeface face;

	public StockFactoryAdapter(Context context,
			ArrayList<Stock> arrLiveStock) {
		this.context = context;
		this.arrLiveStock = arrLiveStock;
		imgLoad = new ImageLoader(context);
		face = Typeface.createFromAsset(context.getAssets(),
				"MyriadPro-Bold.otf");

		// keep the full list for filtering and show a working copy
		allStock = arrLiveStock;
		// A separate list is needed because filter clears this one. If it were the same object as
		// allStock, the first filter call would empty the full set.
		this.arrLiveStock = new ArrayList<Stock>();
		this.arrLiveStock.addAll(allStock);
	}

	@Override
	public int getCount() {
		return arrLiveStock.size();
	}

	@Override
	public Stock getItem(int position) {
		return arrLiveStock.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position in the filtered list, so the same stock can get a
		// different id after filter runs.
		return position;
	}

	/**
	 * One view type for every row, also when the list is empty; getView fills each field of a
	 * recycled row.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Rows are inflated and their views looked up only when no recycled row is given. The
		// ViewHolder is kept in the row's tag so later binds skip findViewById.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_stock, null);

			viewHolder = new ViewHolder();
			viewHolder.lnrbg = (LinearLayout) convertView
					.findViewById(R.id.lnrBg);
			viewHolder.tvStockName = (TextView) convertView
					.findViewById(R.id.txtStockName);
			viewHolder.tvVehiclename = (TextView) convertView
					.findViewById(R.id.tvVehiclename);
			viewHolder.tvStockQty = (TextView) convertView
					.findViewById(R.id.tvStockQty);
			viewHolder.tvStockBadQty = (TextView) convertView
					.findViewById(R.id.tvStockBadQty);
			viewHolder.btnCheckOut = (Button) convertView
					.findViewById(R.id.btnStockupdate);
			viewHolder.imgProfileUser = (RoundedImage) convertView
					.findViewById(R.id.imgProfileUser);

			viewHolder.btnCheckOut.setTag(position);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Log.d("result", "inside adapter name-->"
				+ arrLiveStock.get(position).stockname);

		// Every shown field is set on every call, because a recycled row still holds the text of
		// whatever entry it showed before.
		viewHolder.tvStockName.setText(arrLiveStock.get(position).stockname);
		viewHolder.tvVehiclename.setText("Vehicle No. :"
				+ arrLiveStock.get(position).vehicleno);

		// The unit is added after both quantities. For example, stockqty "10", stockbadqty "2" and
		// unitStock "kg" show as "10 kg" and "2 kg".
		final String unt = arrLiveStock.get(position).unitStock;
		viewHolder.tvStockQty.setText(arrLiveStock.get(position).stockqty + " "
				+ unt);
		viewHolder.tvStockBadQty.setText(arrLiveStock.get(position).stockbadqty
				+ " " + unt);

		viewHolder.btnCheckOut.setTag(position);
		imgLoad.DisplayImage(MyDgFunction.IMAGE_PATH
				+ arrLiveStock.get(position).loadimage,
				viewHolder.imgProfileUser);
		viewHolder.tvStockName.setTypeface(face);
		viewHolder.tvVehiclename.setTypeface(face);
		viewHolder.tvStockQty.setTypeface(face);
		viewHolder.tvStockBadQty.setTypeface(face);
		viewHolder.btnCheckOut.setTypeface(face);

		// A new listener replaces the old one on each bind, so a recycled button opens the entry
		// it now shows. It reads the entry through the captured position when clicked.
		viewHolder.btnCheckOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,
						EditStockActivity.class);
				i.putExtra("vehicleno",
						arrLiveStock.get(position).vehicleno);
				i.putExtra("drivername",
						arrLiveStock.get(position).drivername);
				i.putExtra("stockimage",
						arrLiveStock.get(position).stockimage);
				i.putExtra("stockname",
						arrLiveStock.get(position).stockname);
				// Unlike the row text, quantity and unit are joined with "-", so "10" and "kg" are
				// passed as "10-kg".
				i.putExtra("stockqty",
						arrLiveStock.get(position).stockqty + "-"
								+ unt);
				i.putExtra("stockbadqty",
						arrLiveStock.get(position).stockbadqty);
				i.putExtra("stockamt",
						arrLiveStock.get(position).stockamt);
				i.putExtra("stockid", arrLiveStock.get(position).id);
				i.putExtra("reason", arrLiveStock.get(position).reason);
				context.startActivity(i);

			}
		});

		return convertView;
	}

	// Filters the shown stock by name
	public ArrayList<Stock> filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		arrLiveStock.clear();
		if (charText.length() == 0) {
			arrLiveStock.addAll(allStock);
		} else {
			for (Stock wp : allStock) {
				if (wp.stockname.toLowerCase(Locale.getDefault()).contains(
						charText)) {
					arrLiveStock.add(wp);
				}
			}
		}
		// Returns the same list object the adapter shows, so changes made to it by the caller
		// change the rows.
		notifyDataSetChanged();
		return arrLiveStock;
	}

	static class ViewHolder {
		TextView tvStockName, tvStockBadQty, tvStockamt, tvUnit, tvStockQty,
				tvVehiclename;
		RoundedImage imgProfileUser;
		Button btnCheckOut;
		LinearLayout lnrbg;
	}

}
