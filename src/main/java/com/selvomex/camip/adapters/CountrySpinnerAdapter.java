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
	private ArrayList<Country> list_bsl;

	public CountrySpinnerAdapter(Activity activity, ArrayList<Country> list_bsl) {
		super();
		this.activity = activity;
		this.list_bsl = list_bsl;
	}

	@Override
	public int getCount() {
		return list_bsl.size();
	}

	@Override
	public Object getItem(int position) {
		return list_bsl.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list_bsl.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View bsl = convertView ;
		if (bsl == null){
			bsl = activity.getLayoutInflater().inflate(R.layout.spin_layout, null);
		}
		TextView txt_bsl = (TextView) bsl.findViewById(R.id.txtspinner);

		txt_bsl.setTypeface(MainApp.tf);

		txt_bsl.setText(list_bsl.get(position).getCountryName());
		
		return bsl;
		
	}

}
