package com.ralroren.data;

/**
 * One channel of the provider settings: display name, tvg id (may be empty) and stream URL.
 */
public final class Channel {
    private final String name;
    private final String id;
    private final String url;

    /**
     * Stores the arguments unchecked. With no equals of its own, list lookups such as indexOf and
     * contains match only the same instance.
     */
    public Channel(String name, String id, String url) {
        this.name = name;
        this.id = id;
        this.url = url;
    }

    public final String getName() {
        return name;
    }

    public final String getId() {
        return id;
    }

    public final String getUrl() {
        return url;
    }
}
