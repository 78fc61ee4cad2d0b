/*
 * Tests the recordings list and the player for a recording. recordings() posts record requests
 * straight to the server for the current device uuid and then opens the list through
 * MainActivity's button, so the list holds exactly those requests. Rows are RecordingItem objects;
 * clicks go through performItemClick, and the test checks the screen started or the toast shown.
 */
package com.evberex.TV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tvserver.TvServer;

/** My recordings, and playing one. */
public class ListeDesEnregistrementsActivityTest extends AppTest {

    /** The main screen's recordings button, with the recordings asked for these programmes. */
    static ListView recordings(String... ids) throws Exception {
        MainActivity main = launch();
        for (String id : ids) {
            // stop is start plus 3 * 3600 s, so a 21:00 start ends at 00:00, as the row's second
            // line below expects.
            HttpURLConnection post = (HttpURLConnection) new URL("http://box.example/tv7/backend_enregistrement.php?uuid=" + MainActivity.deviceUuid
                    + "&id_programme=" + id + "&stop=" + (Long.parseLong(id.substring(2)) + 3 * 3600) + "&demande=nouvelEnregistrement&titre=Le+Grand+Film"
                    + "&logochaine=http%3A%2F%2Fbox.example%2Flogos%2Fcanalun.png&icon=http%3A%2F%2Fbox.example%2Flogos%2Ffilm.png").openConnection();
            post.setRequestMethod("POST");
            // Each request must be accepted before the list opens, or the row count would be off.
            assertEquals(200, post.getResponseCode());
        }
        main.findViewById(R.id.ButtonMesEnregistrements).performClick();
        return open(started()).findViewById(R.id.custom_list);
    }

    static String lastOf(List<String> programmes) {
        // The last programme of the day, which the assertions below expect to start at 21:00.
        return programmes.get(programmes.size() - 1);
    }

    @Test
    public void recordingsListTheBoxRecordingsAndActOnTheirState() throws Exception {
        String yesterday = lastOf(programmes(-1));
        // Yesterday's programme is over, so its recording is ready; tomorrow's is only planned.
        ListView list = recordings(yesterday, lastOf(programmes(1)));
        assertEquals(2, list.getCount());
        // The earlier, ready recording is at position 0.
        RecordingItem ready = (RecordingItem) list.getItemAtPosition(0);
        assertEquals("Le Grand Film", ready.getTitle());
        assertEquals("Canal Un, 21:00 - 00:00", ready.getSecondLine());
        assertTrue(ready.getDate().endsWith(" 21:00"));
        assertNotNull(ready.getLogo());
        assertNotNull(ready.getStateIcon());
        // The planned row at position 1 only toasts and starts no player.
        list.performItemClick(null, 1, 1);
        assertEquals("Une demande de planification d'enregistrement est en cours", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 0, 0);
        assertEquals(RecordedPlayerActivity.class.getName(), started().getComponent().getClassName());
        // A ready recording's URL is built from the device uuid and the programme id.
        assertEquals("http://media-server.example/recordings/" + MainActivity.deviceUuid + "/" + yesterday + ".mp4", ListeDesEnregistrementsActivity.selectedUrl);
    }

    @Test
    public void aReadyRecordingPlaysWithItsTitleAndNoChannelControls() throws Exception {
        ListView list = recordings(lastOf(programmes(-1)));
        list.performItemClick(null, 0, 0);
        RecordedPlayerActivity player = open(started());
        SimpleExoPlayerView view = player.findViewById(R.id.player_view);
        // The player plays the URL that the list click stored in selectedUrl.
        assertEquals(ListeDesEnregistrementsActivity.selectedUrl, view.player.uri.toString());
        assertEquals("Le Grand Film", text(player, R.id.titreProgramme));
        assertTrue(text(player, R.id.descriptionProgramme).startsWith("Ce programme a été enregistré le "));
        // Channel controls have no use for a recording: next and previous are gone and the channel
        // row is invisible.
        assertEquals(View.GONE, player.findViewById(R.id.next).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.previous).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.TableRowChaines).getVisibility());
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        // DPAD_CENTER shows the player controls, and MENU closes the player.
        assertTrue(view.controllerShown);
        press(player, KeyEvent.KEYCODE_MENU);
        assertTrue(player.isFinishing());
    }

    @Test
    public void anEmptyListLeadsToTheGridAndAServerDownRowTellsSo() throws Exception {
        ListView list = recordings();
        // With no recording the list holds one placeholder row whose click opens the grid.
        assertEquals("Vous n'avez pas encore d'enregistrement de planifié", ((RecordingItem) list.getItemAtPosition(0)).getTitle());
        list.performItemClick(null, 0, 0);
        assertEquals(GrilleDesProgrammesActivity.class.getName(), started().getComponent().getClassName());
        TvServer.stop();
        try {
            list = recordings();
            // With the server down the list holds one "Erreur" row whose click toasts the error.
            assertEquals("Erreur", ((RecordingItem) list.getItemAtPosition(0)).getTitle());
            list.performItemClick(null, 0, 0);
            assertEquals("Erreur... Si le problème persiste contactez le 0800.000.000", ShadowToast.getTextOfLatestToast());
        } finally {
            TvServer.start();
            // Set back to "0" so the error left by this test does not reach later tests in the
            // same JVM.
            MainActivity.errorMessage = "0";
        }
    }
}
