/*
 * Parses XMLTV documents with Android's pull parser into channel and programme objects, keeping
 * them in static state shared by every parse. parse checks for a tv root element, then walks the
 * document, passing each channel and programme element to its own method, which reads attributes,
 * loops to the matching end tag and builds its object, with parseIcon handling nested icon
 * elements. Channels and programmes are appended to the static sharedData lists, and programmes
 * are also grouped by channel id in the static programmesByChannel map, so successive calls
 * accumulate rather than replace. EpgGuide wraps given lists together with that static map and
 * answers display-name and current-programme lookups.
 */
package com.ralroren.data.reader.epg;

import android.text.TextUtils;
import android.util.Xml;

import com.ralroren.data.reader.epg.model.EpgChannel;
import com.ralroren.data.reader.epg.model.EpgProgram;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlTvParser
{
    /**
     * Reads XMLTV times as fourteen digits of year through second, a space and a numeric zone
     * offset such as +0100.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
    /**
     * Groups every parsed programme by channel id; every EpgGuide shares this one instance.
     */
    public static ConcurrentHashMap<String, List<EpgProgram>> programmesByChannel;
    /**
     * Accumulates channels and programmes from every parse call.
     */
    private static EpgData sharedData = new EpgData(new ArrayList<EpgChannel>(), new ArrayList<EpgProgram>());

    static {
        programmesByChannel = new ConcurrentHashMap<>();
    }

    /**
     * Throws XmlTvParseException for a non-tv root and lets IllegalArgumentException escape when a
     * channel, programme or icon lacks required data; the listener may be null.
     */
    public static EpgData parse(InputStream epgStream, ProgressListener listener)
            throws XmlTvParseException {
        XmlPullParser parser = Xml.newPullParser();
        return parseDocument(epgStream, parser, listener);
    }

    /**
     * Wraps the accumulated shared lists themselves, so later parses show up in the returned
     * guide.
     */
    public static EpgGuide currentGuide() {
        return new EpgGuide(sharedData.channels, sharedData.programmes);
    }

    /**
     * Only the lists come from data; the per-channel grouping is always the static map.
     */
    public static EpgGuide buildGuide(EpgData data)
    {
        return new EpgGuide(data.channels, data.programmes);
    }
    public static final class EpgData
    {
        List<EpgChannel> channels;
        List<EpgProgram> programmes;

        public EpgData(List<EpgChannel> channels, List<EpgProgram> programmes)
        {
            this.channels = channels;
            this.programmes = programmes;
        }
    }

    private static EpgData parseDocument(InputStream epgStream, XmlPullParser parser, ProgressListener listener)
            throws XmlTvParseException
    {
        try
        {
            parser.setInput(epgStream, null);

            // The first event after the document start must be a tv start tag.
            if (parser.next() != XmlPullParser.START_TAG
                    || !"tv".equals(parser.getName()))
            {
                throw new XmlTvParseException(
                        "Input stream does not contain an XMLTV description");
            }

            if(sharedData == null)
                sharedData = new EpgData(new ArrayList<EpgChannel>(), new ArrayList<EpgProgram>());
            List<EpgChannel> channels = sharedData.channels;
            List<EpgProgram> programmes = sharedData.programmes;
            // When parseChannel or parseProgramme returns, the parser sits on that element's end
            // tag, so neither check below matches again until the next start tag.
            while (parser.next() != XmlPullParser.END_DOCUMENT)
            {
                if (parser.getEventType() == XmlPullParser.START_TAG
                        && "channel".equalsIgnoreCase(parser.getName()))
                {
                    // Called before the channel is parsed, so a channel later rejected for missing
                    // data still counts toward progress.
                    if(listener != null)
                        listener.onItemParsed();
                    // channel
                    final EpgChannel channel = parseChannel(parser);
                    channels.add(channel);
                }

                if (parser.getEventType() == XmlPullParser.START_TAG
                        && "programme".equalsIgnoreCase(parser.getName()))
                {
                    // programme
                    final EpgProgram programme = parseProgramme(parser);
                    programmes.add(programme);

                    if (programmesByChannel == null)
                    {
                        programmesByChannel =  new ConcurrentHashMap<>(10000);
                    }
                    else
                    {
                        // Each per-channel list keeps document order, which getCurrentProgramme
                        // relies on when returning the first match.
                        List<EpgProgram> programs = programmesByChannel.get(programme.getChannelId());
                        if(programs != null)
                            programs.add(programme);
                        else
                        {
                            programmesByChannel.put(programme.getChannelId(), new ArrayList<EpgProgram>());
                            programs = programmesByChannel.get(programme.getChannelId());
                            programs.add(programme);
                        }
                    }
                }
            }
            // The returned EpgData holds the static lists, not copies.
            return new EpgData(channels, programmes);

        }
        catch (XmlPullParserException | IOException | ParseException e)
        {
            // One bad element, read error or unparsable time discards the whole document's result,
            // though items added before it stay in the shared state.
            return null;
        }
    }

    private static EpgChannel parseChannel(XmlPullParser parser)
            throws IOException, XmlPullParserException
    {
        String displayName = null;
        String id = null;
        Icon icon = null;
        for (int i = 0; i < parser.getAttributeCount(); i++)
        {
            String attribute = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if ("id".equalsIgnoreCase(attribute))
            {
                id = value;
            }
        }
        // Takes the first display-name and first icon; later duplicates are ignored until the
        // channel end tag ends the loop.
        while (parser.next() != XmlPullParser.END_DOCUMENT)
        {
            if (parser.getEventType() == XmlPullParser.START_TAG)
            {
                if ("display-name".equalsIgnoreCase(parser.getName())
                        && displayName == null)
                {
                    // nextText leaves the parser on the display-name end tag, which the end-tag
                    // check below does not match.
                    displayName = parser.nextText();
                }
                else if ("icon".equalsIgnoreCase(parser.getName())
                        && icon == null)
                {
                    icon = parseIcon(parser);
                }
            }
            else if ("channel".equalsIgnoreCase(parser.getName())
                    && parser.getEventType() == XmlPullParser.END_TAG)
            {
                break;
            }
        }


        // Either an absent or empty id or display name rejects the channel.
        if (TextUtils.isEmpty(id)
                || TextUtils.isEmpty(displayName))
        {
            throw new IllegalArgumentException(
                    "id and display-name can not be null.");
        }
        EpgChannel.Builder builder = new EpgChannel.Builder();
        EpgChannel.setDisplayName(builder.channel, displayName);
        EpgChannel.applyDefaults(builder.channel);
        EpgChannel.setId(builder.channel, id);
        if(icon != null)
            EpgChannel.setIconUrl(builder.channel, icon.src);
        // The builder's channel is copied into a fresh object that is returned.
        EpgChannel channel = new EpgChannel();
        EpgChannel.copy(channel, builder.channel);
        return channel;
    }

    /**
     * Holds the src attribute of an icon element.
     */
    private static final class Icon
    {
        public final String src;

        private Icon(String src)
        {
            this.src = src;
        }
    }

    private static EpgProgram parseProgramme(XmlPullParser parser)
            throws IOException, ParseException, XmlPullParserException
    {
        String channel = null;
        Long start = null;
        Long end = null;
        Icon icon = null;
        String title = null;
        String desc = null;
        for (int i = 0; i < parser.getAttributeCount(); i++)
        {
            String attribute = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if ("channel".equalsIgnoreCase(attribute))
            {
                channel = value;
            }
            else if ("start".equalsIgnoreCase(attribute))
            {
                // Parsed to epoch milliseconds; a malformed value throws ParseException, which
                // parseDocument turns into a null result.
                start = DATE_FORMAT.parse(value).getTime();
            }
            else if ("stop".equalsIgnoreCase(attribute))
            {
                end = DATE_FORMAT.parse(value).getTime();
            }
        }
        while (parser.next() != XmlPullParser.END_DOCUMENT)
        {
            // For text events the name is null, so none of the string comparisons below match.
            String tag = parser.getName();
            if (parser.getEventType() == XmlPullParser.START_TAG)
            {
                // Unlike in parseChannel, a later title, desc or icon overwrites an earlier one.
                if ("title".equalsIgnoreCase(parser.getName()))
                {
                    title = parser.nextText();
                }
                else if ("desc".equalsIgnoreCase(tag))
                {
                    desc = parser.nextText();
                }
                else if ("icon".equalsIgnoreCase(tag))
                {
                    icon = parseIcon(parser);
                }
            }
            else if ("programme".equalsIgnoreCase(tag)
                    && parser.getEventType() == XmlPullParser.END_TAG)
            {
                break;
            }
        }
        // Title and description may stay null; only channel and both times are required.
        if (TextUtils.isEmpty(channel) ||
                start == null ||
                end == null)
        {
            throw new IllegalArgumentException(
                    "channel, start, and end can not be null.");
        }
        String iconSrc = null;
        if(icon != null)
            iconSrc = icon.src;
        EpgProgram.Builder builder = new EpgProgram.Builder();
        EpgProgram.setChannelId(builder.program, channel);
        EpgProgram.setTitle(builder.program, title);
        EpgProgram.setDescription(builder.program, desc);
        EpgProgram.setStartTime(builder.program, start);
        EpgProgram.setEndTime(builder.program, end);
        EpgProgram.setIconUrl(builder.program, iconSrc);
        // keep the end time after the start time
        if (builder.program.getStartTime() >= builder.program.getEndTime())
        {
            long startTime = builder.program.getStartTime();
            // Swapped times: start 5000 and end 3000 become start 3000 and end 5000.
            if (startTime > builder.program.getEndTime())
            {
                builder.program.startTime = builder.program.getEndTime();
                builder.program.endTime = startTime;
            }
            else if (startTime == builder.program.getEndTime())
            {
                // Equal times get a one-second span: start and end 7000 become 7000 and 8000.
                builder.program.endTime = 1000L + startTime;
            }
        }
        // The copy is taken after the fix, so the returned programme carries the fixed times.
        EpgProgram programme = new EpgProgram();
        EpgProgram.copy(programme, builder.program);
        return programme;
    }

    /**
     * Expects the parser on an icon start tag and leaves it on the matching end tag.
     */
    private static Icon parseIcon(XmlPullParser parser)
            throws IOException, XmlPullParserException
    {
        String src = null;
        for (int i = 0; i < parser.getAttributeCount(); i++)
        {
            String attribute = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if ("src".equalsIgnoreCase(attribute))
            {
                src = value;
            }
        }
        // Skips any children; for an empty element the pull parser still reports an icon end tag.
        while (parser.next() != XmlPullParser.END_DOCUMENT)
        {
            if ("icon".equalsIgnoreCase(parser.getName())
                    && parser.getEventType() == XmlPullParser.END_TAG)
            {
                break;
            }
        }
        // An icon without src aborts the enclosing channel or programme, not just the icon.
        if (TextUtils.isEmpty(src))
        {
            throw new IllegalArgumentException("Icon src cannot be null.");
        }
        return new Icon(src);
    }

    public static interface ProgressListener
    {
        /**
         * Called once per channel start tag; programme elements do not trigger it.
         */
        void onItemParsed();
    }

    public static class XmlTvParseException extends Exception
    {
        public XmlTvParseException(String detailMessage)
        {
            super(detailMessage);
        }
    }

    /**
     * Lookup view over parsed channels, with programmes fetched through the shared per-channel
     * map.
     */
    public static final class EpgGuide
    {
        public List<EpgChannel> channels;
        private List<EpgProgram> programmes;
        private ConcurrentHashMap<String, List<EpgProgram>> programmesByChannel;
        /**
         * Maps channel id to display name; with duplicate ids the later channel's name wins.
         */
        private ConcurrentHashMap<String, String> displayNames;

        /**
         * When the static map is null, channels and programmes stay null.
         */
        private EpgGuide(List<EpgChannel> channels, List<EpgProgram> programmes)
        {
            displayNames = new ConcurrentHashMap<>();
            if(XmlTvParser.programmesByChannel != null)
            {
                // Shares the static map instance, so programmes parsed after this guide was built
                // are visible here.
                this.programmesByChannel = XmlTvParser.programmesByChannel;
                this.channels = channels;
                this.programmes = programmes;
                for (EpgChannel channel : channels)
                    displayNames.put(channel.getId(), channel.getDisplayName());
            }
            else
            {
                this.programmesByChannel = new ConcurrentHashMap<String, List<EpgProgram>>();
            }
        }

        public final String getDisplayName(String id)
        {
            // Unknown ids give an empty string instead of null.
            String displayName = displayNames.get(id);
            return displayName == null ? "" : displayName;
        }

        public final EpgProgram getCurrentProgramme(String channelId)
        {
            // Returns the first programme in list order whose start is at or before now and whose
            // end is after now. At now 100, a programme running 50 to 100 is skipped while one
            // running 100 to 150 is returned; with no list or no match the result is null.
            long currentTime = System.currentTimeMillis();
            List<EpgProgram> programs = getProgrammes(channelId);
            if(programs != null)
            {
                for (EpgProgram program : programs)
                {
                    if (program.getStartTime() > currentTime)
                    {
                        continue;
                    }
                    if (program.getEndTime() <= currentTime)
                    {
                        continue;
                    }
                    return program;
                }
            }
            return null;
        }

        public final List<EpgProgram> getProgrammes(String channelId)
        {
            // Null for an unknown channel; a null channelId throws NullPointerException, as
            // ConcurrentHashMap rejects null keys.
            return programmesByChannel.get(channelId);
        }
    }
}
