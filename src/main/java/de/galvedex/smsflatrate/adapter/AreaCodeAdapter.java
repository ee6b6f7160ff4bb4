package de.galvedex.smsflatrate.adapter;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import de.galvedex.smsflatrate.R;

import java.util.ArrayList;

public class AreaCodeAdapter extends ArrayAdapter implements AdapterView.OnItemSelectedListener {
	private ArrayList entries;
	private String[] areaCodes;

	public AreaCodeAdapter(Context context, int textViewResourceId, int resource, ArrayList numbers) {
		super(context, textViewResourceId, resource);

		// The field keeps the resource array for onItemSelected.
		areaCodes = context.getResources().getStringArray(R.array.areacode);
		
		ArrayList shownNumbers = new ArrayList();
		
		entries = new ArrayList();
		
		for(int i = 0; i < numbers.size(); i++){
			String number = (String) numbers.get(i);

			if(PhoneNumberUtils.toaFromString(number) != PhoneNumberUtils.TOA_International) {
				shownNumbers.add(number.replaceFirst("^0", ""));
			
				// Only the shown (local) numbers get an entry, at their row position.
				CountryCodeEntry entry = new CountryCodeEntry(this);
				// Removes a leading "0", for example "0301234" becomes "301234".
				entry.number = number.replaceFirst("^0", "");
				entry.position = entries.size();
				entry.selectedIndex = 19;
			
				entries.add(entry);
			}
		}
		
		for(int i = 0; i < shownNumbers.size(); i++){
			// Inserting at i keeps the order of the source numbers.
			this.insert((String)shownNumbers.get(i), i);
		}
	}
	
	public String getNumber(int position){
		return (String)super.getItem(position);
	}
	
	public ArrayList getEntries(){
		return entries;
	}
	
	@Override
	public Object getItem(int position) {
		return getNumber(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		
		Spinner spinner = ((Spinner)view.findViewById(R.id.internationalCodeEdittext));
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.areacode, android.R.layout.simple_list_item_1);
		
		// The tag holds the row position, so onItemSelected knows which row's spinner fired.
		spinner.setTag(position);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
		// Setting a selection makes the spinner call onItemSelected, which fills that row's entry
		// with the index chosen for it (19 of the area code array until the user picks another).
		spinner.setSelection(((CountryCodeEntry) entries.get(position)).selectedIndex);
		
		return view;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// Refresh number array
		int viewPosition = ((Integer) parent.getTag()).intValue();
		
		// The area code comes from the chosen array index. The number is reset to the text shown
		// for that row.
		CountryCodeEntry entry = (CountryCodeEntry)entries.get(viewPosition);
		entry.position = viewPosition;
		entry.areaCode = areaCodes[position];
		entry.selectedIndex = position;
		entry.number = getNumber(viewPosition);
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		
	}
}
