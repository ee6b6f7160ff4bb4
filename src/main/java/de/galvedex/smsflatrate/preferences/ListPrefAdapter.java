/*
 * Feeds the send-mode list dialog: one row per entry of the SMSART_array resource, each with a
 * type label, an optional price and a check box. Construction starts a PriceLoader whose results
 * reach PricesHandler, which stores them in the static prices field and refreshes the rows. A row
 * is checked when its Sendmodies entry equals the stored "sendmode" value, and row clicks go to
 * ListItemClickListener.
 */
package de.galvedex.smsflatrate.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import de.galvedex.smsflatrate.R;
import de.galvedex.smsflatrate.utils.PriceLoader;

public class ListPrefAdapter extends BaseAdapter{

	private Context context;
	private Handler handler=new PricesHandler(ListPrefAdapter.this);
	private String[] types;
	String[] sendModes;
	MyListPref listPref;
	SharedPreferences prefs;
	private LayoutInflater inflater;
	/**
	 * Static, so loaded prices stay shared by later adapters until replaced.
	 */
	static String[] prices;
	
	ListPrefAdapter(Context context, LayoutInflater inflater, MyListPref listPreference)
	{
		this.context=context;
		listPref=listPreference;
		this.inflater=inflater;
		loadPrices();
		types=context.getResources().getStringArray(R.array.SMSART_array);	
		sendModes=context.getResources().getStringArray(R.array.Sendmodies);
		prefs=PreferenceManager.getDefaultSharedPreferences(this.context);
	}
	

	private void loadPrices()
	{
		PriceLoader pl= new PriceLoader(context,Settings.getAppKey(context),Settings.getShortCode(),"YOUR_APP_ID", handler);
		pl.execute();
	}
	

	@Override
	public int getCount() {
		// Rows follow the types array, so sendModes and prices must be at least as long or getView
		// indexes past their ends.
		return types.length;
	}
	

	@Override
	public Object getItem(int position) {
		return position;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View v=convertView;
		if(v==null)
			v=inflater.inflate(R.layout.listpref, parent, false);
		TextView tv=(TextView) v.findViewById(R.id.Typ);
		tv.setText(types[position]);
		tv=(TextView) v.findViewById(R.id.Price);
		// Before prices arrive the price view keeps whatever text it held, including that of a
		// recycled row; when element 1 is "error" the price is blanked.
		if(!(prices==null))
			if(!prices[1].equals("error"))
				tv.setText(prices[position]);
			else
				tv.setText("");		
		final CheckBox box=(CheckBox) v.findViewById(R.id.checkBox1);
		v.setClickable(true);
		// The row, not the check box, takes clicks, so a tap anywhere on the row selects it.
		box.setClickable(false);
		// With nothing stored, the default "1" is compared.
		if(prefs.getString("sendmode", "1").equals(sendModes[position]))
			box.setChecked(true);
		else
			box.setChecked(false);
		v.setOnClickListener(new ListItemClickListener(ListPrefAdapter.this, position));
		
		return v;
	}

}
