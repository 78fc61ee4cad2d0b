/*
 * Detail page for the programme chosen in GrilleDesProgrammesActivity. onCreate fetches an XML
 * description using GrilleDesProgrammesActivity.selectedProgrammeId and the device uuid. It fills
 * the title, description, channel logo and background image, and decides whether the record button
 * is shown. The fields title, channelLogo, iconUrl and stopTime set during that load are read
 * later by the record button's click handler. That handler posts a recording request to the
 * backend and reports the result through the button colour and a toast. Network calls run on the
 * main thread after StrictMode is set to permit everything.
 */
package com.evberex.TV;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProgrammeDetailPresentationActivity extends AppCompatActivity {
	
	String title,iconUrl,stopTime;
	/**
	 * Copied once when the activity object is created, so a later change to
	 * MainActivity.deviceUuid does not reach a page that is already open.
	 */
	String uuid = MainActivity.deviceUuid;
	String description = "";
	String channelLogo = "";
	Context context;
	    
	
	/**
	 * Does nothing for an empty or null URL. Otherwise Picasso loads the image into the logoChaine
	 * view.
	 */
	public void loadChannelLogo(String logourl) {
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
				if (!TextUtils.isEmpty(logourl)) {
        	ImageView thumbnail = findViewById(R.id.logoChaine);
        	Picasso.with(context).load(logourl).into(thumbnail);
        }
	}
	
	/**
	 * Works like loadChannelLogo but targets the full-size background view fondProgramme.
	 */
	public void loadProgrammeBackground(String iconUrl) {
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
				if (!TextUtils.isEmpty(iconUrl)) {
        	 ImageView thumbnail = findViewById(R.id.fondProgramme);
        	 Picasso.with(context).load(iconUrl).into(thumbnail);
				}
	}

@Override
protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// When the theme has no action bar, getSupportActionBar() returns null, and the
			// NullPointerException from hide() is swallowed.
			getSupportActionBar().hide();
		} catch (NullPointerException e) {
			
		}
		// context must be set before any toast or Picasso call below uses it.
		context=this;
	    setContentView(R.layout.presentationprogramme);
	    
	    final Button enregistrer = findViewById(R.id.buttonEnregistrer);
	    final TextView programmename = findViewById(R.id.NomDuProgramme);
	    final TextView descriptionduprogramme = findViewById(R.id.Descriptionduprogamme);
	  
	    if (android.os.Build.VERSION.SDK_INT > 9) {
      	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
   				StrictMode.setThreadPolicy(policy);
   		}
   		
		 try {   		
    		XmlParser parser=new XmlParser();
			// Parses the detailprogramme response into a DOM and keeps its "item" elements. Any
			// failure in the fetch or the parse goes to the catch below.
			NodeList nodes=parser.getDomElement(parser.getXmlFromUrl("http://box.example/tv7/detailprogramme.php?id_programme="+GrilleDesProgrammesActivity.selectedProgrammeId+"&sdk="+ Build.VERSION.SDK_INT+"&uuid="+uuid)).getElementsByTagName("item");
			
			
			// Only the first item, index 0, is read.
			for (int i = 0; i < 1; i++) 
			{
		    	Element element = (Element) nodes.item(i);
		    	String start = parser.getValue(element, "start");
		        stopTime =  parser.getValue(element,"stop");
		    	title = parser.getValue(element, "title");
		    	description = parser.getValue(element, "desc");
		    	channelLogo = parser.getValue(element, "logochaine");
		    	iconUrl = parser.getValue(element, "icon");
		    	// Sets the record state from the server: 0 hides the button, 1 shows it, and 2
		    	// tints it with the same green used after a successful request. A non-numeric
		    	// value throws NumberFormatException and goes to the catch.
		    	int buttonenregistrement = Integer.parseInt(parser.getValue(element, "button_enregistrement"));
		    	
		    	programmename.setText(title);
				programmename.setTextSize(25);
		    	descriptionduprogramme.setText(description);
		    	loadChannelLogo(channelLogo);
		    	loadProgrammeBackground(iconUrl);
		    	if (buttonenregistrement==0){
		    		enregistrer.setVisibility (View.GONE);
		    	}
		    	if (buttonenregistrement==1){
		    	
		    		enregistrer.setVisibility (View.VISIBLE);
		    	}
		    	if (buttonenregistrement==2){
		    		
		    		enregistrer.setBackgroundColor(0xFF40FF88);
		    	}
		    	// Si le programme commence dans moins d'une heure (ou a deja commence), on n'affiche pas le bouton
		    	if (Long.parseLong(start) < ((System.currentTimeMillis()/1000L)+3660L)){
		    		
		    		enregistrer.setVisibility (View.GONE);
		    	}
		    	
			}
    	} catch(Exception e) {
    		// Any load error hides the record button, so no request can be sent while the fields
    		// are unfilled.
    		enregistrer.setVisibility (View.GONE);
    		Toast.makeText(context, "Erreur lors du chargement du programme", Toast.LENGTH_LONG).show();
    	}
		 

		
		  
		
		// Boutton précédent
		Button buttonprecedent = findViewById(R.id.buttonprecedent);
		
		buttonprecedent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				 finish();				
			}
		});
		
		//BUTTON enregistrement
		
		
		enregistrer.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				try {
					// UnsupportedEncodingException is a subclass of IOException, so the catch
					// below also covers these encode calls.
					String titre = URLEncoder.encode(title,"utf-8");
					String logochaine = URLEncoder.encode(channelLogo,"utf-8");
					String icon = URLEncoder.encode(iconUrl,"utf-8");
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(
						"http://box.example/tv7/backend_enregistrement.php?uuid="+uuid+"&id_programme="+GrilleDesProgrammesActivity.selectedProgrammeId+"&stop="+stopTime+"&demande=nouvelEnregistrement&titre="+titre+ "&logochaine="+logochaine+"&icon="+icon);
					// The response body must be a bare integer. Any value other than 1 or 2 leaves
					// the screen unchanged and shows no message.
					HttpResponse response = client.execute(post);
					int answer = Integer.parseInt(EntityUtils.toString(response.getEntity()));
					// Enregistrement OK
					if (answer==1){
						 enregistrer.setBackgroundColor(0xFF40FF88);
						
						Toast.makeText(context, "Votre enregistrement a bien été programmé.",
								Toast.LENGTH_LONG).show();
					}
					// Quota depassé
					if (answer==2){
						enregistrer.setBackgroundColor(0xFFFF2727);
						Toast.makeText(
								context,
								"Vous avez dépassé le quota maximum autorisé. Veuillez contacter le 01.23.45.67.89 ou rendez-vous sur service.example pour augmenter ce quota.",
								Toast.LENGTH_LONG).show();
					}
				} catch (IOException | NumberFormatException e) {
					// Reached on a network failure or a non-numeric response body. The button
					// colour is left as it was.
					Toast.makeText(
							context,
							"Erreur lors de votre demande d'enregistrement du programme",
							Toast.LENGTH_LONG).show();
					
				}
			}
			
		});
	}

//Boutons :
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) { 
    	// MENU also closes the page, and every key event still goes on to the superclass.
    	switch (keyCode) { 
	    	case KeyEvent.KEYCODE_MENU:
	    		finish();
	    		break;
    	} 
    	return super.onKeyUp(keyCode, event); 
	}
}
