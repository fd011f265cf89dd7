package com.selvomex.camip.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.selvomex.camip.MainApp;
import com.selvomex.camip.R;
import com.selvomex.camip.parser.wsxml.WirelessList;

import java.util.List;

public class WifiSpinnerAdapter extends BaseAdapter implements SpinnerAdapter{
	
	private Activity activity;
	private List<WirelessList.AP> list_bsl;
	
	public WifiSpinnerAdapter(Activity activity, List<WirelessList.AP> list_bsl) {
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
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View ap = convertView ;
		
		if (ap == null){
			ap = activity.getLayoutInflater().inflate(R.layout.spin_layout, null);
		}
        TextView txt_ap = (TextView) ap.findViewById(R.id.txtspinner);
        txt_ap.setTypeface(MainApp.tf);
		txt_ap.setText(list_bsl.get(position).getSSID());
		RelativeLayout layout = (RelativeLayout) ap.findViewById(R.id.relativelayout_spinner);
		
		
		return layout;
	}

}
