/*
 * Spinner adapter that lists Country names in spin_layout rows using the shared typeface. Item ids
 * come from each Country's getId, and a row the spinner passes back is reused instead of inflated
 * again.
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
import com.selvomex.camip.models.Country;

import java.util.ArrayList;

public class CountrySpinnerAdapter extends BaseAdapter implements SpinnerAdapter{
	
	private Activity activity;
	private ArrayList<Country> countries;

	public CountrySpinnerAdapter(Activity activity, ArrayList<Country> countries) {
		super();
		this.activity = activity;
		this.countries = countries;
	}

	@Override
	public int getCount() {
		return countries.size();
	}

	@Override
	public Object getItem(int position) {
		return countries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return countries.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView ;
		if (row == null){
			// Inflated without a parent, so the layout params on the XML root are not applied.
			row = activity.getLayoutInflater().inflate(R.layout.spin_layout, null);
		}
		TextView countryName = (TextView) row.findViewById(R.id.txtspinner);

		// MainApp.tf is null until MainApp.onCreate has run, and the default font shows then.
		countryName.setTypeface(MainApp.tf);

		countryName.setText(countries.get(position).getCountryName());
		
		return row;
		
	}

}
