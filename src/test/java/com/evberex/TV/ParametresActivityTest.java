/*
 * Tests the settings screen, opened through MainActivity's button: the box id line, the boot
 * switch kept in the localpref preferences, the rate, wifi and back buttons, the menu key, and the
 * fallback to a web page when no store app takes the market link. Started intents are read with
 * started() and only checked, not built.
 */
package com.evberex.TV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;

/** The settings screen. */
public class ParametresActivityTest extends AppTest {

    ParametresActivity openSettings() throws Exception {
        launch().findViewById(R.id.ButtonParametres).performClick();
        return open(started());
    }

    @Test
    public void settingsShowTheBoxIdKeepTheBootSwitchAndOpenTheirPages() throws Exception {
        ParametresActivity settings = openSettings();
        assertEquals("Mon identifiant de BOX : " + MainActivity.deviceUuid,
                text(settings, R.id.textViewUUID));
        Switch boot = settings.findViewById(R.id.switch1);
        // The boot switch starts off when the preferences hold no value.
        assertFalse(boot.isChecked());
        boot.performClick();
        assertTrue(settings.getSharedPreferences("localpref", Context.MODE_PRIVATE).getBoolean("boot", false));
        // A new settings screen reads the switch back from the preferences.
        assertTrue(openSettings().<Switch>findViewById(R.id.switch1).isChecked());

        settings.findViewById(R.id.customVideoButton3).performClick();
        // Without activity checking, the market intent is simply recorded as started.
        assertEquals(Uri.parse("market://details?id=com.evberex.TV"), started().getData());
        settings.findViewById(R.id.customVideoButton).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started().getAction());
        settings.findViewById(R.id.ButtonRevenir).performClick();
        assertTrue(settings.isFinishing());
        ParametresActivity other = openSettings();
        press(other, KeyEvent.KEYCODE_MENU);
        assertTrue(other.isFinishing());
    }

    @Test
    public void rateTheAppOpensTheWebPageWithoutAStore() throws Exception {
        ParametresActivity settings = openSettings();
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for an intent
        // no activity resolves, so the market link fails as it would with no store app.
        shadowOf(settings.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.evberex.TV"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web URL gets a resolving activity, so only the fallback can start.
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(web, browser);
        settings.findViewById(R.id.customVideoButton3).performClick();
        // The web page is started in place of the market link.
        assertEquals(web.getData(), started().getData());
    }
}
