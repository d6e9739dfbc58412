package com.sysalin.app.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * The app's main SMS receiver: hands the body of each incoming SMS on as the "SMS_RECEIVED_ACTION"
 * broadcast that AppPro waits for.
 */
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			Intent smsIntent = new Intent("SMS_RECEIVED_ACTION");
			smsIntent.putExtra("sms_body", message.getMessageBody());
			context.sendBroadcast(smsIntent);
		}
	}
}
