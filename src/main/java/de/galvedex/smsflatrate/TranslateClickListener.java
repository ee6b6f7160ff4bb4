/*
 * Starts a TranslateTask on the dialog's text. The source and target codes are the "shortValue"
 * entries of the translateLanguages maps at each spinner's selected position.
 */
package de.galvedex.smsflatrate;

import android.view.View;
import android.view.View.OnClickListener;

import de.galvedex.smsflatrate.utils.TranslateTask;

import java.util.Map;

class TranslateClickListener implements OnClickListener {

	final MyAlertFragments fragment;

	TranslateClickListener(MyAlertFragments fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		TranslateTask task = new TranslateTask(fragment.getActivity(),
				fragment.translateText);
		// A single row of three strings: source code, target code and the text to translate.
		String[][] args = new String[1][3];
		args[0][0] = (String) ((Map) fragment.translateLanguages.get(fragment.sourceSpinner
				.getSelectedItemPosition())).get("shortValue");
		args[0][1] = (String) ((Map) fragment.translateLanguages.get(fragment.targetSpinner
				.getSelectedItemPosition())).get("shortValue");
		args[0][2] = fragment.translateText.getText().toString();
		task.execute(args);
	}

}
