/*
 * Shows the about screen and turns its help text into a clickable, link-styled view whose clicks
 * go to HelpLinkListener.
 */
package de.galvedex.smsflatrate.preferences;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.widget.TextView;

import de.galvedex.smsflatrate.R;

public class About extends Activity
{

	final int requestCode=1001;
	
	public void setupHelpLink()
	{
		TextView tv=(TextView) findViewById(R.id.appHelp);
		// Reusing the link colours makes the plain text view look like a hyperlink.
		ColorStateList textColor=tv.getLinkTextColors();
		tv.setTextColor(textColor);
		tv.setOnClickListener(new HelpLinkListener(About.this));
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		setupHelpLink();
	}

}
