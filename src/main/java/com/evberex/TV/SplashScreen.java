/*
 * Launch screen that either hands control to the home screen or starts MainActivity once the
 * content server answers. The "boot" preference, written by ParametresActivity, picks the branch.
 * If it is false, the screen sends a HOME intent and closes. If it is true, it shows a progress
 * bar and starts a worker thread. That thread moves the bar one step per loop and retries the
 * server check on every pass. It launches MainActivity as soon as a check succeeds, or when the
 * UI-thread update sees the bar at 99. isFinishing() is checked by the loop condition and before
 * each launch.
 */
package com.evberex.TV;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SplashScreen extends Activity {

	//VERIFIE LA CONNEXION AU RESEAU
	public boolean isNetworkAvailable() {
		// Returns true only when an active network exists and is connected or connecting. With no
		// active network the info is null and the result is false.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
	
	//VERIFIE LA CONNEXION AU SERVEUR
	 public boolean checkServerReachable() {
		 
		 // Without a network it returns false at once, and no request is made.
		 if (isNetworkAvailable() ) {		    	
	    		// Relaxes the thread policy, so the network call below is allowed on whatever
	    		// thread runs this method.
	    		if (android.os.Build.VERSION.SDK_INT > 9) {
	    	    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    	   		 	StrictMode.setThreadPolicy(policy);
	    	   	 }
	            try {	
	            XmlParser parser=new XmlParser();
	        	// Success means the XML was fetched and parsed without an exception; the item list
	        	// itself is not used. Any exception makes the method fall through to return false.
	        	parser.getDomElement(parser.getXmlFromUrl("http://box.example/tv.xml?sdk="+Build.VERSION.SDK_INT)).getElementsByTagName("item");
		        return true;
	        	}catch(Exception e) {
	        		
	        	}
	        	
	        	
	    	}
	        return false;
	    }
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		SharedPreferences sharedpref;
		sharedpref = getSharedPreferences("localpref",
    			android.content.Context.MODE_PRIVATE);
		// When the preference was never saved, the default false sends the app down the
		// home-screen branch.
		final Boolean bootvalue = sharedpref.getBoolean("boot", false);
		Log.d("bootvalue", "bootvalue : " + bootvalue + "");
		if (!bootvalue) {
			// Starts the system home launcher as a new task and closes this screen, so
			// MainActivity is never reached on this branch.
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);                
			finish();                
		} else {
			
			final Button confreseau = findViewById(R.id.confreseau);
			confreseau.setVisibility (View.GONE);
			 final ProgressBar progressBar = findViewById(R.id.progressBar);
		 		// Single-element arrays let the anonymous Runnables change these counters, because
		 		// captured local variables must be effectively final.
		 		final int[] progressStatus = {0};
			    final Handler handler = new Handler();
			    TextView textView1 = findViewById(R.id.textView1);
			    textView1.setText("Connexion en cours... Veuillez patienter"); 
			 progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(10);
		 		new Thread(new Runnable() {
				   
					public void run() {
						
						final int[] loadOnce = {0};
						// Runs at most 100 iterations. Each takes about 200 ms plus the time of
						// one server check, so with no server answer the bar reaches 99 after
						// about 20 seconds or more.
						while (progressStatus[0] < 100 && !isFinishing()) {
							progressStatus[0] += 1;						
			                
			                handler.post(new Runnable() {
			                    public void run() {
			                        progressBar.setProgress(progressStatus[0]);			                        
			                        // The posted runnable reads the shared counter when it runs,
			                        // not when it was posted.
			                        if (progressStatus[0]==99 && !isFinishing()){
			                        	 Intent startingIntent = new Intent(getApplicationContext(), MainActivity.class);
										   startingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										// on efface l historique pour quitter l'appli via back
										   startingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									   getApplicationContext().startActivity(startingIntent);
		                        		finish();
		                        	}
			                    }
			                });
						
			                // Si échec de réseau ou de téléchargement : on retente 
			                if (loadOnce[0]==0 && checkServerReachable() && !isFinishing()) {
			                	loadOnce[0] = 1;
			                	// Lancer l'APP
		                		  Intent startingIntent2 = new Intent(getApplicationContext(), MainActivity.class);
								  startingIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								  // on efface l historique pour quitter l'appli via back
								  startingIntent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
								  
								   getApplicationContext().startActivity(startingIntent2);
								   finish();
								   break;
			                }
			                

			                
			                try {
			                    // Sleep pour voir la page d'attente
			                	
			                    Thread.sleep(200);
			                } catch (InterruptedException e) {
			                    // An interrupt only prints the stack trace, and the loop carries
			                    // on.
			                    e.printStackTrace();
			                }
			            }
			        }
			    }).start();
		 				 
			 
				 
			 
		 		
		 		// Lancer les paramètres wifi
		 		confreseau.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent();
						// The confreseau button was set GONE earlier in this branch, so this
						// listener only fires if the button is made visible again.
						i.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);

						startActivity(i);
					}
				});
		}
		
		
	}
}
