package de.galvedex.smsflatrate;

import android.view.View;
import android.view.View.OnClickListener;

import de.galvedex.smsflatrate.utils.TranslateTask;

import java.util.Map;

class SendSmsClickListener implements OnClickListener {

	final MyAlertFragments fragment;

	SendSmsClickListener(MyAlertFragments fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		TranslateTask b = new TranslateTask(fragment.getActivity(),
				fragment.translateText);
		// Packs one row of three strings, source short code, target short code and the text, and
		// passes it to the task as its only argument.
		String[][] abc1 = new String[1][3];
		abc1[0][0] = (String) ((Map) fragment.translateLanguages.get(fragment.sourceSpinner
				.getSelectedItemPosition())).get("shortValue");
		abc1[0][1] = (String) ((Map) fragment.translateLanguages.get(fragment.targetSpinner
				.getSelectedItemPosition())).get("shortValue");
		abc1[0][2] = fragment.translateText.getText().toString();
		b.execute(abc1);
	}

}
