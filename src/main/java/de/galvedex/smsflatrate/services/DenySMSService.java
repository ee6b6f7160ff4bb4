/*
 * Sends a text reply to a caller. On the respond-via-message action it takes the recipients from
 * the intent's data URI and the text from EXTRA_TEXT. It looks up or creates the conversation
 * thread for those recipients, then hands an SmsMessage holding the recipients, text and thread to
 * SmsSendThread. Intents with another action, no extras or no address are ignored.
 */
package de.galvedex.smsflatrate.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import de.galvedex.smsflatrate.utils.SmsMessage;
import de.galvedex.smsflatrate.utils.SmsProviderHelper;
import de.galvedex.smsflatrate.utils.SmsSendThread;

import java.util.HashSet;
import java.util.Set;

public class DenySMSService extends IntentService {

  public DenySMSService () {
    super(DenySMSService.class.getName());

  }

  /**
   * Returns the scheme-specific part without any query; for example "smsto:111;222?body=x" gives
   * "111;222".
   */
  private String extractAddress(Uri uri) {
    String schemeSpecificPart = uri.getSchemeSpecificPart();
    int queryIndex = schemeSpecificPart.indexOf('?');
    if( queryIndex != -1 ) {
      schemeSpecificPart = schemeSpecificPart.substring(0, queryIndex);
    }
    return schemeSpecificPart;
  }


  @Override
  protected void onHandleIntent(Intent intent) {

    if( "android.intent.action.RESPOND_VIA_MESSAGE".equals( intent.getAction() ) ) {
      Bundle extras = intent.getExtras();
      if( extras != null ) {
        String message = extras.getString(Intent.EXTRA_TEXT);
        String address = extractAddress(intent.getData());
        if( !TextUtils.isEmpty( address ) ) {
          // Several recipients are separated by semicolons. The set drops duplicates for the
          // thread lookup, while the message keeps the split array as it is.
          String[] array = TextUtils.split(address, ";");
          Set<String> recipients = new HashSet<String>();
          for( String recipient : array ) {
            recipients.add(recipient);
          }
          long threadId = SmsProviderHelper.getOrCreateThreadId(this, recipients);
          SmsMessage smsMessage = new SmsMessage();
          smsMessage.addresses = array;
          smsMessage.body = message;
          smsMessage.threadId = threadId;
          // The service is passed as context, and no reference to the new SmsSendThread is kept.
          new SmsSendThread(this, smsMessage);
        }
      }
    }

  }

}
