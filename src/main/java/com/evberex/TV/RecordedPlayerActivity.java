/*
 * Full-screen player for a recording chosen in ListeDesEnregistrementsActivity, reusing the
 * live-TV player layout. onCreate hides the channel controls and prepares the bandwidth meter and
 * data source factory. It also shows the title and recording date with an entry animation and puts
 * focus on the pause button for the remote. initializePlayer creates the player and releasePlayer
 * tears it down. The lifecycle methods use either the start/stop pair or the resume/pause pair,
 * depending on whether af.a_4 is above 23. playWhenReady carries its value from each release to
 * the next initialization.
 */
package com.evberex.TV;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ai;
import com.google.android.exoplayer2.aj;
import com.google.android.exoplayer2.e.e_2;
import com.google.android.exoplayer2.j_2;
import com.google.android.exoplayer2.k.m;
import com.google.android.exoplayer2.k.p;
import com.google.android.exoplayer2.l.af;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

public class RecordedPlayerActivity extends Activity {

	private ai player;	
	private SimpleExoPlayerView playerView;
	private aj.b window;
	private com.google.android.exoplayer2.k.h.a dataSourceFactory;
	private com.google.android.exoplayer2.k.d bandwidthMeter;
	private com.google.android.exoplayer2.j.c trackSelector;
	private boolean playWhenReady;
	private ImageView controllerButton;
	private TextView channelChangeView;


	/**
	 * Needs bandwidthMeter, dataSourceFactory and controllerButton, which onCreate sets, so it
	 * must only run after onCreate. Each call builds a new track selector and player for
	 * ListeDesEnregistrementsActivity.selectedUrl.
	 */
	private void initializePlayer() {
		playerView = findViewById(R.id.player_view);
		playerView.requestFocus();

		com.google.android.exoplayer2.j.a.a_2 videoTrackSelectionFactory =
				new com.google.android.exoplayer2.j.a.a_2(bandwidthMeter);
		trackSelector = new com.google.android.exoplayer2.j.c(videoTrackSelectionFactory);
		player = j_2.a(this, trackSelector);
		playerView.setPlayer(player);
		// Hands the saved playWhenReady to the new player before its media source is set. The
		// value is true on the first start.
		player.a(playWhenReady);
		e_2 extractorsFactory = new e_2();
		String uri = ListeDesEnregistrementsActivity.selectedUrl;
		com.google.android.exoplayer2.h.h mediaSource = new com.google.android.exoplayer2.h.h(Uri.parse(uri), dataSourceFactory, extractorsFactory, null, null);
		player.a(mediaSource);
		controllerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				playerView.b();
			}
		});
	}

	/**
	 * Does nothing when player is already null. Otherwise it stores player.f() in playWhenReady
	 * before calling player.j(). It then clears player and trackSelector, so the next lifecycle
	 * callback builds fresh ones.
	 */
	private void releasePlayer() {
		if (player != null) {
			playWhenReady = player.f();
			player.j();
			player = null;
			trackSelector = null;
		}
	}	
	    
	/**
	 * The shared layout has a live-channel table, a loading bar and next/previous buttons, none of
	 * which apply to a recording. The table is made INVISIBLE and the other views GONE.
	 */
	public void hideChannelControls() {
		final ProgressBar progressBar = findViewById(R.id.progressBar);
		TableLayout channelTable= findViewById(R.id.TableRowChaines);
		channelTable.setVisibility (View.INVISIBLE);
		progressBar.setVisibility(View.GONE);
		ImageButton next = findViewById(R.id.next);
		
		next.setVisibility (View.GONE);
		ImageButton previous = findViewById(R.id.previous);
		previous.setVisibility (View.GONE);
	}
	     
	     @Override
	     protected void onCreate(Bundle savedInstanceState) {
	          super.onCreate(savedInstanceState);
	          setContentView(R.layout.activity_video_player);
				hideChannelControls();
	          
	          // Starts as true, so the first initializePlayer passes true. Later values come from
	          // releasePlayer.
	          playWhenReady = true;
	          bandwidthMeter = new m();
	          dataSourceFactory =
	          new p(this, af.a(this, "mediaPlayerSample"));
	          window = new aj.b();
			            
	     
	          controllerButton = findViewById(R.id.exo_controller);
	          
	          final TextView titreprogramme = findViewById(R.id.titreProgramme);
	          
	          titreprogramme.setText(ListeDesEnregistrementsActivity.selectedTitle);
	          
			  final TextView date = findViewById(R.id.descriptionProgramme);
			  // The text shown after the recording phrase comes from selectedIcon, with no
			  // formatting applied here.
			  date.setText("Ce programme a été enregistré le "+ListeDesEnregistrementsActivity.selectedIcon);
			 
			  Animation anim = AnimationUtils.loadAnimation(this, R.anim.translate);
				anim.reset();
				date.startAnimation(anim);
				titreprogramme.startAnimation(anim);
	          // Puts focus on the pause button, in touch mode too, so the remote's first key press
	          // lands on a player control.
	          ImageButton pauseButton = findViewById(R.id.exo_pause);
	          pauseButton.setFocusableInTouchMode(true);
	          pauseButton.requestFocus();
	          pauseButton.requestFocusFromTouch();

	     }
	     
	 //Boutons :
			@Override
	        public boolean onKeyUp(int keyCode, KeyEvent event) { 
	        	// Every released key code is written into the channelChange view.
	        	channelChangeView = findViewById(R.id.channelChange);
				channelChangeView.setText(String.valueOf(keyCode));
				// Any D-pad key calls playerView.a(). The switch below still handles MENU
				// afterwards.
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) 
				{
					playerView.a();
				}
	        	switch (keyCode) { 
		    	case KeyEvent.KEYCODE_MENU:
		    		  finish();
		    		break;

	        	} 
	        	return super.onKeyUp(keyCode, event); 
		}
			
			 @Override
		     public void onPause() {
		         super.onPause();
		         // When af.a_4 is 23 or less, the player exists from onResume to onPause. Above
		         // 23, it exists from onStart to onStop.
		         if (af.a_4 <= 23) {
		             releasePlayer();
		         }
		     }
		 
		    @Override
		     public void onResume() {
		         super.onResume();
		     
		     	// Because of the null test, onResume builds a player whenever none exists,
		     	// whatever af.a_4 is.
		     	if ((af.a_4 <= 23 || player == null)) {
		          initializePlayer();
		         }
		     }
		     
		     @Override
		     public void onStart() {
		         super.onStart();
		         if (af.a_4 > 23) {
		             initializePlayer();
		         }

		     }	
		     @Override
		     public void onStop() {
		         super.onStop();
		         if (af.a_4 > 23) {
		             releasePlayer();
		         }

		     }  
}
