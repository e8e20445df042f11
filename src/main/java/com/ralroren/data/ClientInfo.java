package com.ralroren.data;

/**
 * The client identity sent to the provider's servers.
 */
public final class ClientInfo {
    private final String[] userAgents;

    public ClientInfo(String[] userAgents) {
        this.userAgents = userAgents;
    }

    /**
     * Hands out the stored array itself, so writes to it are shared with this object.
     */
    public final String[] userAgents() {
        return userAgents;
    }
}
