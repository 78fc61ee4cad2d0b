/*
 * Settings screen for the TV box, driven by the remote's D-pad. onCreate shows the device
 * identifier from MainActivity.deviceUuid and any pending MainActivity.errorMessage. It then wires
 * four controls: a rate-the-app button, a start-at-boot switch saved in the "localpref"
 * preferences, a Wi-Fi settings shortcut and a back button. Every control uses the same focus
 * scheme, gray when unfocused and white when focused, so the remote's current selection stays
 * visible. SplashScreen reads the "boot" flag written here to decide whether to keep launching the
 * app or hand over to the home screen.
 */
package com.evberex.TV;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

public class ParametresActivity extends Activity {
	

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parametres);

        final Button buttonNote = findViewById(R.id.customVideoButton3);
        final SharedPreferences sharedpref;
        // This is a MODE_PRIVATE store named "localpref". SplashScreen opens the same name and
        // key, so renaming either one breaks the start-at-boot setting.
        sharedpref = getSharedPreferences("localpref",
    			android.content.Context.MODE_PRIVATE);

        
        //UUID
		final TextView texteuuid = findViewById(R.id.textViewUUID);
		// If deviceUuid is still null, string concatenation shows it as "null" instead of
		// throwing.
		SpannableString messageUuid = new SpannableString("Mon identifiant de BOX : " + MainActivity.deviceUuid);
		// Mettre tout le texte en gras
	    messageUuid.setSpan(
	            new StyleSpan(android.graphics.Typeface.BOLD),
	            0,
	            messageUuid.length(),
	            0);
	    // Mettre tout le texte en italique
	    messageUuid.setSpan(
	            new StyleSpan(android.graphics.Typeface.ITALIC),
	            0,
	            messageUuid.length(),
	            0);
		texteuuid.setTextSize(19);
		texteuuid.setText(messageUuid);

		//Message d'erreur
		if (MainActivity.errorMessage!="0"){
			final TextView texteerreur = findViewById(R.id.msgErreur);
			texteerreur.setTextSize(20);
			texteerreur.setText(MainActivity.errorMessage);
		}
		buttonNote.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tries the Play Store app's market: scheme first. On a device with no handler for
                // that scheme, startActivity throws ActivityNotFoundException, and the catch opens
                // the store's web page for the same package name instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
		//Focus sur le bouton note
		buttonNote.setBackgroundColor(0xFF878787);
		// The gray set just above is the unfocused colour. This listener switches to white on
		// focus and back to gray on blur, and every control below repeats the pattern.
		buttonNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		        if(hasFocus) {
		            buttonNote.setBackgroundColor(Color.WHITE);
		        }
		        else {
		            buttonNote.setBackgroundColor(0xFF878787);
		        }
		    }
		});
		

		// Demarrage au boot
		final Switch buttonBoot = findViewById(R.id.switch1);
		// Loads the saved state, false when it was never set. This runs before the change listener
		// is attached, so the initial setChecked does not trigger a write.
		buttonBoot.setChecked(sharedpref.getBoolean("boot", false));
		buttonBoot.setBackgroundColor(0xFF878787);
		buttonBoot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// commit() writes synchronously, so the flag is stored before the user can leave
				// the screen. The value comes from the switch's isChecked(), which matches the
				// isChecked argument here.
				SharedPreferences.Editor editor = sharedpref.edit();
				editor.putBoolean("boot", buttonBoot.isChecked());
				editor.commit();

			}
		});
		buttonBoot.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (hasFocus) {
		            buttonBoot.setBackgroundColor(Color.WHITE);
		        } else {
		            buttonBoot.setBackgroundColor(0xFF878787);
		        }
		    }
		});
		
		
		// Bouton Launcher reseau
		Button buttonWifi = findViewById(R.id.customVideoButton);
		buttonWifi.setBackgroundColor(0xFF878787);
		buttonWifi.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (hasFocus) {
		        	buttonWifi.setBackgroundColor(Color.WHITE);
		        } else {
		        	buttonWifi.setBackgroundColor(0xFF878787);
		        }
		    }
		});

		buttonWifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				// Opens the system Wi-Fi settings screen, so the box can be connected to a network
				// with the remote.
				i.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
				startActivity(i);

			}
		});
		
		// Bouton retour
		final Button buttonAnnuler = findViewById(R.id.ButtonRevenir);
		buttonAnnuler.setBackgroundColor(0xFF878787);
		buttonAnnuler.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (hasFocus) {
		            buttonAnnuler.setBackgroundColor(Color.WHITE);
		        } else {
		            buttonAnnuler.setBackgroundColor(0xFF878787);
		        }
		    }
		});
		buttonAnnuler.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Finishing returns to the activity that launched this screen. Nothing needs
				// saving here, because the switch has already committed its own change.
				finish();					
			}
		});

	}

	//Boutons :
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) { 
    	// The MENU key also closes the screen. The event is still passed to the superclass
    	// whatever the key.
    	switch (keyCode) { 
	    	case KeyEvent.KEYCODE_MENU:
	    		finish();
	    		break;
    	} 
    	return super.onKeyUp(keyCode, event); 
	}
}
