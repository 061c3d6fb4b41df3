// Stand-in for Minecraft 1.21.1's DamageSource: plain, written from the mod's callers.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * One hit's damage: its type, the entity that dealt it directly (a projectile, say), the entity
 * behind it (the shooter), and the place it came from if there is no entity.
 */
public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final Vec3 position;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.position = position;
    }

    public String getMsgId() {
        return type.value().msgId();
    }

    /** The entity behind the damage (the shooter, the attacker), or null. */
    public Entity getEntity() {
        return causingEntity;
    }

    /** The entity that dealt the damage directly (the projectile, the attacker), or null. */
    public Entity getDirectEntity() {
        return directEntity;
    }

    /** Where the damage came from: the given place, else the direct entity's position, else null. */
    public Vec3 getSourcePosition() {
        if (position != null) return position;
        return directEntity != null ? directEntity.position() : null;
    }

    public boolean is(TagKey<DamageType> tag) {
        return type.unwrapKey().map(key -> DamageTypes.isInTag(key, tag)).orElse(false);
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}
