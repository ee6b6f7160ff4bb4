/*
 * Fetches a price text for each known send mode from the gateway on a background thread and hands
 * the results to an optional Handler. loadPrices fills the static prices array in a fixed order of
 * modes. That same array is returned from doInBackground and sent as the message object when the
 * task finishes. Because the array is static, every instance shares and overwrites it.
 */
package de.galvedex.smsflatrate.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import de.galvedex.smsflatrate.R;
import de.galvedex.smsflatrate.preferences.Settings;

public class PriceLoader extends AsyncTask<Integer, Integer, String[]> {
	Handler handler;
	Context context;
	String appKey, aid, lizenz;
	/**
	 * Nine slots, one per mode in loadPrices order: 1, 2, 3, 4, 10, 11, 20, 21, 30.
	 */
	static String prices[];

	public PriceLoader(Context context, String appkey, String aid,
			String lizenz) {
		super();

		this.appKey = appkey;
		this.aid = aid;
		this.lizenz = lizenz;
		this.context = context;

		if (prices == null) {
			prices = new String[9];
		}
	}

	public PriceLoader(Context context, String appkey, String aid,
			String lizenz, Handler handler) {
		this(context, appkey, aid, lizenz);
		this.handler = handler;
	}

	/**
	 * Only the first group of modes makes a gateway request; mode 30 reads a string resource, and
	 * any other mode returns a fixed text.
	 */
	public String getPriceText(int sendMode) {
		String urlPriceRequest = "";
		String preisAlsString = "";

		switch (sendMode) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 10:
		case 11:
		case 20:
		case 21:

			urlPriceRequest = "http://www.smsflatrate.net/appkey.php?appkey="
					+ appKey + "&lizenz=" + lizenz + "&aid=" + aid
					+ "&request=price&type=" + sendMode;

			try {
				if ((!Settings.isSafetyEnabled(context))) {
					preisAlsString = UrlFetcher.fetchUrl(urlPriceRequest);
				} else {
					preisAlsString = SecureHttpFetcher.fetchHttps(
							urlPriceRequest, context);
				}
				// A reply starting with "(" is labelled as a flatrate. Otherwise the first two
				// characters are dropped and the rest is divided by 100, so a remainder of 150
				// becomes "1.5 ct/SMS". A null or non-numeric reply ends in the catch as "error".
				if (preisAlsString.startsWith("(")) {
					preisAlsString = "Flatrate " + preisAlsString;
				} else {
					double preis = Double.valueOf(preisAlsString.substring(2));
					preisAlsString = Double.toString((preis / 100));
					preisAlsString = preisAlsString + " ct/SMS";
				}
			}

			catch (Exception e) {
				preisAlsString = "error";
			}

			break;
		case 30:
			preisAlsString = context.getString(R.string.variablePreis);
			break;

		default:
			preisAlsString = "Ungueltiger Sendmode";
			break;
		}
		return preisAlsString;
	}

	public void loadPrices() {
		prices[0] = getPriceText(1);
		prices[1] = getPriceText(2);
		prices[2] = getPriceText(3);
		prices[3] = getPriceText(4);
		prices[4] = getPriceText(10);
		prices[5] = getPriceText(11);
		prices[6] = getPriceText(20);
		prices[7] = getPriceText(21);
		prices[8] = getPriceText(30);
	}

	protected void deliverPrices(String[] result) {
		super.onPostExecute(result);

		// The message has arg1 set to 1 and obj set to the static prices array, which is the same
		// array doInBackground returned.
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.arg1 = 1;
			msg.obj = prices;
			handler.sendMessage(msg);
		}
	}

	protected String[] loadPricesInBackground(Integer... params) {
		loadPrices();
		return prices;
	}

	@Override
	protected String[] doInBackground(Integer... params) {
		return loadPricesInBackground(params);
	}

	@Override
	protected void onPostExecute(String[] result) {
		deliverPrices(result);
	}
}
