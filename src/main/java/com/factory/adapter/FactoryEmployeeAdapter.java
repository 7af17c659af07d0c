package com.factory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.factory.bean.Employee;
import com.valteto.MyDgFunction;
import com.valteto.RoundedImage;
import com.osi.imageloder.ImageLoader;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Employee rows for SearchActivity's host picker: photo, full name, number and a tick box. The
 * list passed in is kept for filtering, and a separate working copy is what is displayed.
 */
public class FactoryEmployeeAdapter extends BaseAdapter {
	Context context;
	/**
	 * The caller's list itself, never cleared here. It is the source for filter and getBox.
	 */
	private ArrayList<Employee> storePerson;
	ArrayList<Employee> arrEmployee;
	ImageLoader imgLoad;

	public FactoryEmployeeAdapter(Context context, ArrayList<Employee> arrEmployee) {
		this.context = context;
		imgLoad = new ImageLoader(context);
		storePerson = arrEmployee;
		// filter() clears this copy, not the caller's list.
		this.arrEmployee = new ArrayList<Employee>();
		// Both lists hold the same Employee objects, so a tick made while filtered is also seen
		// through storePerson.
		this.arrEmployee.addAll(storePerson);
	}

	@Override
	public int getCount() {
		return arrEmployee.size();
	}

	@Override
	public Employee getItem(int position) {
		// Positions index the filtered list, not the caller's.
		return arrEmployee.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The tick listener is attached once per inflated row and reads the tag when it fires, so
		// a recycled row updates the right employee.
		if (convertView == null) {
			LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflate.inflate(R.layout.row_factory_employee, null);
			CheckBox chk = (CheckBox) convertView.findViewById(R.id.chkEmployee);
			// The tag is the row's current position, set on every bind before the box state.
			chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					arrEmployee.get((Integer) buttonView.getTag()).setBox(isChecked);
				}
			});
		}

		Employee emp = arrEmployee.get(position);
		TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
		TextView txtMobileno = (TextView) convertView.findViewById(R.id.txtMobileno);
		RoundedImage imgProfileUser = (RoundedImage) convertView.findViewById(R.id.imgProfileUser);
		CheckBox chk = (CheckBox) convertView.findViewById(R.id.chkEmployee);

		txtName.setText(emp.fname + " " + emp.lname);
		txtMobileno.setText(emp.contact_no);
		imgLoad.DisplayImage(MyDgFunction.IMAGE_PATH + emp.image, imgProfileUser);
		chk.setTag(position);
		// setChecked may fire the listener, which then writes emp's own value back to it.
		chk.setChecked(emp.isBox());

		return convertView;
	}

	// Filters the shown employees by full name or number and returns the shown list
	public ArrayList<Employee> filter(String charText) {
		// A null query throws here. The name match ignores case, and the number is matched as
		// typed.
		charText = charText.toLowerCase(Locale.getDefault());
		arrEmployee.clear();
		if (charText.length() == 0) {
			arrEmployee.addAll(storePerson);
		} else {
			for (Employee wp : storePerson) {
				if ((wp.fname + " " + wp.lname).toLowerCase(Locale.getDefault()).contains(charText)
						|| String.valueOf(wp.contact_no).contains(charText)) {
					arrEmployee.add(wp);
				}
			}
		}
		notifyDataSetChanged();
		return arrEmployee;
	}

	// The ticked employees, from the full list so a filter does not drop them
	public ArrayList<Employee> getBox() {
		ArrayList<Employee> box = new ArrayList<Employee>();
		for (Employee wp : storePerson) {
			if (wp.isBox()) {
				box.add(wp);
			}
		}
		return box;
	}
}
