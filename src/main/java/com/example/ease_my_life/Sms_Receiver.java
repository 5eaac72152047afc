/*
 * Scans each incoming SMS for Register.code and sets Register.wasMyOwnNumber when a body contains
 * it. This receiver only sets the flag and never clears it.
 */
package com.example.ease_my_life;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

// Confirms Register's number: an incoming SMS holding the activation code (Register.code) sets
// Register.wasMyOwnNumber, which CheckOwnMobileNumber polls.
public class Sms_Receiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		
		for(SmsMessage message : messages)
		{
			// A null code means no check is pending, so every message is ignored.
			if(Register.code!=null && message.getMessageBody().contains(Register.code))
			{
				Register.wasMyOwnNumber = true;
			}
		}
	}
}
