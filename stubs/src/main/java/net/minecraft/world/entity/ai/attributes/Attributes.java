// Stand-in for Minecraft 1.21.1's Attributes: plain, written from the mod's callers.
package net.minecraft.world.entity.ai.attributes;

/** The attributes the mod and the entities read. */
public final class Attributes {
    public static final Attribute ARMOR = create("armor", 0.0, 0.0, 30.0);
    public static final Attribute ATTACK_DAMAGE = create("attack_damage", 2.0, 0.0, 2048.0);
    public static final Attribute FALL_DAMAGE_MULTIPLIER = create("fall_damage_multiplier", 1.0, 0.0, 100.0);
    public static final Attribute FLYING_SPEED = create("flying_speed", 0.4, 0.0, 1024.0);
    public static final Attribute FOLLOW_RANGE = create("follow_range", 32.0, 0.0, 2048.0);
    public static final Attribute GRAVITY = create("gravity", 0.08, -1.0, 1.0);
    public static final Attribute JUMP_STRENGTH = create("jump_strength", 0.42, 0.0, 32.0);
    public static final Attribute KNOCKBACK_RESISTANCE = create("knockback_resistance", 0.0, 0.0, 1.0);
    public static final Attribute MAX_HEALTH = create("max_health", 20.0, 1.0, 1024.0);
    public static final Attribute MOVEMENT_SPEED = create("movement_speed", 0.7, 0.0, 1024.0);
    public static final Attribute SAFE_FALL_DISTANCE = create("safe_fall_distance", 3.0, -1024.0, 1024.0);
    public static final Attribute SCALE = create("scale", 1.0, 0.0625, 16.0);
    public static final Attribute STEP_HEIGHT = create("step_height", 0.6, 0.0, 10.0);

    /**
     * Minecraft registers each attribute and keeps a registry holder in these fields, whereas this
     * stub builds plain objects.
     */
    private static Attribute create(String name, double defaultValue, double min, double max) {
        return new Attribute("attribute.name.generic." + name, defaultValue, min, max);
    }

    private Attributes() {
    }
}
