/*
 * Tests the guide end to end: EpgLoader fetching several sources from a MockWebServer, XmlTvParser
 * rejecting and mending input, and the programmes dialog marking and following the current
 * programme. It also covers touch colours, a long left press and the EPG time shift. Each test
 * starts from Players.reset, and most load a guide through Players before starting PlayerActivity.
 */
package com.ralroren;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralroren.data.AppConfig;
import com.ralroren.data.ClientInfo;
import com.ralroren.data.EpgRepository;
import com.ralroren.data.reader.epg.EpgLoadListener;
import com.ralroren.data.reader.epg.EpgLoader;
import com.ralroren.data.reader.epg.XmlTvParser;
import com.ralroren.data.reader.epg.model.EpgProgram;
import com.ralroren.ui.ProgramItem;
import com.ralroren.ui.ProgramListAdapter;
import com.ralroren.util.LoadResult;
import com.totalltvcode.box.R;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpgTest {
    @Before
    public void setUp() {
        Players.reset();
    }

    private static Buffer gzip(String text) throws Exception {
        Buffer buffer = new Buffer();
        GZIPOutputStream out = new GZIPOutputStream(buffer.outputStream());
        out.write(text.getBytes("UTF-8"));
        // Closing writes the gzip trailer; without it the body would be a cut-off stream.
        out.close();
        return buffer;
    }

    private static void parse(String xml) throws Exception {
        // Wraps the fragment in a tv root element; the second argument is passed as null.
        XmlTvParser.parse(new ByteArrayInputStream(("<tv>" + xml + "</tv>").getBytes("UTF-8")), null);
    }

    @Test
    public void theLoaderReadsGzipAndPlainGuidesAndCountsFailures() throws Exception {
        MockWebServer server = new MockWebServer();
        // Four responses, served in the order requests arrive: gzip bytes with no Content-Encoding
        // header, a server error, plain XML, and gzip declared by the header.
        server.enqueue(new MockResponse().setBody(gzip("<tv>" + Players.channel("a", "A") + Players.programme("a", 0) + "</tv>")));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("<tv>" + Players.channel("b", "B") + Players.programme("b", 0) + "</tv>"));
        server.enqueue(new MockResponse().setHeader("Content-Encoding", "gzip")
                .setBody(gzip("<tv>" + Players.channel("c", "C") + Players.programme("c", 0) + "</tv>")));
        server.start();
        // This user agent is the one the last assertion expects in the request header.
        AppConfig.clientInfo = new ClientInfo(new String[]{"TestAgent/2"});
        final List<Integer> progress = new ArrayList<>();
        final LoadResult[] loaded = new LoadResult[1];
        new EpgLoader(new EpgLoadListener() {
            @Override
            public void onProgress(int count) {
                progress.add(count);
            }

            @Override
            public void onLoaded(LoadResult result) {
                loaded[0] = result;
            }
        }).new LoadTask().execute(server.url("/one.xml.gz").url(), server.url("/two.xml").url(),
                server.url("/three.xml").url(), server.url("/four.xml").url());
        // LoadTask runs in the background, so the test waits until onLoaded has stored a result.
        Players.waitFor(() -> loaded[0] != null);
        server.shutdown();

        // Three sources parse, and the 500 response counts as the one failure.
        assertEquals(3, loaded[0].successCount);
        assertEquals(1, loaded[0].errorCount);
        EpgRepository.setGuide((XmlTvParser.EpgGuide) loaded[0].data);
        for (String id : new String[]{"a", "b", "c"}) {
            assertEquals(id + " 0", EpgRepository.getInstance().getCurrentProgram(id).getTitle());
        }
        // The third channel of the loaded guide is C, after those of a and b.
        assertEquals("C", EpgRepository.getGuide().channels.get(2).getDisplayName());
        // The final progress count is 3, though four URLs were given.
        assertEquals(3, (int) progress.get(progress.size() - 1));
        // takeRequest returns the first recorded request.
        assertEquals("TestAgent/2", server.takeRequest().getHeader("User-Agent"));
    }

    @Test
    public void theParserChecksIdsAndNamesKeepsTheFirstNameAndMendsTimes() throws Exception {
        // A channel without an id and a channel without a display name must each be rejected with
        // IllegalArgumentException.
        for (String bad : new String[]{"<channel><display-name>X</display-name></channel>", "<channel id=\"x\"></channel>"}) {
            try {
                parse(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        parse("<channel id=\"tv1\"><display-name>First</display-name><display-name>Second</display-name></channel>"
                + "<programme start=\"20260101120000 +0000\" stop=\"20260101110000 +0000\" channel=\"tv1\"><title>Reversed</title></programme>"
                + "<programme start=\"20260101130000 +0000\" stop=\"20260101130000 +0000\" channel=\"tv1\"><title>Equal</title></programme>");
        // Lookup by display name ignores case, but only the first display-name is kept, so Second
        // finds nothing.
        assertEquals("tv1", EpgRepository.getInstance().findTvgId("first"));
        assertNull(EpgRepository.getInstance().findTvgId("Second"));
        assertEquals("First", XmlTvParser.currentGuide().getDisplayName("tv1"));
        List<EpgProgram> programs = EpgRepository.getInstance().getPrograms("tv1");
        // The reversed programme (start 12:00, stop 11:00) is mended to span exactly 3600000 ms.
        assertEquals(programs.get(0).getEndTime() - 3600000L, programs.get(0).getStartTime());
        // A zero-length programme is stretched to last 1000 ms.
        assertEquals(programs.get(1).getStartTime() + 1000L, programs.get(1).getEndTime());
    }

    private static ProgramsDialogFragment openGuide(PlayerActivity activity) {
        // The guide opens through the menu key and menu item 0.
        Players.key(activity, KeyEvent.KEYCODE_MENU);
        activity.onMenuItemClicked(0);
        Players.idle();
        return activity.programsDialog;
    }

    private static ProgramItem selected(ProgramsDialogFragment guide) {
        // The selected row's item, which the guide's adapter supplies as a ProgramItem.
        return (ProgramItem) guide.listView.getItemAtPosition(guide.listView.getSelectedItemPosition());
    }

    @Test
    public void theGuideMarksTheCurrentProgrammeAndFollowsTheChannel() throws Exception {
        Players.loadGuide(Players.guide());
        PlayerActivity activity = Players.start();
        ProgramsDialogFragment guide = openGuide(activity);
        assertEquals("News One", guide.channelNameView.getText().toString());
        // News One lists five programmes, and the selection starts on the one airing now.
        assertEquals(5, guide.listView.getCount());
        assertTrue(selected(guide).nowPlaying);
        assertEquals("news.one 0", guide.titleView.getText().toString());
        assertEquals("About news.one", guide.descriptionView.getText().toString());
        // Two HH:mm times joined by " - ", the form formatDuration builds with the default
        // patterns.
        assertTrue(guide.durationView.getText().toString().matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));

        // Clicking row 4 shows that programme's details without changing the channel.
        guide.listView.performItemClick(null, 4, 4);
        assertEquals("news.one 2", guide.titleView.getText().toString());

        // Playing another channel must update the open guide: name, list and selection.
        activity.playChannel(3);
        assertEquals("Kids Zone", guide.channelNameView.getText().toString());
        assertEquals("kids.zone 0", selected(guide).getProgram().getTitle());

        activity.playChannel(4);
        assertEquals("movies.classic 1", selected(guide).getProgram().getTitle());
        // On channel 4 the selection lands on a programme that is not airing now.
        assertFalse(selected(guide).nowPlaying);

        activity.playChannel(2);
        // For channel 2 the list is hidden and the details are empty.
        assertEquals(View.INVISIBLE, guide.listView.getVisibility());
        assertEquals("", guide.titleView.getText().toString());
    }

    @Test
    public void touchColoursAndALongLeftPressReachTheChannelList() throws Exception {
        Players.loadGuide(Players.guide());
        PlayerActivity activity = Players.start();
        ProgramsDialogFragment guide = openGuide(activity);
        ProgramListAdapter adapter = (ProgramListAdapter) guide.listView.getAdapter();
        int touch = activity.getResources().getColorStateList(R.color.test_touch).getDefaultColor();
        // Calls onTouchModeChanged directly to switch the highlight state without real input.
        guide.listView.onTouchModeChanged(true);
        TextView title = (TextView) adapter.getView(0, null, guide.listView).findViewById(R.id.program_title);
        // In touch mode a freshly built row's title takes the test_touch colour.
        assertEquals(touch, title.getCurrentTextColor());
        guide.listView.onTouchModeChanged(false);
        title = (TextView) adapter.getView(0, null, guide.listView).findViewById(R.id.program_title);
        assertNotEquals(touch, title.getCurrentTextColor());

        // Repeat count 1 and FLAG_LONG_PRESS make isLongPress true; the press must be consumed and
        // move focus to the channel list.
        assertTrue(guide.listView.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT,
                new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS)));
        assertTrue(activity.channelList.hasFocus());
    }

    @Test
    public void aTimeShiftOfOneHourMovesTheCurrentProgramme() throws Exception {
        Players.loadGuide(Players.guide());
        // A stored shift of 2 steps; EpgSeekBarPreference.toMinutes(2) is 60 minutes, the one hour
        // this test expects.
        Players.prefs().edit().putInt("epg_time_shift", 2).commit();
        PlayerActivity activity = Players.start();
        // With the shift, the programme titled news.one -1 becomes current, both in the overlay
        // and in the guide.
        assertEquals("news.one -1", activity.overlayProgram.getText().toString());
        ProgramsDialogFragment guide = openGuide(activity);
        assertEquals("news.one -1", selected(guide).getProgram().getTitle());
        assertTrue(selected(guide).nowPlaying);
        // getStart includes the shift, so the shown start equals Players.HOUR.
        assertEquals(Players.HOUR, selected(guide).getProgram().getStart().getMillis());
    }
}
