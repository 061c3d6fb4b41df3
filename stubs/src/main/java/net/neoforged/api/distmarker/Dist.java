// Stand-in for NeoForge's Dist: plain, written from the mod's callers.
package net.neoforged.api.distmarker;

/**
 * NeoForge's Dist also has isClient() and isDedicatedServer(); this stub has only the constants.
 */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER;
}
