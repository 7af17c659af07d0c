package com.sysafen.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sysafen.commonlibrary.fonts;
import com.sysafen.model.employee;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row shows one employee's name, masked mobile and designation, and its Select button returns
 * that employee to the calling activity as the result.
 */
public class EmployeeListViewAdapter extends ArrayAdapter<employee>{
	ArrayList emp_ArrayList = new ArrayList();
	Context context;
	public EmployeeListViewAdapter(Context context, int resource,
								   ArrayList<employee> objects) {
		super(context, resource, objects);
		this.context = context;
		this.emp_ArrayList = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if(convertView == null)
		{
			// Get a new instance of the row layout view
			LayoutInflater inflater = (LayoutInflater)context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means layout params set on the row's root element are
			// not applied.
			convertView = inflater.inflate(R.layout.activity_office_employeelisttemplate, null);

			// Hold the view objects in an object,
			// so they don't need to be re-fetched
			holder = new ViewHolder(convertView);
			// Cache the view objects in the tag,
			// so they can be re-accessed later
			convertView.setTag(holder);
		}
		else
		{
			// A recycled row keeps its holder in the tag, so the button listener attached when it
			// was inflated stays in place.
			holder = (ViewHolder)convertView.getTag();
		}

		// Transfer the employee data from the employee
		// object to the ViewHolder
		holder.populateFrom((employee)emp_ArrayList.get(position));

		return convertView;
	}

	/**
	 * Wrapper for row data.
	 *
	 */
	private class ViewHolder
	{
		TextView tvEmpName, tvEmpMobile, tvEmpDesignation;
		Button btnSelect;

		ViewHolder(View row)
		{
			// Employee name view.
			tvEmpName = (TextView)row.findViewById(R.id.textViewName);

			// Employee mobile view.
			tvEmpMobile = (TextView)row.findViewById(R.id.textViewMobile);

			// Employee designation view.
			tvEmpDesignation = (TextView)row.findViewById(R.id.textViewDesignation);

			// Select button.
			btnSelect = (Button)row.findViewById(R.id.buttonSelectEmployee);

			btnSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The tag is the JSONObject set in populateFrom, and toString then
						// re-parse rebuilds it. Tapping before the tag is set gives a null tag and
						// throws a NullPointerException, which this catch does not handle.
						JSONObject emp_data = new JSONObject(v.getTag().toString());
						Intent intent = new Intent();
						// Data passed back to the calling activity
						intent.putExtra("empName", emp_data.getString("empName"));
						intent.putExtra("mongoId",emp_data.getString("mongoId"));
						// The mobile sent back is the masked display text with its "Mobile : "
						// prefix, not the raw number.
						intent.putExtra("mobile",emp_data.getString("mobile"));
						((Activity)context).setResult(Activity.RESULT_OK, intent);
						((Activity)context).finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

		void populateFrom(employee emp)
		{
			String emp_name = "Name : " + emp.getEmployeeName();
			String emp_mobile = emp.getEmployeeMobile();
			// Keeps the first two characters and everything from index 7 onward. For "9876543210"
			// this gives "98xxxxx3210". Numbers shorter than 7 characters throw
			// StringIndexOutOfBoundsException.
			emp_mobile = emp_mobile.substring(0, 2) + "xxxxx" + emp_mobile.substring(7);
			emp_mobile = "Mobile : "+emp_mobile;
			Log.d("emp_mobile","emp_mobile "+emp_mobile);
			String emp_designation = "Designation : " + emp.getEmployeeDesignation();

			tvEmpName.setText(emp_name);
			tvEmpMobile.setText(emp_mobile);
			tvEmpDesignation.setText(emp_designation);

			//Create lable Object with tag on button Select.
			JSONObject objectGroup = new JSONObject();
			try {
				objectGroup.put("empName", emp.getEmployeeName());
				objectGroup.put("mongoId", emp._employeemongoid);
				objectGroup.put("mobile",emp_mobile);
				objectGroup.put("designation", emp.getEmployeeDesignation());

				Log.d("tag","tag set "+objectGroup.toString());
				// The tag is reset on every bind, so a recycled button always carries the employee
				// currently shown in that row.
				btnSelect.setTag(objectGroup);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			//set Font in list view
			tvEmpName.setTypeface(fonts.fontHelveticaNeueLTStd_lt(context));
			tvEmpMobile.setTypeface(fonts.fontHelveticaNeueLTStd_lt(context));
			tvEmpDesignation.setTypeface(fonts.fontHelveticaNeueLTStd_lt(context));
			btnSelect.setTypeface(fonts.fontHelvetica_Bold(context));
		}
	}
}
