/*
 * Builds one day's programme grid inside the gridLayout RelativeLayout and places every view by
 * absolute margins. loadGrid shows a waiting text and schedules loadChannels one second later.
 * Through a Handler message it also adds the hour labels, the day buttons and the date line.
 * loadChannels reads the first 25 channel entries, draws each logo and calls loadChannelPrograms
 * to fetch that channel's items for the current dayOffset. The day buttons change dayOffset, clear
 * every view and rerun loadGrid, so dayOffset is the only state kept between rebuilds. All fetches
 * run on the calling thread.
 */
package com.evberex.TV;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Activité affichant la grille des programmes
 */
public class GrilleDesProgrammesActivity extends AppCompatActivity{
	public static String selectedProgrammeId;
	/**
	 * Set in onCreate; the day buttons are built with it, so onCreate must have run before they
	 * are created.
	 */
	static Context appContext;
	RelativeLayout gridLayout;
	/**
	 * Days after today, kept between 0 and 7; sent as the day parameter of the programme and date
	 * requests and passed to loadGrid as its mode.
	 */
	int dayOffset = 0;

	/**
	 * Returns the view so loadGrid can blank the loading text when the channel load starts.
	 */
	public TextView addTitleView(String title){
		TextView newTextView = new TextView(getApplicationContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(150, 150, 0, 0);
		newTextView.setLayoutParams(params);
		newTextView.setText(title);
		newTextView.setTextColor(Color.parseColor("#ffffff"));
		gridLayout.addView(newTextView);
		return newTextView;
	}

	/**
	 * Fetches one channel's items for dayOffset, converts start, startOffset and duree to int, and
	 * hands them with the title to ProgrammeButtonBuilder.addProgrammeButton. Any parse or network
	 * exception is swallowed, so items after the failing one are not drawn.
	 */
	public void loadChannelPrograms(RelativeLayout rl, int channel){
		// Relaxing the thread policy lets the network request below run on the UI thread without
		// StrictMode rejecting it.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy =
					new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy); 
		}
		try {
			XmlParser parser = new XmlParser();
			String xml = parser.getXmlFromUrl("http://box.example/tv7/grille_epg.php?id_chaine="+channel+"&day="+dayOffset);
			Document doc = parser.getDomElement(xml); 
			NodeList nl = doc.getElementsByTagName("item");
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				String title = parser.getValue(e, "title");
				String start = parser.getValue(e, "start");
				String description = parser.getValue(e, "desc");
				String icon = parser.getValue(e, "icon");
				String category = parser.getValue(e, "category");
				String startOffset = parser.getValue(e, "startOffset");
				String duree = parser.getValue(e, "duree");
				int intstart = Integer.parseInt(start);
				int intstartoffset = Integer.parseInt(startOffset);
				int intduree = Integer.parseInt(duree);
				// A new builder is made per item, always bound to the same layout and this
				// activity.
				ProgrammeButtonBuilder p = new ProgrammeButtonBuilder(rl, GrilleDesProgrammesActivity.this);
				p.addProgrammeButton(channel, intstartoffset, intduree, title, intstart);
			}
		}
		catch (Exception e) {
		}		   
	}

	/**
	 * Each minute of offset moves the label 6 pixels right of x=350; an offset of 60 lands at
	 * 350+360=710.
	 */
	public void addTimeLabel(String title, int offset){
		TextView newTextView = new TextView(getApplicationContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(350+(6*offset), 50, 0, 0);
		newTextView.setLayoutParams(params);
		newTextView.setText(title);
		newTextView.setTextColor(Color.parseColor("#ffffff"));
		gridLayout.addView(newTextView);
	}

	/**
	 * mode is the day offset being shown, where 0 is today, and only days after today get a
	 * previous-day button.
	 */
	public void loadGrid(final int mode){
		// Created on the calling thread, so its message is handled there after the current
		// runnable returns.
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				addTimeSlots(mode);
				if(mode != 0){
					addPreviousDayButton();
				}
				addNextDayButton();
				loadDates();
			}
		};
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final TextView tv = addTitleView("Chargement du programme en cours... Veuillez patienter");
				// On the UI thread this inner call runs at once and only schedules loadChannels
				// one second out. The message sent below therefore adds the time slots, buttons
				// and date before the channels load.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new Handler().postDelayed(new Runnable(){
							public void run(){
								tv.setText("");
								loadChannels();
							}
						}, 1000);
					}
				});
				h.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * For today only even hours after the current hour are labelled, relative to now: at 14h,
	 * 16h00 gets offset (16-14)*60-60 = 60. For other days every even hour from 2h to 22h is
	 * labelled at (i*60)-60, so 2h00 gets 60 and 22h00 gets 1260. Hour 0 is always skipped.
	 */
	public void addTimeSlots(int mode){
		final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		for(int i = 0; i <= 22; i+=2){
			if(i != 0){
				if(mode == 0){
					if(i > hour){
						addTimeLabel(i+"h00", ((i-hour)*60)-60);
					}
				}
				else{
					addTimeLabel(i+"h00", (i*60)-60);
				}
			}
		}
	}

	/**
	 * Each logo is placed as channel i+1, and that channel's programmes load before the loop moves
	 * on. An exception anywhere silently ends the loop, so later channels are not drawn.
	 */
	public void loadChannels(){
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy =
					new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy); 
		}
		try {
			XmlParser parser = new XmlParser();
			String xml = parser.getXmlFromUrl("http://box.example/tv.xml?sdk="+android.os.Build.VERSION.SDK_INT);
			Document doc = parser.getDomElement(xml); 
			NodeList nl = doc.getElementsByTagName("item");
			for (int i = 0; i < 25; i++) {
				Element e = (Element) nl.item(i);
				String logo = parser.getValue(e, "logo");
				ChannelLogoBuilder c = new ChannelLogoBuilder(gridLayout, GrilleDesProgrammesActivity.this);
				c.addChannelLogo(i+1, "http://box.example/logos/"+logo);
				loadChannelPrograms(gridLayout, i + 1);
			}
		}
		catch (Exception e) {
		}		   
	}

	/**
	 * Every date item is added at the same fixed position, so several items would overlap.
	 */
	public void loadDates(){
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy =
					new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy); 
		}
		try {
			XmlParser parser = new XmlParser();
			String xml = parser.getXmlFromUrl("http://box.example/tv7/date.php?day="+dayOffset);
			Document doc = parser.getDomElement(xml); 
			NodeList nl = doc.getElementsByTagName("item");
			for (int i = 0; i < nl.getLength(); i++) {
				final Element e = (Element) nl.item(i);
				String title = parser.getValue(e, "date");
				TextView newTextView = new TextView(getApplicationContext());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(650, 20, 0, 0);
				newTextView.setLayoutParams(params);
				newTextView.setText(title);
				newTextView.setTextColor(Color.parseColor("#ffffff"));
				gridLayout.addView(newTextView);
			}
		}
		catch (Exception e) {
		}	
	}

	/**
	 * Requests focus so this button is selected first on a remote; it starts white because it is
	 * focused, and turns grey when focus leaves.
	 */
	public void addNextDayButton(){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 60);
		params.setMargins(210, 10, 0, 0);
		Button newButton = new Button(appContext);
		newButton.setText("Jour suivant");
		newButton.setTextSize(8.0f);
		newButton.setLayoutParams(params);
		newButton.setBackgroundColor(Color.WHITE);
		newButton.setFocusableInTouchMode(true);
		newButton.requestFocus();
		newButton.requestFocusFromTouch();
		gridLayout.addView(newButton);
		final Button button = newButton;
		newButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Capped at 7, but the grid is still cleared and reloaded on every click, even at
				// the cap.
				if(dayOffset < 7){
					dayOffset++;
				}
				// Clearing first keeps the rebuild from stacking a second grid over the old one.
				gridLayout.removeAllViews();
				loadGrid(dayOffset);
			}
		});
		button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					button.setBackgroundColor(Color.WHITE);
				} else {
					button.setBackgroundColor(0xff878787);
				}
			}
		});
	}

	/**
	 * Only added when dayOffset is not 0. It does not request focus, so it starts grey.
	 */
	public void addPreviousDayButton(){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 60);
		params.setMargins(40, 10, 0, 0);
		Button newButton = new Button(appContext);
		newButton.setText("Jour précédent");
		newButton.setTextSize(8.0f);
		newButton.setLayoutParams(params);
		newButton.setBackgroundColor(0xff878787);
		gridLayout.addView(newButton);
		final Button button = newButton;
		newButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Floored at 0, which is today.
				if(dayOffset > 0){
					dayOffset--;
				}
				gridLayout.removeAllViews();
				loadGrid(dayOffset);
			}
		});
		button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					button.setBackgroundColor(Color.WHITE);
				} else {
					button.setBackgroundColor(0xff878787);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grilledesprogrammes);

		//On supprime la Action Bar
		try{
			// getSupportActionBar returns null when the theme has no action bar, hence the catch.
			getSupportActionBar().hide();
		}catch(NullPointerException e){
		}

		gridLayout = findViewById(R.id.idxmlrelative);
		// Must be set before loadGrid, which builds the day buttons from this static context.
		appContext = this;
		loadGrid(0);
	}

	/**
	 * The menu key closes the grid.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}
}
