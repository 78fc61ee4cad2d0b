/*
 * Drives the live TV screen with buttons, D-pad, side rows and number keys, and reads which
 * channel plays from the URI the player was prepared with. Each test starts in liveTv and expects
 * channel 1 first and six channels in all, which sets where zapping wraps. Guide texts are
 * compared with TvServer's answers, so the server must be running; the test that stops it restarts
 * it in a finally block.
 */
package com.evberex.TV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.ai;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import tvserver.TvServer;

/** Live TV, zapping, and zapping by number. */
public class VideoPlayerActivityTest extends AppTest {

    static VideoPlayerActivity liveTv() throws Exception {
        launch();
        return open(started());
    }

    /**
     * Looked up again on every call, because each zap puts a new player into the view and releases
     * the old one.
     */
    static ai player(VideoPlayerActivity tv) {
        return ((SimpleExoPlayerView) tv.findViewById(R.id.player_view)).player;
    }

    /** The one-based number of the channel whose stream plays. */
    static int playing(VideoPlayerActivity tv) {
        String uri = player(tv).uri.toString();
        assertTrue(uri, uri.matches("http://media-server.example/live/\\d+.m3u8"));
        // The first match of \D+ takes everything before the channel number, so the replacement
        // keeps only its digits: a URI ending in /live/12.m3u8 gives 12.
        return Integer.parseInt(uri.replaceAll("\\D+(\\d+).m3u8", "$1"));
    }

    @Test
    public void liveTvPlaysTheFirstChannelWithTheProgrammeOnNowAndTheRowsAround() throws Exception {
        VideoPlayerActivity tv = liveTv();
        assertEquals(1, playing(tv));
        assertTrue(player(tv).playWhenReady);
        XmlParser parser = new XmlParser();
        // Uses the test's own clock, so it matches the screen only if no programme boundary falls
        // between the two requests.
        Element now = (Element) parser.getDomElement(parser.getXmlFromUrl("http://media-server.example/epg.xml?id_chaine=1&timestamp="
                + System.currentTimeMillis())).getElementsByTagName("item").item(0);
        assertEquals(parser.getValue(now, "title"), text(tv, R.id.titreProgramme));
        assertEquals(parser.getValue(now, "category") + "\n" + parser.getValue(now, "desc"), text(tv, R.id.descriptionProgramme));
        // The delta of 1 lets the percentage move one point between the screen's request and this
        // one.
        assertEquals(Integer.parseInt(parser.getValue(now, "percent")), ((ProgressBar) tv.findViewById(R.id.progressBar)).getProgress(), 1);
        // Channel 1 has no channel before it, so this row stays empty rather than wrapping.
        assertEquals("", text(tv, R.id.channelNameMoinsUn));
        assertEquals("Canal Un", text(tv, R.id.channelName));
        assertEquals("Info Deux", text(tv, R.id.channelNamePlusUn));
        assertEquals("Sport Trois", text(tv, R.id.channelNamePlusDeux));
        // Icons are checked only after settle(1500), while the texts above are checked at once.
        settle(1500);
        assertNotNull(((ImageView) tv.findViewById(R.id.iconeChainePlusUn)).getDrawable());
        assertNotNull(((ImageView) tv.findViewById(R.id.IconeProgramme)).getDrawable());
    }

    @Test
    public void buttonsDpadAndSideRowsZap() throws Exception {
        VideoPlayerActivity tv = liveTv();
        // Kept to check that zapping releases the player it replaces.
        ai first = player(tv);
        tv.findViewById(R.id.next).performClick();
        assertEquals(2, playing(tv));
        assertTrue(first.released);
        assertEquals("Canal Un", text(tv, R.id.channelNameMoinsUn));
        // Together RIGHT and DOWN move two channels on, 2 to 4; UP and LEFT bring it back before
        // previous reaches 1.
        press(tv, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(tv, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(4, playing(tv));
        press(tv, KeyEvent.KEYCODE_DPAD_UP);
        press(tv, KeyEvent.KEYCODE_DPAD_LEFT);
        tv.findViewById(R.id.previous).performClick();
        assertEquals(1, playing(tv));
        // Side rows jump by their offset: from 1, PlusDeux gives 3, then PlusUn 4, MoinsDeux 2,
        // MoinsUn 1.
        tv.findViewById(R.id.TableRowchannelNamePlusDeux).performClick();
        assertEquals(3, playing(tv));
        tv.findViewById(R.id.TableRowchannelNamePlusUn).performClick();
        assertEquals(4, playing(tv));
        tv.findViewById(R.id.TableRowchannelNameMoinsDeux).performClick();
        assertEquals(2, playing(tv));
        tv.findViewById(R.id.TableRowchannelNameMoinsUn).performClick();
        assertEquals(1, playing(tv));
    }

    @Test
    public void nextWrapsPreviousStopsAtTheFirstAndAFailedGuideShowsProgrammeInconnu() throws Exception {
        VideoPlayerActivity tv = liveTv();
        // On channel 1 LEFT does not wrap backwards.
        press(tv, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(1, playing(tv));
        for (int i = 0; i < 5; i++) {
            tv.findViewById(R.id.next).performClick();
        }
        assertEquals(6, playing(tv));
        assertEquals("", text(tv, R.id.channelNamePlusUn));
        tv.findViewById(R.id.previous).performClick();
        assertEquals(5, playing(tv));
        // From 5, PlusDeux passes 6 and wraps to 1.
        tv.findViewById(R.id.TableRowchannelNamePlusDeux).performClick();
        assertEquals(1, playing(tv));
        for (int i = 0; i < 6; i++) {
            tv.findViewById(R.id.next).performClick();
        }
        assertEquals(1, playing(tv));
        // With the guide unreachable, the zap still happens and the title falls back to Programme
        // inconnu.
        TvServer.stop();
        try {
            tv.findViewById(R.id.next).performClick();
            assertEquals("Programme inconnu", text(tv, R.id.titreProgramme));
            assertEquals(2, playing(tv));
        } finally {
            // Restarted even when an assert fails, because the server is static and shared with
            // the other tests.
            TvServer.start();
        }
    }

    @Test
    public void digitsTypedWithinTwoSecondsMakeOneChannelNumber() throws Exception {
        VideoPlayerActivity tv = liveTv();
        // A leading 0 stays in the shown text, and 05 selects channel 5.
        press(tv, KeyEvent.KEYCODE_0);
        press(tv, KeyEvent.KEYCODE_5);
        assertEquals("05", text(tv, R.id.channelChange));
        // Sleeps past the two-second window so the typed number is taken.
        Thread.sleep(2200);
        settle(200);
        assertEquals(5, playing(tv));
        // 12 is beyond the six channels: a toast reports it and channel 5 keeps playing.
        press(tv, KeyEvent.KEYCODE_1);
        press(tv, KeyEvent.KEYCODE_2);
        Thread.sleep(2200);
        settle(200);
        assertEquals("Numero de chaine incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals(5, playing(tv));
        press(tv, KeyEvent.KEYCODE_MENU);
        assertTrue(tv.isFinishing());
    }
}
