/*
 * Background thread that fills the conversation header with the recipients' details. It binds the
 * header's badge, title and hint views into static fields of the fragment, then resolves the
 * fragment's recipients string. Several space-separated ids are each looked up through the
 * canonical address table and the contacts phone lookup, giving comma-joined names and addresses
 * with the default picture. A single id also yields a contact URI and the contact's own photo when
 * one exists. The result goes as a ContactInfo message to the static uiHandler. Nothing is sent
 * when recipients is null or empty, or when a single id has no canonical address.
 */
package de.galvedex.smsflatrate;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.provider.ContactsContract;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import de.galvedex.smsflatrate.utils.SmsProviderHelper;

// Stellt Kontaktinformationen aus den übermittelten Daten fest. (gesonderte Behandlung für Gruppen)
class ContactLoaderThread extends Thread {

	final ConversationListFragment conversationFragment;
	
	ContactLoaderThread(ConversationListFragment conversationFragment) {
		super();
		this.conversationFragment = conversationFragment;
	}
	
	public void run() {
		// Without headerLayout nothing is loaded and no message is posted.
		if(ConversationListFragment.headerLayout !=  null) {
			ConversationListFragment.contactBadge = (QuickContactBadge)ConversationListFragment.headerLayout.findViewById(R.id.confragImage);
			ConversationListFragment.headerTitle = (TextView)ConversationListFragment.headerLayout.findViewById(R.id.confragname);
			ConversationListFragment.hintView = (TextView)ConversationListFragment.headerLayout.findViewById(R.id.confragnumber);
			
			ConversationListFragment.contactBadge.setFocusable(false);
			ConversationListFragment.headerTitle.setFocusable(false);
			ConversationListFragment.hintView.setFocusable(false);
						
			// Starts as the raw recipients string and is overwritten by each resolved address.
			String number = conversationFragment.recipients;
			
			if(conversationFragment.recipients != null && !conversationFragment.recipients.isEmpty()) {
				// A space separates recipient ids. "12 15" takes this path with two lookups, while
				// "12" takes the single path below.
				if(conversationFragment.recipients.contains(" ")) {
					
					String[] numArray = conversationFragment.recipients.split(" ");
					String[] names = new String[numArray.length];
					int counter = 0;
					for(String num : numArray) {
						Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(num));
						// The canonical address row is found by appending the id itself to
						// canonicalAddressUri.
						Uri canonicalUri = Uri.withAppendedPath(SmsProviderHelper.canonicalAddressUri, num);
				    	
				    	Cursor cursor = conversationFragment.getActivity().
				    			    getBaseContext().
				    			    getContentResolver().
				    			    query(canonicalUri, null, null, null, null);
				    	
				    	if(cursor.moveToFirst()) {
				    		// The id in numArray is replaced in place by its address. Ids without
				    		// a row stay raw, so "12 15" with no row for 15 joins to "<address of
				    		// 12>,15", and names[1] stays null.
				    		numArray[counter] = cursor.getString(cursor.getColumnIndex(
				    				"address"));
				    		number = numArray[counter];
				    		lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(number));
				    		cursor.close();
		
				    		Cursor contactCursor = conversationFragment.getActivity().
				    					getBaseContext().
				    					getContentResolver().
				    					query(lookupUri,new String[]{
				    					ContactsContract.PhoneLookup.NUMBER,
				    					ContactsContract.PhoneLookup.DISPLAY_NAME,
				    					ContactsContract.PhoneLookup._ID},
				    					null,null,null);
				    	
				    		if(contactCursor.moveToFirst()) {
				    			names[counter] = contactCursor.getString(1);
				    		} else {	
				    			// An address that is not in the contacts gets an empty name, which
				    			// keeps its slot in names.
				    			names[counter] = "";
							}
				    		contactCursor.close();
				    	} else {
				    		if(cursor != null && !cursor.isClosed()) cursor.close();
				    	}
				    // counter advances for every id, found or not, so names and numArray stay
				    // index-aligned.
				    counter++;
				}
		    		// A group header always shows the default picture, scaled to 64 by 64.
		    		Bitmap image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(conversationFragment.getActivity().
				    		getBaseContext().getResources(), R.drawable.ic_contact_picture_2), 64, 64, false);					
					
					ContactInfo info = new ContactInfo(conversationFragment);
					info.contactName = conversationFragment.joinStrings(names, ",");
		    		info.address = conversationFragment.joinStrings(numArray, ",");
		    		// No single contact stands for a group, so no URI is given.
		    		info.contactUri = null;
		    		info.photo = image;
		    		
		    		Message msg = ConversationListFragment.uiHandler.obtainMessage();
		    		msg.obj = info;
		    		ConversationListFragment.uiHandler.sendMessage(msg);
					
				} else {
					String displayName = null;
					
					// The single id is resolved the same way, but through the badge's context.
					Cursor addressCursor = ConversationListFragment.contactBadge.getContext().getContentResolver().query(Uri.withAppendedPath(SmsProviderHelper.canonicalAddressUri, conversationFragment.recipients),null,null,null,null);
			
					if(addressCursor.moveToNext()) {
						number = addressCursor.getString(addressCursor.getColumnIndex("address"));
						addressCursor.close();
						// Every '@' is stripped from the address before the phone lookup, so "a@b"
						// is looked up as "ab".
						number = number.replace("@", "");
				
						Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(number));
		
						Cursor c = conversationFragment.getActivity().
								getBaseContext().
								getContentResolver().
								query(lookupUri,new String[]{
								ContactsContract.PhoneLookup.NUMBER,
								ContactsContract.PhoneLookup.DISPLAY_NAME,
								ContactsContract.PhoneLookup._ID},
								null,null,null);
						
						Bitmap image = null;
						Uri contactUri = null;
						if(c.moveToFirst()) {
							displayName = c.getString(1);
							String contactID = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup._ID));
							// Builds the contact's URI from its _ID. The same URI is used for the
							// photo stream and stored in ContactInfo.
							contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactID));
					
							c.close();
					
							// openContactPhotoInputStream returns null when the contact has no
							// photo, and then the default drawable is used instead.
							InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(
									conversationFragment.getActivity().getBaseContext().getContentResolver(), contactUri);
					    	if(inputStream != null) {
					    		image = BitmapFactory.decodeStream(inputStream);
					    		try {
					    			inputStream.close();
					    		} catch (IOException e) {
					    			e.printStackTrace();
					    		}
					    	} else {
					    		image = BitmapFactory.decodeResource(conversationFragment.getActivity().
					    					getBaseContext().getResources(), R.drawable.ic_contact_picture_2);
					    	}
						} else {
					    	c.close();
							
							image = BitmapFactory.decodeResource(conversationFragment.getActivity().
									getBaseContext().getResources(), R.drawable.ic_contact_picture_2);
						}
						
						// Every single-contact path ends here, so the photo is always 64 by 64,
						// scaled without filtering.
						image = Bitmap.createScaledBitmap(image, 64, 64, false);					
						
						ContactInfo info = new ContactInfo(conversationFragment);
						info.contactName = displayName;
			    		info.address = number;
			    		info.contactUri = contactUri;
			    		info.photo = image;
			    		
			    		Message msg = ConversationListFragment.uiHandler.obtainMessage();
			    		msg.obj = info;
			    		ConversationListFragment.uiHandler.sendMessage(msg);
						
					} else {
						// With no canonical address row, no message is sent and the header views
						// keep their current content.
						addressCursor.close();
					}
				}
			}
		}
	}
}
