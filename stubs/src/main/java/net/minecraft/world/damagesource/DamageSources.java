// Stand-in for Minecraft 1.21.1's DamageSources: plain, written from the mod's callers.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Makes the damage sources of a level, each of a registered damage type. */
public class DamageSources {
    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(DamageTypes.holder(key), null, null, null);
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity entity) {
        return new DamageSource(DamageTypes.holder(key), entity, entity, null);
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity directEntity, Entity causingEntity) {
        return new DamageSource(DamageTypes.holder(key), directEntity, causingEntity, null);
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC);
    }

    public DamageSource onFire() {
        return source(DamageTypes.ON_FIRE);
    }

    public DamageSource fall() {
        return source(DamageTypes.FALL);
    }

    public DamageSource magic() {
        return source(DamageTypes.MAGIC);
    }

    public DamageSource mobAttack(LivingEntity attacker) {
        return source(DamageTypes.MOB_ATTACK, attacker);
    }

    public DamageSource playerAttack(Player attacker) {
        return source(DamageTypes.PLAYER_ATTACK, attacker);
    }

    public DamageSource thrown(Entity projectile, Entity thrower) {
        return source(DamageTypes.THROWN, projectile, thrower);
    }

    /** An explosion; one a player caused is a player explosion. */
    public DamageSource explosion(Entity directEntity, Entity causingEntity) {
        // Only a player cause gives player_explosion here. Minecraft picks it whenever both
        // entities are non-null, so a creeper's blast counts too.
        return source(causingEntity instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION,
                directEntity, causingEntity);
    }
}
