// Stand-in for Minecraft 1.21.1's BlockParticleOption: plain, written from the mod's callers.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A particle showing a block (the block's id travels to the client). */
public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    public static MapCodec<BlockParticleOption> codec(ParticleType<BlockParticleOption> type) {
        // Both codecs carry only the block's id, so decoding always gives the block's default
        // state; Minecraft's codecs carry the whole block state, properties included.
        return MapCodec.of(
                json -> new BlockParticleOption(type, Blocks.byId(json.get("block_state").getAsString()).defaultBlockState()),
                (options, json) -> json.addProperty("block_state", options.state.getBlock().getId()));
    }

    public static StreamCodec<RegistryFriendlyByteBuf, BlockParticleOption> streamCodec(
            ParticleType<BlockParticleOption> type) {
        return StreamCodec.of(
                (buffer, options) -> buffer.writeUtf(options.state.getBlock().getId()),
                buffer -> new BlockParticleOption(type, Blocks.byId(buffer.readUtf()).defaultBlockState()));
    }

    @Override
    public ParticleType<BlockParticleOption> getType() {
        return type;
    }
}
