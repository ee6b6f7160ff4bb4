package de.galvedex.smsflatrate.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.galvedex.smsflatrate.R;
import de.galvedex.smsflatrate.preferences.Settings;
import de.galvedex.smsflatrate.utils.PriceLoader;

/**
 * Drop-down under the euro button: every send mode with its price, loaded by PriceLoader as in
 * the send mode preference.
 */
public class ContactPopup {

	private PopupWindow popupWindow;
	/**
	 * One price view per entry of R.array.SMSART_array, in the same order as the prices.
	 */
	private TextView[] priceViews;
	DismissListener dismissListener;
	/**
	 * Created on the constructing thread, so PriceLoader results are delivered there.
	 */
	private Handler handler = new PopupPricesHandler(this);

	public ContactPopup(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout content = (LinearLayout) inflater.inflate(R.layout.contact_popup, null);
		String[] types = context.getResources().getStringArray(R.array.SMSART_array);
		priceViews = new TextView[types.length];
		for (int i = 0; i < types.length; i++) {
			View row = inflater.inflate(R.layout.contact_popup_row, content, false);
			((TextView) row.findViewById(R.id.popup_type)).setText(types[i]);
			priceViews[i] = (TextView) row.findViewById(R.id.popup_price);
			content.addView(row);
		}
		popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Without a background, neither an outside touch nor back closes the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
		// Runs for dismiss(), an outside touch and back alike.
		popupWindow.setOnDismissListener(new PopupDismissListener(this));
		new PriceLoader(context, Settings.getAppKey(context), Settings.getShortCode(),
				Settings.getAppId(), handler).execute();
	}

	/**
	 * Same rule as the send mode preference: an "error" in slot 1 blanks every price.
	 */
	void setPrices(String[] prices) {
		for (int i = 0; i < priceViews.length; i++) {
			if (!prices[1].equals("error"))
				priceViews[i].setText(prices[i]);
			else
				priceViews[i].setText("");
		}
	}

	public void setDismissListener(DismissListener listener) {
		dismissListener = listener;
	}

	public void showAt(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

}
