/*
 * Spinner adapter that lists the SSID of each access point in a parsed WirelessList, using the
 * shared typeface. getItem returns the AP itself so callers can read its other fields, and item
 * ids are always 0.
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
import com.selvomex.camip.parser.wsxml.WirelessList;

import java.util.List;

public class WifiSpinnerAdapter extends BaseAdapter implements SpinnerAdapter{
	
	private Activity activity;
	private List<WirelessList.AP> accessPoints;
	
	public WifiSpinnerAdapter(Activity activity, List<WirelessList.AP> accessPoints) {
		super();
		this.activity = activity;
		this.accessPoints = accessPoints;
	}
	

	@Override
	public int getCount() {
		return accessPoints.size();
	}
	@Override
	public Object getItem(int position) {
		return accessPoints.get(position);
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
        TextView ssidText = (TextView) row.findViewById(R.id.txtspinner);
        ssidText.setTypeface(MainApp.tf);
		ssidText.setText(accessPoints.get(position).getSSID());
		// The spinner gets the child with id relativelayout_spinner, not the inflated root, and
		// that child is what it later passes back as convertView.
		return row.findViewById(R.id.relativelayout_spinner);
	}

}
