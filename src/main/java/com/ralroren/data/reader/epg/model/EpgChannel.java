package com.ralroren.data.reader.epg.model;

/**
 * A channel of an XMLTV guide. XmlTvParser fills a Builder's channel through the static setters
 * and copies it into a new instance.
 */
public final class EpgChannel {
    private String id;
    private String displayName;
    private String iconUrl;

    /**
     * The builder's channel is a mutable scratch instance that the static setters fill.
     */
    public static final class Builder {
        public final EpgChannel channel = new EpgChannel();
    }

    public static void setId(EpgChannel channel, String id) {
        channel.id = id;
    }

    public static void setDisplayName(EpgChannel channel, String displayName) {
        channel.displayName = displayName;
    }

    public static void setIconUrl(EpgChannel channel, String iconUrl) {
        channel.iconUrl = iconUrl;
    }

    /**
     * A channel without an icon gets an empty icon URL.
     */
    public static void applyDefaults(EpgChannel channel) {
        // Only a missing icon is replaced; an empty or set URL stays as it is.
        if (channel.iconUrl == null) {
            channel.iconUrl = "";
        }
    }

    /**
     * Copies every field, so a reused builder channel can be copied out before it is filled again.
     */
    public static void copy(EpgChannel target, EpgChannel source) {
        target.id = source.id;
        target.displayName = source.displayName;
        target.iconUrl = source.iconUrl;
    }

    public final String getId() {
        return id;
    }

    public final String getDisplayName() {
        return displayName;
    }
}
