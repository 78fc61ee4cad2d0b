/*
 * Builds the home screen and decides where a launch goes next. onCreate gets or creates a
 * persistent device UUID and downloads the channel list into the static channelList. It also
 * records the can_record flag and the server version, and on failure sets errorMessage and hides
 * the content buttons. It then opens the settings screen when the fetch failed or a newer version
 * exists, otherwise the video player, and only then wires the home buttons. onResume refetches the
 * current message banner each time the screen comes back, and deviceUuid is reused by the
 * recordings list.
 */
package com.evberex.TV;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Interrogation du serveur via le fichier tv.xml pour savoir si une mise à jour est 
 * disponible, si le serveur renvoi une erreur, si l'enregistrement est activé etc...
 * Cette classe affiche également l'écran principal de l'application
 */
public class MainActivity extends AppCompatActivity {
	Button videoButton;
	Button gridButton;
	Button recordingsButton;
	/**
	 * Static so ListeDesEnregistrementsActivity can send it with its request; set on every
	 * onCreate.
	 */
	static String deviceUuid;
	String version;
    /**
     * Version built into this app; a server version above it marks an update as available.
     */
    int currentVersion = 5;
    /**
     * Set to 1 on a fetch failure or an available update, which sends the launch to the settings
     * screen instead of the video player.
     */
    int showSettings = 0;
    public static String defaultStatus = "Unset";
    static ChannelList channelList = new ChannelList();
    /**
     * Holds "0" until a failed fetch stores a user-facing message.
     */
    public static String errorMessage = "0";
    /**
     * Kept as a string and parsed with Integer.valueOf; "0" hides the grid and recordings buttons.
     */
    public static String canRecord = "0";

    /**
     * Fetches the message feed and keeps the image and message of the last item. With no image,
     * including after any fetch error, the screen is left unchanged. Otherwise Picasso loads the
     * image into fondProgramme, the text becomes bold italic at size 19, and both views run the
     * translate animation.
     */
    public void showCurrentMessage(TextView textview, Context context){
        if (android.os.Build.VERSION.SDK_INT > 9) {
        	 StrictMode.ThreadPolicy policy = 
        			 new StrictMode.ThreadPolicy.Builder().permitAll().build();
        	 StrictMode.setThreadPolicy(policy); 
        }
        String image = "";
        String mess = "";
        try {
            XmlParser parser = new XmlParser();
            String xml = parser.getXmlFromUrl("http://box.example/tv7/encemoment.php");
            Document doc = parser.getDomElement(xml);
            NodeList nl = doc.getElementsByTagName("item");
            for (int j = 0; j < nl.getLength(); j++) {
                Element e = (Element) nl.item(j);
                image = parser.getValue(e, "image");
                mess = parser.getValue(e, "message");
            }
        }
        catch (Exception e) {
        }
        if(!TextUtils.isEmpty(image)){
        	ImageView fp = findViewById(R.id.fondProgramme);
        	Picasso.with(context).load(image).into(fp);
        	SpannableString spanString = new SpannableString(mess);
        	 spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
        	 spanString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spanString.length(), 0);
        	textview.setTextSize(19.0f);
        	textview.setText(spanString);
            Animation a = AnimationUtils.loadAnimation(this, R.anim.translate);
            // Resetting lets the animation play again when the banner refreshes on a later
            // onResume.
            a.reset();
            fp.startAnimation(a);
            textview.startAnimation(a);
        }
    }

	/**
	 * False when there is no active network, true when it is connected or still connecting.
	 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        //On supprime la Action Bar
        try{
        	getSupportActionBar().hide();
        }catch(NullPointerException e){
        }

        setContentView(R.layout.activity_main);

        videoButton = findViewById(R.id.customVideoButton2);
        gridButton = findViewById(R.id.ButtonGrilleDesProgrammes);
        recordingsButton = findViewById(R.id.ButtonMesEnregistrements);
        SharedPreferences sharedPref = getSharedPreferences("localpref", MODE_PRIVATE); 
		// "false" is returned when no UUID is stored yet, which sends the first launch to the
		// generating branch.
		String uuidString = sharedPref.getString("uuid", "false");
		
		if(uuidString != "false"){
			deviceUuid = sharedPref.getString("uuid", "error");
		}
		else{
			SharedPreferences.Editor edit = sharedPref.edit();
			// A random UUID saved with commit, which writes before returning, so later launches
			// reuse the same id.
			deviceUuid = UUID.randomUUID().toString();
			edit.putString("uuid", deviceUuid);
			edit.commit();
		}
        TextView tv = findViewById(R.id.textView1);
        tv.setTextSize(28.0f);
        if (android.os.Build.VERSION.SDK_INT > 9) {
        	 StrictMode.ThreadPolicy policy = 
        			 new StrictMode.ThreadPolicy.Builder().permitAll().build();
        	 StrictMode.setThreadPolicy(policy); 
        }
        try {
            XmlParser parser = new XmlParser();
            String xml = parser.getXmlFromUrl("http://box.example/tv.xml?sdk="+android.os.Build.VERSION.SDK_INT+"&uuid="+deviceUuid);
            Document doc = parser.getDomElement(xml); 
            NodeList nl = doc.getElementsByTagName("item");
            // Each item stores a channel at its index. version is overwritten by every item and
            // canRecord by every non-empty can_record, so the last values win.
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                String title = parser.getValue(e, "title");
                String url = parser.getValue(e, "url");             
                String channelId = parser.getValue(e, "id_chaine");     
                String logo = parser.getValue(e, "logo");
                String rec = parser.getValue(e, "can_record");
                version = parser.getValue(e, "version");             
                Channel newChannel = new Channel(channelId, title, url, logo);
                channelList.putChannel(i, newChannel);
                if(!TextUtils.isEmpty(rec)){
                	canRecord = rec;
                }
            }
        }
        catch (Exception e) {
            Log.d("ERROR", "ERROR XML");
            tv = findViewById(R.id.textView1);
            // Both branches hide the same three buttons; only the message differs, telling a
            // reachable network apart from none.
            if(isNetworkAvailable() == true){
            	errorMessage = "Votre BOX semble être connecté à internet, mais le serveur TV de NetBox semble être temporairement inaccessible.\n\nContactez le 09.00.00.00.00 (appel non-surtaxé) pour plus d'information.";
            	videoButton.setVisibility(Button.GONE);
            	gridButton.setVisibility(Button.GONE);
                recordingsButton.setVisibility(Button.GONE);
            }
            else{
            	errorMessage = "Impossible de télécharger le fichier d'information de l'application NetBoxTv.\nVérifiez la connectivité internet de votre BOX TV à l'aide du bouton Configuration réseau,\npuis redémarrez votre BOX.";
            	videoButton.setVisibility(Button.GONE);
            	gridButton.setVisibility(Button.GONE);
            	recordingsButton.setVisibility(Button.GONE);
            }
            tv.setTextSize(28.0f);
            // A failed fetch always forces the settings screen.
            showSettings = 1;
        }
        // On a first failed fetch canRecord is still "0", so these two buttons are hidden as well.
        if(Integer.valueOf(canRecord) == 0){
        	gridButton.setVisibility(Button.GONE);
        	recordingsButton.setVisibility(Button.GONE);
        }
        boolean isInt = true;
        int parsedVersion = 5;
        try {
        	// version is null when the fetch failed, and parseInt(null) throws
        	// NumberFormatException, so no update is reported then.
        	parsedVersion = Integer.parseInt(version);
        }
        catch (NumberFormatException e) {
        	isInt = false;
        }
        // With currentVersion 5, a server version of 6 shows the update text, hides the video
        // button and forces the settings screen; 5 or lower changes nothing.
        if(isInt == true && parsedVersion > currentVersion){
        	showSettings = 1;
            tv.setText("Une mise à jour de cette application est disponible.");
            videoButton.setVisibility(Button.GONE);
        }
        // Launched straight from onCreate, so the player or settings screen opens over the home
        // screen, which stays underneath for the back key.
        if(showSettings == 0){
        	Intent intent = new Intent(MainActivity.this, VideoPlayerActivity.class);
            startActivity(intent);
        }
        else{
        	Intent intent = new Intent(MainActivity.this, ParametresActivity.class);
            startActivity(intent);
        }

        // Grey is the unfocused colour; each focus listener below turns its button white while it
        // holds focus.
        recordingsButton.setBackgroundColor(0xff878787);

        recordingsButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	Intent intent = new Intent(MainActivity.this, ListeDesEnregistrementsActivity.class);
                startActivity(intent);
            }
        });
        recordingsButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
       	      if(hasFocus) {
        	    	 recordingsButton.setBackgroundColor(Color.WHITE);
           	      } else {
           	    	  recordingsButton.setBackgroundColor(0xff878787);
           	      }
       	}});
                
        gridButton.setBackgroundColor(0xff878787);

        gridButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	Intent intent = new Intent(MainActivity.this, GrilleDesProgrammesActivity.class);
                startActivity(intent);
            }
        });
        gridButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
       	      if(hasFocus) {
        	    	 gridButton.setBackgroundColor(Color.WHITE);
           	      } else {
           	    	  gridButton.setBackgroundColor(0xff878787);
           	      }
       	}});
        
        final Button settingsButton = findViewById(R.id.ButtonParametres);
        settingsButton.setBackgroundColor(0xff878787);

        settingsButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	Intent intent = new Intent(MainActivity.this, ParametresActivity.class);
                startActivity(intent);
            }
        });
        settingsButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
       	      if(hasFocus) {
        	    	 settingsButton.setBackgroundColor(Color.WHITE);
           	      } else {
           	    	  settingsButton.setBackgroundColor(0xff878787);
           	      }
       	}});
        
        videoButton.setBackgroundColor(0xff878787);

        videoButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	Intent intent = new Intent(MainActivity.this, VideoPlayerActivity.class);
                startActivity(intent);
            }
        });
        videoButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
       	      if(hasFocus) {
        	    	 videoButton.setBackgroundColor(Color.WHITE);
           	      } else {
           	    	  videoButton.setBackgroundColor(0xff878787);
           	      }
       	}});
        // Focus starts on the video button so a remote can act on it at once.
        videoButton.setFocusableInTouchMode(true);
        videoButton.requestFocus();
        videoButton.requestFocusFromTouch();
    }

    @Override
    public void onResume(){
    	super.onResume();
    	TextView tv = findViewById(R.id.textView1);
    	tv.setTextSize(28.0f);
    	showCurrentMessage(tv, this);
    }
}
