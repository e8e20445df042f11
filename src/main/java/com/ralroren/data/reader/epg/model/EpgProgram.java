/*
 * Holds one parsed guide programme and turns its stored times into shown times. The parser fills
 * the program of a Builder through the static setters, then copies it into a fresh instance with
 * copy. startTime and endTime stay as the guide gave them. getStartMillis, getStart and getEnd add
 * the static timeShiftMillis, which every instance shares, so changing it once moves every
 * programme's shown times together.
 */
package com.ralroren.data.reader.epg.model;

import org.joda.time.DateTime;

/**
 * A programme of an XMLTV guide. startTime and endTime hold the guide's own times; getStartMillis,
 * getStart and getEnd add the EPG time shift that the settings give.
 */
public final class EpgProgram {
    /**
     * Shared by all programmes; set to 3600000, a startTime of 0 reads back from getStartMillis as
     * 3600000 while getStartTime still returns 0.
     */
    public static long timeShiftMillis = 0L;
    public long startTime;
    public long endTime;
    public String description;
    public String iconUrl;
    public String startFormat = "HH:mm";
    public String endFormat = "HH:mm";
    private String channelId;
    private String title;

    public static final class Builder {
        public final EpgProgram program = new EpgProgram();
    }

    public static void setChannelId(EpgProgram program, String channelId) {
        program.channelId = channelId;
    }

    public static void setTitle(EpgProgram program, String title) {
        program.title = title;
    }

    public static void setDescription(EpgProgram program, String description) {
        program.description = description;
    }

    public static void setStartTime(EpgProgram program, long startTime) {
        program.startTime = startTime;
    }

    public static void setEndTime(EpgProgram program, long endTime) {
        program.endTime = endTime;
    }

    public static void setIconUrl(EpgProgram program, String iconUrl) {
        program.iconUrl = iconUrl;
    }

    /**
     * Copies the six parsed fields; startFormat and endFormat are not copied, so the target keeps
     * its own patterns, which start as HH:mm.
     */
    public static void copy(EpgProgram target, EpgProgram source) {
        target.channelId = source.channelId;
        target.title = source.title;
        target.description = source.description;
        target.startTime = source.startTime;
        target.endTime = source.endTime;
        target.iconUrl = source.iconUrl;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final long getEndTime() {
        return endTime;
    }

    public final String getChannelId() {
        return channelId;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * The same for every airing of one title on one channel.
     */
    public final int getId() {
        // A null channelId or title joins as the text null, so a programme without a title still
        // yields an id.
        return (channelId + "\n" + title).hashCode();
    }

    public final long getStartMillis() {
        return startTime + timeShiftMillis;
    }

    public final DateTime getStart() {
        return new DateTime(getStartMillis());
    }

    public final DateTime getEnd() {
        return new DateTime(endTime + timeShiftMillis);
    }
}
