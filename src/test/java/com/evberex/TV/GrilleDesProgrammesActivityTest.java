/*
 * Tests the programme grid, a programme's detail screen and the record button against the TV
 * server. Grid tests open the grid through MainActivity's button and read the direct children of
 * the idxmlrelative layout. Detail tests set GrilleDesProgrammesActivity.selectedProgrammeId and
 * then build ProgrammeDetailPresentationActivity, so the field must hold the wanted id before each
 * build. Programme ids come from AppTest.programmes, read from the server's grid.
 */
package com.evberex.TV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import tvserver.TvServer;

/** The programme grid, a programme's detail and recording it. */
public class GrilleDesProgrammesActivityTest extends AppTest {

    static GrilleDesProgrammesActivity grid() throws Exception {
        launch().findViewById(R.id.ButtonGrilleDesProgrammes).performClick();
        GrilleDesProgrammesActivity grid = open(started());
        // 1.5 s lets the grid's data and logos arrive before tests read the layout.
        settle(1500);
        return grid;
    }

    /** The grid's views of that type: their texts, or "image" for a logo. */
    static List<String> views(GrilleDesProgrammesActivity grid, Class<? extends View> type) {
        // Only direct children of the layout are read; views nested deeper are not listed.
        RelativeLayout layout = grid.findViewById(R.id.idxmlrelative);
        List<String> views = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            if (type.isInstance(view)) {
                // Any view of the type that is not a TextView counts as "image", so for ImageView
                // there is one entry per logo.
                views.add(view instanceof TextView ? ((TextView) view).getText().toString() : "image");
            }
        }
        return views;
    }

    static void click(GrilleDesProgrammesActivity grid, String text) {
        RelativeLayout layout = grid.findViewById(R.id.idxmlrelative);
        for (int i = 0; i < layout.getChildCount(); i++) {
            // The first button with exactly that text; a missing one throws AssertionError, so the
            // test fails at once.
            if (layout.getChildAt(i) instanceof Button && text.equals(((Button) layout.getChildAt(i)).getText().toString())) {
                layout.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    static String date(int day) {
        // The assertions compare this with the grid's heading word for word, so the pattern and
        // the French locale set its words and order.
        return LocalDate.now().plusDays(day).format(DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", Locale.FRENCH));
    }

    /** The detail of programme "channel-start", opened as a grid button opens it. */
    static ProgrammeDetailPresentationActivity detail(String id) {
        GrilleDesProgrammesActivity.selectedProgrammeId = id;
        // The field is set first because setup creates the activity at once.
        return Robolectric.buildActivity(ProgrammeDetailPresentationActivity.class).setup().get();
    }

    static int color(View button) {
        // Casts the background to a plain ColorDrawable and returns its ARGB colour, compared
        // below with values such as 0xFF40FF88.
        return ((ColorDrawable) button.getBackground()).getColor();
    }

    @Test
    public void gridShowsTheDayThenTheNextAndThePreviousDay() throws Exception {
        GrilleDesProgrammesActivity grid = grid();
        List<String> texts = views(grid, TextView.class);
        assertTrue(texts.contains(date(0)));
        assertTrue(texts.contains("Jour suivant"));
        // Today's grid has no previous-day button.
        assertFalse(texts.contains("Jour précédent"));
        assertTrue(texts.contains("Le Grand Film"));
        // Six logos, one per channel, matching the six channels MainActivityTest reads.
        assertEquals(6, views(grid, ImageView.class).size());
        // At least one programme button per channel plus the next-day button.
        assertTrue(views(grid, Button.class).size() >= 6 + 1);

        click(grid, "Jour suivant");
        settle(1500);
        texts = views(grid, TextView.class);
        assertTrue(texts.contains(date(1)));
        assertTrue(texts.containsAll(List.of("2h00", "12h00", "22h00", "Jour précédent", "Nuit de Canal Un", "Le Grand Film", "Le Concert")));
        // 21 programme buttons on the next day plus both day buttons: 23.
        assertEquals(21 + 2, views(grid, Button.class).size());

        click(grid, "Jour précédent");
        settle(1500);
        // Going back gives today's heading again, again without a previous-day button.
        assertTrue(views(grid, TextView.class).contains(date(0)));
        assertFalse(views(grid, TextView.class).contains("Jour précédent"));
    }

    @Test
    public void aGridButtonOpensTheProgrammeDetail() throws Exception {
        GrilleDesProgrammesActivity grid = grid();
        click(grid, "Jour suivant");
        settle(1500);
        click(grid, "Le Grand Film");
        // The grid button starts the detail screen through an intent, which open builds.
        ProgrammeDetailPresentationActivity detail = open(started());
        assertEquals("Le Grand Film", text(detail, R.id.NomDuProgramme));
        assertEquals("Un film d'aventure en famille.", text(detail, R.id.Descriptionduprogamme));
        settle(1000);
        assertNotNull(((ImageView) detail.findViewById(R.id.logoChaine)).getDrawable());
        assertNotNull(((ImageView) detail.findViewById(R.id.fondProgramme)).getDrawable());
        Button record = detail.findViewById(R.id.buttonEnregistrer);
        assertEquals(View.VISIBLE, record.getVisibility());
    }

    @Test
    public void theRecordButtonAsksTheServerToRecordTheProgramme() throws Exception {
        launch();
        // The sixth programme of tomorrow, whose start is surely in the future.
        Button record = detail(programmes(1).get(5)).findViewById(R.id.buttonEnregistrer);
        // The first click meets a stopped server; the assertions below check only the second
        // click, made with the server back.
        TvServer.stop();
        record.performClick();
        TvServer.start();
        record.performClick();
        assertEquals("Votre enregistrement a bien été programmé.", ShadowToast.getTextOfLatestToast());
        // A scheduled recording turns the button green.
        assertEquals(0xFF40FF88, color(record));
        XmlParser parser = new XmlParser();
        String list = parser.getXmlFromUrl("http://box.example/tv7/liste_enregistrement.php?uuid=" + MainActivity.deviceUuid);
        // The server keeps the title form-encoded, spaces as plus signs.
        assertTrue(list, list.contains("<title>Le+Grand+Film</title>"));
        // A detail built anew for the same programme shows the button green too, so the recorded
        // state outlives the first activity.
        assertEquals(0xFF40FF88, color(detail(GrilleDesProgrammesActivity.selectedProgrammeId).findViewById(R.id.buttonEnregistrer)));
    }

    @Test
    public void quotaReachedFailedRequestsFailedDetailAndProgrammeOnNowWithinTheHour() throws Exception {
        // A new random uuid starts this test with no recordings, whatever earlier tests recorded.
        MainActivity.deviceUuid = UUID.randomUUID().toString();
        List<String> tomorrow = programmes(1);
        // Exactly TvServer.quota requests, filling the quota.
        for (int i = 0; i < TvServer.quota; i++) {
            detail(tomorrow.get(i)).findViewById(R.id.buttonEnregistrer).performClick();
        }
        // The next request is refused: its toast starts with the quota message and the button
        // turns red, 0xFFFF2727.
        View record = detail(tomorrow.get(TvServer.quota)).findViewById(R.id.buttonEnregistrer);
        record.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Vous avez dépassé le quota maximum autorisé."));
        assertEquals(0xFFFF2727, color(record));

        // Built while the server is up, so only its click meets the stopped server.
        View other = detail(tomorrow.get(TvServer.quota + 1)).findViewById(R.id.buttonEnregistrer);
        TvServer.stop();
        try {
            other.performClick();
            assertEquals("Erreur lors de votre demande d'enregistrement du programme", ShadowToast.getTextOfLatestToast());
            // A detail built while the server is down hides its record button and toasts a load
            // error.
            assertEquals(View.GONE, detail(tomorrow.get(0)).findViewById(R.id.buttonEnregistrer).getVisibility());
            assertEquals("Erreur lors du chargement du programme", ShadowToast.getTextOfLatestToast());
        } finally {
            TvServer.start();
        }
        // With the server back, the request is made for id "1-1", whose start lies long past, and
        // it is expected to fail too.
        GrilleDesProgrammesActivity.selectedProgrammeId = "1-1";
        other.performClick();
        assertEquals("Erreur lors de votre demande d'enregistrement du programme", ShadowToast.getTextOfLatestToast());

        List<String> today = programmes(0);
        String onNow = today.get(0);
        for (String id : today) {
            // Keeps the last programme of today that started at or before now, the one on air when
            // the grid is in start order.
            if (Long.parseLong(id.substring(2)) <= System.currentTimeMillis() / 1000) {
                onNow = id;
            }
        }
        // A programme already on air cannot be recorded: its button is gone.
        assertEquals(View.GONE, detail(onNow).findViewById(R.id.buttonEnregistrer).getVisibility());
    }
}
