/*
 * reset clears the static state other tests leave behind. start and key drive PlayerActivity and
 * then drain the main looper. waitFor polls for work that finishes later. The XMLTV builders make
 * one-hour programmes aligned to HOUR, and loadGuide installs parsed text as the repository's
 * guide, before or after start.
 */
package com.ralroren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;

import com.ralroren.data.EpgRepository;
import com.ralroren.data.reader.epg.XmlTvParser;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Test helpers: a clean start of PlayerActivity and XMLTV guides around the current hour.
 */
final class Players {
    /**
     * The current time rounded down to a whole hour and fixed when the class loads; for example,
     * 10:37 becomes 10:00.
     */
    static final long HOUR = System.currentTimeMillis() / 3600000L * 3600000L;

    static void reset() {
        XmlTvParser.programmesByChannel.clear();
        EpgRepository.getGuide().channels.clear();
        EpgRepository.setGuide(null);
        SettingsDialogListener.debugInfoShown = false;
        SettingsDialogListener.preActivated = false;
        PlayerActivity.selectedIndex = 0;
    }

    static PlayerActivity start() {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        // Setup runs create, start and resume; idling then runs whatever they posted to the main
        // looper.
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void key(PlayerActivity activity, int keyCode) {
        // Calls the activity's onKeyDown directly rather than dispatching the event through the
        // window.
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds, idling the looper each round so
        // main-thread callbacks can land; the final assert turns a timeout into a test failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String channel(String id, String name) {
        // Values are inserted without XML escaping, so ids and names must not hold quotes,
        // ampersands or angle brackets.
        return "<channel id=\"" + id + "\"><display-name>" + name + "</display-name></channel>";
    }

    /**
     * A one-hour programme titled "id hour", starting hour hours after the current hour began.
     */
    static String programme(String id, int hour) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        // For hour -2, the programme runs from two hours before HOUR to one hour before it.
        long start = HOUR + hour * 3600000L;
        return "<programme start=\"" + format.format(start) + "\" stop=\"" + format.format(start + 3600000L)
                + "\" channel=\"" + id + "\"><title>" + id + " " + hour + "</title><desc>About " + id + "</desc></programme>";
    }

    /**
     * News One, World News and Kids Zone from two hours ago to three hours ahead; Movie Classics
     * three hours ago and from one hour ahead, so nothing of it runs now.
     */
    static String guide() {
        StringBuilder xml = new StringBuilder("<tv>").append(channel("news.one", "News One"))
                .append(channel("news.world", "World News")).append(channel("kids.zone", "Kids Zone"))
                .append(channel("movies.classic", "Movie Classics"));
        for (String id : new String[]{"news.one", "news.world", "kids.zone"}) {
            // Five programmes each for three channels, plus three for Movie Classics, make 18 in
            // all.
            for (int hour = -2; hour <= 2; hour++) {
                xml.append(programme(id, hour));
            }
        }
        return xml.append(programme("movies.classic", -3)).append(programme("movies.classic", 1))
                .append(programme("movies.classic", 2)).append("</tv>").toString();
    }

    static void loadGuide(String xml) throws Exception {
        XmlTvParser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), null);
        EpgRepository.setGuide(XmlTvParser.currentGuide());
    }
}
