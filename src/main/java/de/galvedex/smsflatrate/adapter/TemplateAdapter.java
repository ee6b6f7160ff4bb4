/*
 * Feeds a grid of smiley icons by position. The count and each cell's image come from
 * SmileyParser.SMILEY_ICON_IDS, while getItem and getTemplate return the string at the same
 * position from R.array.default_smiley_texts, which the constructor loads once. A tapped position
 * maps to its icon and its text by index alone.
 */
package de.galvedex.smsflatrate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import de.galvedex.smsflatrate.R;
import de.galvedex.smsflatrate.utils.SmileyParser;

/**
 * The smiley grid: one icon per SmileyParser.SMILEY_ICON_IDS entry; the text of each is the entry
 * of R.array.default_smiley_texts at the same index.
 */
public class TemplateAdapter extends BaseAdapter {

	private Context context;
	private String[] templates;

	public TemplateAdapter(Context context) {
		this.context = context;
		templates = context.getResources().getStringArray(R.array.default_smiley_texts);
	}

	public String getTemplate(int position) {
		return templates[position];
	}

	@Override
	public int getCount() {
		return SmileyParser.SMILEY_ICON_IDS.length;
	}

	@Override
	public Object getItem(int position) {
		return templates[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell already has its scale type and padding, so only the image is replaced; a
		// new cell gets 8 pixels of padding on each side.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setPadding(8, 8, 8, 8);
		}
		imageView.setImageResource(SmileyParser.SMILEY_ICON_IDS[position]);
		return imageView;
	}

}
