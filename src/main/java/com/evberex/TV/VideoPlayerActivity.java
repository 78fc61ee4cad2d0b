/*
 * Plays a channel's stream and lets the user move between channels with remote keys, on-screen
 * buttons, clickable neighbour rows or typed channel numbers. Every change goes through
 * switchChannel. It moves the 1-based channelIndex, fills the rows around the current channel from
 * MainActivity.channelList, fetches the current programme from a guide service, and rebuilds the
 * player on the channel's stream URL. Typed digits collect in a buffer for two seconds on a Timer
 * thread and are then parsed on the UI thread. Lifecycle callbacks build and release the player in
 * either onStart/onStop or onResume/onPause, depending on af.a_4.
 */
package com.evberex.TV;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ai;
import com.google.android.exoplayer2.aj;
import com.google.android.exoplayer2.e.e_2;
import com.google.android.exoplayer2.j_2;
import com.google.android.exoplayer2.k.m;
import com.google.android.exoplayer2.k.p;
import com.google.android.exoplayer2.l.af;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.squareup.picasso.Picasso;

import java.util.Date;

import org.w3c.dom.Element;

/**
 * An activity that plays media using {@link ai}.
 */
public class VideoPlayerActivity extends Activity {


    /**
     * Last key mapped by onKeyUp: a single digit, "next" or "previous"; it is null until a mapped
     * key arrives.
     */
    String lastKey;
    private ai player;
    private aj.b window;
    private com.google.android.exoplayer2.j.c trackSelector;
    private boolean shouldAutoPlay;
    private com.google.android.exoplayer2.k.d bandwidthMeter;
    private ImageView playPauseButton;
    private ImageView nextButton;
    private ImageView previousButton;
    private ImageView channelIcon;
    private ImageView programIcon;
    private ProgressBar progressBar;

    private View rowMinusOne;

    private View rowMinusTwo;

    private View rowPlusOne;

    private View rowPlusTwo;
    private SimpleExoPlayerView simpleExoPlayerView;
    private com.google.android.exoplayer2.k.h.a dataSourceFactory;
    private LinearLayout blocksLayout;
    private TextView currentTextView;

    /**
     * Number of the current channel, counted from 1: channel n is stored under key n-1 in
     * MainActivity.channelList. It is 0 until the first switchChannel(0) moves it to 1.
     */
    private int channelIndex = 0;
    /**
     * Digits typed so far; onDigitPressed appends to it and the timer task clears it after
     * switching.
     */
    String channelNumberBuffer = "";
    private TextView channelTitleView;
    private TextView channelDescriptionView;
    /**
     * Set to 1 while a two-second timer is scheduled, so later digits only extend the buffer
     * instead of starting another timer; the timer task sets it back to 0.
     */
    int zapTimerPending = 0;

    ZapState zapState = new ZapState();

    /**
     * Copies player.f() into shouldAutoPlay so the next initializePlayer passes it back through
     * player.a, then drops the player; onResume checks for this null player to decide whether to
     * rebuild.
     */
    private void releasePlayer() {
        if (player != null) {
            shouldAutoPlay = player.f();
            player.j();
            player = null;
            trackSelector = null;

        }
    }


    /**
     * Called from switchChannel right after releasePlayer. It depends on bandwidthMeter,
     * dataSourceFactory and the button and row views set up in onCreate, so onCreate must have run
     * first.
     */
    private void initializePlayer(String streamUrl) {


        simpleExoPlayerView = findViewById(R.id.player_view);

        simpleExoPlayerView.requestFocus();
        simpleExoPlayerView.setResizeMode(3);

        com.google.android.exoplayer2.j.a.a_2 trackSelectionFactory = new com.google.android.exoplayer2.j.a.a_2(bandwidthMeter);
        trackSelector = new com.google.android.exoplayer2.j.c(trackSelectionFactory);
        player = j_2.a(this, trackSelector);

        simpleExoPlayerView.setPlayer(player);
        player.a(shouldAutoPlay);

        player.c(2);
        e_2 extractorsFactory = new e_2();

        Uri uri = Uri.parse(streamUrl);


        com.google.android.exoplayer2.h.h mediaSource = new com.google.android.exoplayer2.h.h(
                uri, dataSourceFactory, extractorsFactory, null,
                null);

        player.a(mediaSource);
        // These listeners are set again on every rebuild, and each one maps to a switchChannel
        // code rather than to an absolute channel number.
        playPauseButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        simpleExoPlayerView.b();

                    }
                });
        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        switchChannel(0);

                    }
                });
        previousButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchChannel(-1);
                    }
                });
        // Row codes are -2 to move back two, -1 back one, -3 forward one and -4 forward two; for
        // example, from channel 5, clicking rowPlusTwo lands on 7.
        rowMinusTwo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchChannel(-2);
                    }
                });
        rowMinusOne.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchChannel(-1);
                    }
                });
        rowPlusOne.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchChannel(-3);
                    }
                });
        rowPlusTwo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchChannel(-4);
                    }
                });

    }

    /**
     * A code of 0 or below is a relative move, and any positive value is an absolute channel
     * number. A number above the list size shows a toast and changes nothing: with 20 channels, 7
     * jumps to channel 7 and 25 is rejected.
     */
    public void switchChannel(int channelIndex) {
        currentTextView = this.findViewById(R.id.channelChange);
        currentTextView.setText("");
        // Wraps past the end before any move but a move back, so next from the last channel lands
        // on 1 and previous from it on the one before.
        if (this.channelIndex >= MainActivity.channelList.size() && channelIndex != -1 && channelIndex != -2) {
            this.channelIndex = 0;
        }

        if (channelIndex <= MainActivity.channelList.size()) {

            switch (channelIndex) {
                case 0:
                    this.channelIndex++;
                    break;
                case -1:
                    this.channelIndex--;
                    // Moving back stops at channel 1 instead of reaching 0 or below, so previous
                    // from channel 1 stays on 1.
                    if (this.channelIndex <= 0) {
                        this.channelIndex = 1;
                    }
                    break;
                case -2:
                    this.channelIndex = this.channelIndex - 2;
                    if (this.channelIndex <= 0) {
                        this.channelIndex = 1;
                    }
                    break;
                case -3:
                    this.channelIndex = this.channelIndex + 1;
                    break;
                case -4:
                    this.channelIndex = this.channelIndex + 2;
                    // Two on from the one before the last wraps to 1, as next does past the last.
                    if (this.channelIndex > MainActivity.channelList.size()) {
                        this.channelIndex = 1;
                    }
                    break;
                default:
                    this.channelIndex = channelIndex;
                    break;
            }

            // Row 0 shows the current channel (key channelIndex-1), rows 1 and 2 the next two
            // (keys channelIndex and channelIndex+1), and rows -1 and -2 the two before (keys
            // channelIndex-2 and channelIndex-3). Each bound check blanks a row that has no
            // channel; on channel 1, for example, rows -1 and -2 get an empty name and blank.png.
            setChannelName(0, MainActivity.channelList.getChannel(this.channelIndex - 1).getName());
            setChannelIcon(0, MainActivity.channelList.getChannel(this.channelIndex - 1).getLogo());
            // Row 2 needs key channelIndex+1 to exist. With 20 channels, channel 18 shows channel
            // 20 in row 2, while channels 19 and 20 leave it blank.
            if (this.channelIndex < MainActivity.channelList.size() - 1) {
                setChannelName(2, MainActivity.channelList.getChannel(this.channelIndex + 1).getName());
                setChannelIcon(2, MainActivity.channelList.getChannel(this.channelIndex + 1).getLogo());
            } else {
                setChannelName(2, "");
                setChannelIcon(2, "blank.png");
            }
            if (this.channelIndex < MainActivity.channelList.size()) {
                setChannelName(1, MainActivity.channelList.getChannel(this.channelIndex).getName());
                setChannelIcon(1, MainActivity.channelList.getChannel(this.channelIndex).getLogo());
            } else {
                setChannelName(1, "");
                setChannelIcon(1, "blank.png");
            }

            if (this.channelIndex > 1) {
                setChannelName(-1, MainActivity.channelList.getChannel(this.channelIndex - 2).getName());
                setChannelIcon(-1, MainActivity.channelList.getChannel(this.channelIndex - 2).getLogo());
            } else {
                setChannelName(-1, "");
                setChannelIcon(-1, "blank.png");
            }
            if (this.channelIndex > 2) {
                setChannelName(-2, MainActivity.channelList.getChannel(this.channelIndex - 3).getName());
                setChannelIcon(-2, MainActivity.channelList.getChannel(this.channelIndex - 3).getLogo());
            } else {
                setChannelName(-2, "");
                setChannelIcon(-2, "blank.png");

            }


            // The guide request uses the channel number itself, while the logo and stream come
            // from key channelIndex-1. The old player is released before a new one is built on
            // that stream URL.
            loadProgramInfo(channelTitleView, channelDescriptionView, this.channelIndex);
            setProgramLogo(MainActivity.channelList.getChannel(this.channelIndex - 1).getLogo());
            String streamUrl = MainActivity.channelList.getChannel(this.channelIndex - 1).getStreamUrl();
            releasePlayer();
            initializePlayer(streamUrl);

        } else {
            Toast.makeText(getApplicationContext(), "Numero de chaine incorrect", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the TextView for a display row from -2 to 2 and stores it in the shared
     * currentTextView; any other row returns without changing anything. Several methods overwrite
     * currentTextView, so it only holds the view looked up last.
     */
    public void setChannelName(int row, String name) {

        switch (row) {
            case (0):
                currentTextView = this.findViewById(R.id.channelName);
                break;
            case (-1):
                currentTextView = this.findViewById(R.id.channelNameMoinsUn);

                break;
            case (-2):
                currentTextView = this.findViewById(R.id.channelNameMoinsDeux);

                break;
            case (1):
                currentTextView = this.findViewById(R.id.channelNamePlusUn);

                break;
            case (2):
                currentTextView = this.findViewById(R.id.channelNamePlusDeux);

                break;
            default:
                return;

        }
        currentTextView.setText(name);

    }

    /**
     * Fetches the programme guide for one channel synchronously and writes it into the title,
     * description and progress views. A StrictMode policy permitting everything is set first so
     * the network call can run on the calling thread, which is the UI thread for every call in
     * this class.
     */
    public void loadProgramInfo(TextView title, TextView description, int channelIndex) {

        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        Date date = new Date();
        long time = date.getTime();
        currentTextView = this.findViewById(R.id.titreProgramme);
        TextView descriptionTextView = this.findViewById(R.id.descriptionProgramme);
        // The request carries the channel number, the current time in milliseconds, and an id
        // built from the device serial and device name with spaces written as %20.
        String uniqueID = android.os.Build.SERIAL + "-" + android.os.Build.DEVICE;
        uniqueID = uniqueID.replace(" ", "%20");
        try {
            XmlParser fetcher = new XmlParser();
            String xml = fetcher.getXmlFromUrl("http://media-server.example/epg.xml?id_chaine=" + channelIndex + "&timestamp=" + time + "&uniqueid=" + uniqueID);
            Element rootElement = fetcher.getDomElement(xml).getDocumentElement();
            org.w3c.dom.NodeList nodelist = rootElement.getElementsByTagName("item");
            // Each item overwrites the same views, so the last item in the response is the one
            // left on screen; with no items, the views keep the previous channel's text.
            for (int i = 0; i < nodelist.getLength(); i++) {
                Element item = (Element) nodelist.item(i);
                String titre = fetcher.getValue(item, "title");
                String desc = fetcher.getValue(item, "desc");
                String icon = fetcher.getValue(item, "icon");
                String genre = fetcher.getValue(item, "category");
                String percentDone = fetcher.getValue(item, "percent");

                int percentDoneInt;
                // A missing or non-numeric percent shows as an empty progress bar instead of
                // failing the whole load.
                try {
                    percentDoneInt = Integer.parseInt(percentDone);
                } catch (NumberFormatException e) {
                    percentDoneInt = 0;
                }

                currentTextView.setText(titre);
                descriptionTextView.setText(genre + "\n" + desc);
                progressBar.setProgress(percentDoneInt);
                Animation animation = android.view.animation.AnimationUtils.loadAnimation(VideoPlayerActivity.this, R.anim.translate);
                animation.reset();
                descriptionTextView.startAnimation(animation);

            }

        } catch (Exception e) {
            Log.d("ERROR", "ERROR XML IMPOSSIBLE D AVOIR LE PROGRAMME TV");
            currentTextView.setText("Programme inconnu");
            descriptionTextView.setText("");
            progressBar.setProgress(0);
        }

    }

    /**
     * Loads the logo named by url from the logos path into programIcon and slides it in; an empty
     * or null name leaves the previous image in place and plays no animation.
     */
    public void setProgramLogo(String url) {
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        if (!TextUtils.isEmpty(url)) {
            String fullUrl = "http://media-server.example/logos/" + url;
            Picasso.with(getApplicationContext()).load(fullUrl).into(programIcon);
            Animation animation = android.view.animation.AnimationUtils.loadAnimation(VideoPlayerActivity.this, R.anim.translatefromright);
            animation.reset();
            programIcon.startAnimation(animation);
        }

    }

    /**
     * Picks the icon view for a display row the same way setChannelName does, then loads the named
     * logo into it. Rows without a channel pass blank.png, so that file is loaded over the old
     * logo.
     */
    public void setChannelIcon(int row, String url) {
        ImageView channelIcon;
        switch (row) {
            case 0:
                channelIcon = this.findViewById(R.id.iconeChaine);
                break;
            case -1:
                channelIcon = this.findViewById(R.id.iconeChaineMoinsUn);

                break;
            case -2:
                channelIcon = this.findViewById(R.id.iconeChaineMoinsDeux);

                break;
            case 1:
                channelIcon = this.findViewById(R.id.iconeChainePlusUn);

                break;
            case 2:
                channelIcon = this.findViewById(R.id.iconeChainePlusDeux);

                break;
            default:
                channelIcon = null;

        }
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        if (!TextUtils.isEmpty(url)) {
            String fullUrl = "http://media-server.example/logos/" + url;
            Picasso.with(getApplicationContext()).load(fullUrl).into(channelIcon);

        }

    }

    /**
     * Each digit is appended to the buffer and shown in yellow with the alpha animation. Only the
     * first digit of a burst schedules the two-second timer, so pressing 1 and then 2 within that
     * time switches once, to channel 12.
     */
    public void onDigitPressed(String digit) {
        simpleExoPlayerView.a();
        Log.d("Telecommande", "Reception touche" + digit);
        channelNumberBuffer = channelNumberBuffer + digit;
        currentTextView = this.findViewById(R.id.channelChange);
        currentTextView.setText(channelNumberBuffer);
        currentTextView.setTextColor(Color.YELLOW);
        Animation animation = android.view.animation.AnimationUtils.loadAnimation(VideoPlayerActivity.this, R.anim.alpha);
        animation.reset();
        currentTextView.startAnimation(animation);
        if (zapTimerPending == 0) {
            zapTimerPending = 1;
            final java.util.Timer timer = new java.util.Timer();
            // The task runs on the Timer's own thread. It clears the buffer and the flag after
            // handing the number off, and cancelling the timer ends that thread.
            timer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    // this code will be executed after 2 seconds
                    switchToChannelNumber(channelNumberBuffer);
                    zapTimerPending = 0;
                    channelNumberBuffer = "";
                    timer.cancel();
                }
            }, 2000);
        }

    }

    /**
     * switchChannel updates views, so the parse and the switch are posted to the UI thread. The
     * runnable reads this parameter rather than the field, so the timer clearing the field right
     * afterwards does not change the number parsed. A typed 0 becomes code 0 and moves to the next
     * channel.
     */
    public void switchToChannelNumber(String channelNumberBuffer) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int channelNumber = Integer.parseInt(channelNumberBuffer);
                switchChannel(channelNumber);
            }
        });

    }

    // Activity lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        blocksLayout = findViewById(R.id.blocksDescendants);
        // Blocking descendant focus keeps the children of this layout from taking focus.
        blocksLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        LinearLayout recordedProgressBar = findViewById(R.id.recordedProgressBar);
        recordedProgressBar.setVisibility(LinearLayout.GONE);

        // shouldAutoPlay starts true for the first player; bandwidthMeter and dataSourceFactory
        // are created once here and reused by every initializePlayer.
        shouldAutoPlay = true;
        bandwidthMeter = new m();
        dataSourceFactory = new p(this, af.a(this, "mediaPlayerSample"));
        window = new aj.b();


        // These views are needed by initializePlayer's listeners. The player itself is not built
        // here but by the first switchChannel, called from onStart or onResume.
        playPauseButton = findViewById(R.id.exo_controller);
        nextButton = findViewById(R.id.next);
        previousButton = findViewById(R.id.previous);
        channelIcon = findViewById(R.id.iconeChaine);
        programIcon = findViewById(R.id.IconeProgramme);
        progressBar = findViewById(R.id.progressBar);
        rowMinusOne = findViewById(R.id.TableRowchannelNameMoinsUn);
        rowMinusTwo = findViewById(R.id.TableRowchannelNameMoinsDeux);
        rowPlusOne = findViewById(R.id.TableRowchannelNamePlusUn);
        rowPlusTwo = findViewById(R.id.TableRowchannelNamePlusDeux);


    }


    /**
     * Digits go to the buffer, left and up move to the previous channel, right and down to the
     * next, and Menu finishes the activity; every key is still passed on to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        Log.d("KEY", "Started");
        Log.d("KEYevent", String.valueOf(event));
        Log.d("KEYcode", String.valueOf(keyCode));
        Boolean catched;
        catched = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                lastKey = "0";
                catched = true;
                break;
            case KeyEvent.KEYCODE_1:
                lastKey = "1";
                catched = true;
                break;
            case KeyEvent.KEYCODE_2:
                lastKey = "2";
                catched = true;
                break;
            case KeyEvent.KEYCODE_3:
                lastKey = "3";
                catched = true;
                break;
            case KeyEvent.KEYCODE_4:
                lastKey = "4";
                catched = true;
                break;
            case KeyEvent.KEYCODE_5:
                lastKey = "5";
                catched = true;
                break;
            case KeyEvent.KEYCODE_6:
                lastKey = "6";
                catched = true;
                break;
            case KeyEvent.KEYCODE_7:
                lastKey = "7";
                catched = true;
                break;
            case KeyEvent.KEYCODE_8:
                lastKey = "8";
                catched = true;
                break;
            case KeyEvent.KEYCODE_9:
                lastKey = "9";
                catched = true;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                lastKey = "previous";
                catched = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                lastKey = "next";
                catched = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                lastKey = "next";
                catched = true;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                lastKey = "previous";
                catched = true;
                break;
            case KeyEvent.KEYCODE_MENU:
                finish();
                break;
        }

        // Checking catched first means lastKey is only read when this key was mapped; Menu and
        // unmapped keys leave it unread, which matters because it is null before the first mapped
        // key.
        if (catched && lastKey.matches("[0-9]")) {
            onDigitPressed(lastKey);
        }
        if (catched && lastKey.matches("next")) {
            switchChannel(0);
        }
        if (catched && lastKey.matches("previous")) {
            switchChannel(-1);
        }

        return super.onKeyUp(keyCode, event);

    }

    @Override
    public void onPause() {
        super.onPause();
        // When af.a_4 is at most 23, the player follows onResume and onPause; above 23, it follows
        // onStart and onStop.
        if (af.a_4 <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Above 23 this runs only when no player exists, so after onStart has switched, the
        // channel is not advanced a second time.
        if (af.a_4 <= 23 || player == null) {
            switchChannel(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (af.a_4 > 23) {
            switchChannel(0);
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
