// Stand-in for Minecraft 1.21.1's SoundEvents: the vanilla sounds the mod names, registered under their vanilla ids.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds only the sounds the mod names, each registered in the sound event registry when this class
 * first loads. Minecraft's SoundEvents registers every vanilla sound, so any other vanilla id is
 * missing from that registry here.
 */
public final class SoundEvents {
    public static final SoundEvent ANVIL_LAND = holder("block.anvil.land").value();
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_NETHERITE = holder("item.armor.equip_netherite");
    public static final SoundEvent ARROW_SHOOT = holder("entity.arrow.shoot").value();
    public static final SoundEvent BEACON_ACTIVATE = holder("block.beacon.activate").value();
    public static final SoundEvent BEACON_AMBIENT = holder("block.beacon.ambient").value();
    public static final SoundEvent BEACON_POWER_SELECT = holder("block.beacon.power_select").value();
    public static final SoundEvent CONDUIT_ACTIVATE = holder("block.conduit.activate").value();
    public static final SoundEvent CREEPER_PRIMED = holder("entity.creeper.primed").value();
    public static final Holder.Reference<SoundEvent> CROSSBOW_LOADING_END = holder("item.crossbow.loading_end");
    public static final SoundEvent CROSSBOW_SHOOT = holder("item.crossbow.shoot").value();
    public static final SoundEvent ELYTRA_FLYING = holder("item.elytra.flying").value();
    public static final SoundEvent ENDERMAN_TELEPORT = holder("entity.enderman.teleport").value();
    public static final SoundEvent FIRECHARGE_USE = holder("item.firecharge.use").value();
    public static final SoundEvent FIREWORK_ROCKET_BLAST = holder("entity.firework_rocket.blast").value();
    public static final SoundEvent FIREWORK_ROCKET_LARGE_BLAST_FAR = holder("entity.firework_rocket.large_blast_far").value();
    public static final SoundEvent FIREWORK_ROCKET_LAUNCH = holder("entity.firework_rocket.launch").value();
    public static final SoundEvent FLINTANDSTEEL_USE = holder("item.flintandsteel.use").value();
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = holder("entity.generic.explode");
    public static final SoundEvent GLASS_BREAK = holder("block.glass.break").value();
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = holder("entity.lightning_bolt.thunder").value();
    public static final Holder.Reference<SoundEvent> MUSIC_CREATIVE = holder("music.creative");
    public static final Holder.Reference<SoundEvent> MUSIC_GAME = holder("music.game");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BIT = holder("block.note_block.bit");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_PLING = holder("block.note_block.pling");
    public static final SoundEvent PISTON_EXTEND = holder("block.piston.extend").value();
    public static final SoundEvent PORTAL_AMBIENT = holder("block.portal.ambient").value();
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = holder("block.respawn_anchor.charge").value();
    public static final SoundEvent RESPAWN_ANCHOR_SET_SPAWN = holder("block.respawn_anchor.set_spawn").value();
    public static final SoundEvent SHIELD_BLOCK = holder("item.shield.block").value();
    public static final SoundEvent SHULKER_SHOOT = holder("entity.shulker.shoot").value();
    public static final Holder.Reference<SoundEvent> TRIDENT_THUNDER = holder("item.trident.thunder");
    public static final SoundEvent WARDEN_HEARTBEAT = holder("entity.warden.heartbeat").value();
    public static final SoundEvent WARDEN_SONIC_BOOM = holder("entity.warden.sonic_boom").value();
    public static final SoundEvent WOLF_AMBIENT = holder("entity.wolf.ambient").value();
    public static final SoundEvent WOLF_GROWL = holder("entity.wolf.growl").value();

    private SoundEvents() {
    }

    private static Holder.Reference<SoundEvent> holder(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return BuiltInRegistries.SOUND_EVENT.register(id, SoundEvent.createVariableRangeEvent(id));
    }

    public static void bootstrap() {
    }
}
