/*
 * Receives loader messages; only those with arg1 equal to 1 deliver a String array of prices,
 * which replaces the adapter's prices and redraws the rows.
 */
package de.galvedex.smsflatrate.preferences;

import android.os.Handler;
import android.os.Message;

class PricesHandler extends Handler
{
	final ListPrefAdapter adapter;
	
	PricesHandler(ListPrefAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message message) 
	{
		super.handleMessage(message);
		if(message.arg1==1)
	    {
			adapter.prices=(String[]) message.obj;
			adapter.notifyDataSetChanged();
	    }
		
	}
}
