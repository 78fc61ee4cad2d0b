/*
 * Fetches the recordings for MainActivity.deviceUuid and builds one display row per item for
 * RecordingListAdapter. Under the same position key it stores a Recording in recordingEntries,
 * which the click handler reads back. Row positions and Hashtable keys must stay aligned: items
 * use the loop index, the empty placeholder uses 0 and the error row uses the list size minus one.
 * A click dispatches on the Recording's state: a ready recording plays in RecordedPlayerActivity
 * through the static selected fields, go_grille opens the grid, and other known states show a
 * toast.
 */
package com.evberex.TV;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Cette classe contient les données affichées dans le ListView "Mes enregistrements" Les données sont lues via le script liste_enregistrement.php
 */
public class ListeDesEnregistrementsActivity extends Activity{

	/**
	 * Stays "Unset" until a ready row is clicked; set just before RecordedPlayerActivity starts.
	 */
	public static String selectedUrl = "Unset";
	public static String selectedTitle = "Unset";
	public static String selectedIcon = "Unset";
	/**
	 * Keys are autoboxed Integer list positions, matching the position given to onItemClick.
	 */
	Hashtable recordingEntries = new Hashtable();
	
	/**
	 * Blocks on one list request plus two bitmap downloads per item, all on the calling thread.
	 */
	private ArrayList createRecordingList(){
		ArrayList recordingList = new ArrayList();
		if (android.os.Build.VERSION.SDK_INT > 9) {
       	 StrictMode.ThreadPolicy policy = 
       			 new StrictMode.ThreadPolicy.Builder().permitAll().build();
       	 StrictMode.setThreadPolicy(policy); 
		}
		try {
			int index = 0;
			XmlParser parser = new XmlParser();
			String xml = parser.getXmlFromUrl("http://box.example/tv7/liste_enregistrement.php?uuid="+MainActivity.deviceUuid);
			Document doc = parser.getDomElement(xml); 
			NodeList nl = doc.getElementsByTagName("item");
			for (int i = 0; i < nl.getLength(); i++) {
				// Left at 0 only when the response has no item, which leads to the placeholder
				// row.
				index++;
				Element e = (Element) nl.item(i);
				String channel = parser.getValue(e, "channel");
				String start = parser.getValue(e, "start");
				String stop = parser.getValue(e, "stop");
				String stateicon = parser.getValue(e, "stateicon");
				String state = parser.getValue(e, "state");
				String title = parser.getValue(e, "title");
				String secondLine = parser.getValue(e, "soustitre");
				String duration = parser.getValue(e, "duration");
				String channelLogo = parser.getValue(e, "logochaine");
				String thumbnail = parser.getValue(e, "icon");
				String url = parser.getValue(e, "url");
				// Only the title is URL-decoded, and the stored Recording keeps the decoded form
				// too.
				String goodTitle = URLDecoder.decode(title, "UTF-8");
				RecordingItem item = new RecordingItem();
				item.setTitle(goodTitle);
				item.setSecondLine(secondLine);
				item.setDate(start);
				// A failed download gives a null bitmap rather than an exception, so the row is
				// still added.
				item.setLogo(downloadBitmap(channelLogo));
				item.setStateIcon(downloadBitmap(stateicon));
				recordingList.add(item);
				recordingEntries.put(i, new Recording(channel, start, stop, stateicon, goodTitle, channelLogo, thumbnail, url, state));
			}
			if(index == 0){
				RecordingItem item = new RecordingItem();
				item.setTitle("Vous n'avez pas encore d'enregistrement de planifié");
				item.setSecondLine("Rendez-vous dans la grille des programmes pour programmer un enregistrement");
				recordingList.add(item);
				// Key 0 matches the single placeholder row, and its go_grille state makes a click
				// open the programme grid.
				recordingEntries.put(0, new Recording("", "", "", "http://box.example/logos/failed.png", "", "", "", "", "go_grille"));
			}
		}
		catch (Exception e) {
			RecordingItem item = new RecordingItem();
			item.setTitle("Erreur");
			item.setSecondLine("Impossible de contacter le serveur d'enregistrement.");
			recordingList.add(item);
			// size()-1 is the error row's own position even after a partial load: three rows added
			// and then a failure puts the error at key 3.
			recordingEntries.put(recordingList.size() - 1, new Recording("", "", "", "http://box.example/logos/failed.png", "", "", "", "", "error_server"));
		}
		return recordingList;
	}

	/**
	 * Returns null when the URL is malformed or the read fails, since both raise IOException; the
	 * stream is closed only on success.
	 */
	public Bitmap downloadBitmap(String url){
		Bitmap bm = null;
		if (android.os.Build.VERSION.SDK_INT > 9) {
       	 StrictMode.ThreadPolicy policy = 
       			 new StrictMode.ThreadPolicy.Builder().permitAll().build();
       	 StrictMode.setThreadPolicy(policy); 
		}
        try {
            InputStream in = (InputStream) new URL(url).getContent();
            bm = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listedesenregistrements);      
		ArrayList recordingList = createRecordingList();
		final ListView listView = findViewById(R.id.custom_list);       
		listView.setAdapter(new RecordingListAdapter(this, recordingList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// The lookup by list position relies on the keys set in createRecordingList.
				Recording r = (Recording) recordingEntries.get(position);
				Log.d("click", "click"+r.getState());
				Intent intent;
				// Unknown states fall to the empty default and do nothing.
				switch(r.getState()){
					case "ready":
						//Lancer la lecture de l'enregistrement
						intent = new Intent(ListeDesEnregistrementsActivity.this, RecordedPlayerActivity.class);
						// The player is started without extras; the selection reaches it only
						// through these static fields.
						selectedUrl = r.getUrl();
						selectedTitle = r.getTitle();
						selectedIcon = r.getIcon();
						startActivity(intent);
						break;
						
					case "asked":
						//Une demande de planification est en cours
						Toast.makeText(ListeDesEnregistrementsActivity.this, "Une demande de planification d'enregistrement est en cours", Toast.LENGTH_LONG).show();
						break;
						
					case "queued":
						//Votre programme est programmé et sera bientôt disponible
						Toast.makeText(ListeDesEnregistrementsActivity.this, "Votre enregistrement est planifié et sera prochainnement disponible", Toast.LENGTH_LONG).show();
						break;
						
					case "failed":
						//Message d'erreur : l'enregistrement a échoué
						Toast.makeText(ListeDesEnregistrementsActivity.this, "Une erreur s'est produite lors de l'enregistrement", Toast.LENGTH_LONG).show();
						break;
						
					case "delete":
						//L'enregistrement n'est plus disponible à la lecture
						Toast.makeText(ListeDesEnregistrementsActivity.this, "Votre enregistrement n'est plus disponible à la lecture.", Toast.LENGTH_LONG).show();
						break;
						
					case "error_server":
						//Message d'erreur (connectivité)
						Toast.makeText(ListeDesEnregistrementsActivity.this, "Erreur... Si le problème persiste contactez le 0800.000.000", Toast.LENGTH_LONG).show();
						break;
						
					case "go_grille":
						//On va à l'activité grille des programmes
						intent = new Intent(ListeDesEnregistrementsActivity.this, GrilleDesProgrammesActivity.class);
						startActivity(intent);
						break;
						
					default:
				}
			}
		});
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}
}
