// Stand-in for Minecraft 1.21.1's DamageType: plain, written from the mod's callers.
package net.minecraft.world.damagesource;

/** A kind of damage, as a damage_type data file describes it. */
public record DamageType(String msgId) {
}
