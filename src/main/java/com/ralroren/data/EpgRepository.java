package com.ralroren.data;

import com.ralroren.data.reader.epg.XmlTvParser;
import com.ralroren.data.reader.epg.model.EpgChannel;
import com.ralroren.data.reader.epg.model.EpgProgram;

import java.util.List;

/**
 * Serves the last loaded XMLTV guide. Programme times are read through the EPG time shift
 * (EpgProgram.timeShiftMillis), so the current programme follows it.
 */
public final class EpgRepository {
    private static final EpgRepository INSTANCE = new EpgRepository();
    /**
     * Static, so every caller shares one guide. It stays null until first read or set.
     */
    private static XmlTvParser.EpgGuide guide;

    public static EpgRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Never null: before any load it is the parser's (empty) shared guide.
     */
    public static XmlTvParser.EpgGuide getGuide() {
        // The parser is asked only while nothing non-null is held. After setGuide with a guide,
        // the parser's guide is no longer read.
        if (guide == null) {
            guide = XmlTvParser.currentGuide();
        }
        return guide;
    }

    public static void setGuide(XmlTvParser.EpgGuide loaded) {
        guide = loaded;
    }

    /**
     * The id of the guide channel whose display name matches, ignoring case; null when none does.
     */
    public final String findTvgId(String name) {
        // A null name or channel list gives null, and only the first channel with a matching name
        // counts.
        if (getGuide().channels != null && name != null) {
            for (EpgChannel channel : getGuide().channels) {
                if (name.equalsIgnoreCase(channel.getDisplayName())) {
                    return channel.getId();
                }
            }
        }
        return null;
    }

    public final List<EpgProgram> getPrograms(String id) {
        return id == null ? null : getGuide().getProgrammes(id);
    }

    public final EpgProgram getCurrentProgram(String id) {
        List<EpgProgram> programs = getPrograms(id);
        long now = System.currentTimeMillis();
        if (programs != null) {
            for (EpgProgram program : programs) {
                // Start is inclusive and end exclusive, both shifted. At a shared boundary the
                // later programme wins, and the first match in list order is returned.
                if (program.getStartMillis() <= now && now < program.getEnd().getMillis()) {
                    return program;
                }
            }
        }
        return null;
    }
}
