/*
 * Text preference for the sender name that checks input while its dialog is open. showDialog
 * attaches SenderTextWatcher and onDismiss removes it, so the watcher only follows the dialog's
 * edit field while it is shown. The watcher calls isValidSender and isDigit here to decide whether
 * the OK button may be clicked.
 */
package de.galvedex.smsflatrate.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class MyEditTextPrefe extends EditTextPreference 
{

	
	TextWatcher watcher= new SenderTextWatcher(MyEditTextPrefe.this);
	Context context;
    public MyEditTextPrefe(Context context) {
		super(context);
		this.context=context;
	}
	
	public MyEditTextPrefe(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public MyEditTextPrefe(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
    }
    
    boolean isDigit(char c)
    {
    	boolean result=false;
    	// Codes 48 to 57 are the characters '0' to '9'.
    	if(c>47 && c<58)
    		result=true;
    	
    	return result;
    }
    
    private boolean isAlphanumeric(String str)
    {
    	// An empty string returns false because the flag is only set inside the loop.
    	boolean isAlphanumeric=false;
    	for (int i = 0; i < str.length(); i++) {
    		char charAt = str.charAt(i);
    		// Only ASCII letters and digits pass; any other character, such as a space or an
    		// umlaut, returns false at once.
    		if((charAt>47 && charAt<58)||(charAt>64&&charAt<91)||(charAt>96&& charAt<123))
    			isAlphanumeric=true;
    		else
    			return false;
			
	}
    	
    	return isAlphanumeric;
    }
    
    private boolean isDigits(String str)
    {
    	boolean isdigit=false;
    	for (int i = 0; i < str.length(); i++) 
    	{
			char charAt = str.charAt(i);
			if(charAt>47&&charAt<58)
				isdigit=true;
			else 
				return false;
    	}	
    	
    	return isdigit;
    }
    
    // alphanumeric only; a purely numeric sender may have at most 16 digits
    final boolean isValidSender(String str)
    {
    	// Example: "ABC123" passes, a 17-digit number fails, and the empty string fails.
    	return isAlphanumeric(str)&&(!isDigits(str)||str.length()<=16);
    }
	
    @Override
    public void onDismiss(DialogInterface dialog) {
    	getEditText().removeTextChangedListener(watcher);
    	super.onDismiss(dialog);
    }
    
	@Override
	protected void showDialog(Bundle state) 
	{
		super.showDialog(state);
		getEditText().addTextChangedListener(watcher);
	}
    
}
