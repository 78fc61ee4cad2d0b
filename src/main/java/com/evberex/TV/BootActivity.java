/*
 * Receives a broadcast and opens SplashScreen in a new task, marking the launch with a FromBoot
 * extra of 1.
 */
package com.evberex.TV;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Lance l'activité SplashScreen au moment de la fin du boot
 */
public class BootActivity extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("BOOTOK", "BOOTOK !!!");
		Intent splash = new Intent(context, SplashScreen.class);
		// A receiver's context has no task of its own, so this flag is needed to start an activity
		// from it.
		splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		splash.putExtra("FromBoot", 1);
		context.startActivity(splash);	
	}

}
