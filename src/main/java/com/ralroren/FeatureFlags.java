/*
 * Holds one global flag, enabled, fixed at false.
 */
package com.ralroren;

public final class FeatureFlags {
    public static final Boolean enabled = false;
}
