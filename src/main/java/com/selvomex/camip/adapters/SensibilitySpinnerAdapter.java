/*
 * Spinner adapter that shows each string of the sensitivity list in a spin_layout row using the
 * shared typeface; getItemId always returns 0.
 */
package com.selvomex.camip.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.selvomex.camip.MainApp;
import com.selvomex.camip.R;

import java.util.ArrayList;

public class SensibilitySpinnerAdapter extends BaseAdapter implements SpinnerAdapter{
	
	private Activity activity;
	private ArrayList<String> list_sensibility;

	public SensibilitySpinnerAdapter(Activity activity, ArrayList<String> list_sensibility) {
		super();
		this.activity = activity;
		this.list_sensibility = list_sensibility;
	}
	
	

	@Override
	public int getCount() {
		return list_sensibility.size();
	}



	@Override
	public Object getItem(int position) {
		return list_sensibility.get(position);
	}



	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView ;
		
		if (row == null){
			row = activity.getLayoutInflater().inflate(R.layout.spin_layout, null);
		}
        TextView label = (TextView) row.findViewById(R.id.txtspinner);
        label.setTypeface(MainApp.tf);
		label.setText(list_sensibility.get(position));
		// The spinner gets the child with id relativelayout_spinner, not the inflated root, and
		// that child is what it later passes back as convertView.
		return row.findViewById(R.id.relativelayout_spinner);
	}

}
