// Stand-in for Minecraft's LevelRenderer: plain, written from the mod's callers; the entity pass of a frame.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the world's entities from the local player's eyes: each entity's registered renderer is
 * asked whether it should render (render distance, view frustum), then renders with a pose stack
 * moved to the entity and buffers that count vertices per render type. The local player is drawn
 * as seen in third person.
 */
public class LevelRenderer {
    private static final float FAR = 256.0F;
    private final Minecraft minecraft;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public List<String> renderEntities(float partialTick) {
        List<String> lines = new ArrayList<>();
        if (minecraft.level == null || minecraft.player == null) {
            lines.add("no world");
            return lines;
        }
        Vec3 camera = minecraft.player.getEyePosition(partialTick);
        Frustum frustum = new Frustum(camera, minecraft.player.getViewYRot(partialTick),
                minecraft.player.getViewXRot(partialTick), FAR);
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            lines.add("#" + entity.getId() + " " + name(entity) + ": " + render(entity, camera, frustum, partialTick));
        }
        return lines;
    }

    private String render(Entity entity, Vec3 camera, Frustum frustum, float partialTick) {
        EntityRenderer<Entity> renderer = EntityRenderers.getRenderer(entity.getType());
        if (renderer == null) {
            return "no renderer";
        }
        boolean localPlayer = entity == minecraft.player;
        try {
            // The local player is always drawn in this stub. Minecraft skips the camera's own
            // player in first person.
            if (!localPlayer && !renderer.shouldRender(entity, frustum, camera.x, camera.y, camera.z)) {
                return "not drawn (" + renderer.getClass().getSimpleName() + ": outside the view or too far)";
            }
            MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
            PoseStack poseStack = new PoseStack();
            Vec3 position = entity.getPosition(partialTick).subtract(camera);
            poseStack.pushPose();
            poseStack.translate(position.x, position.y, position.z);
            float yaw = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
            // The packed light passed here is always full brightness, whereas Minecraft works it
            // out from the block and sky light at the entity's position.
            renderer.render(entity, yaw, partialTick, poseStack, buffers, 0xF000F0);
            poseStack.popPose();
            String balance = poseStack.clear() ? "" : " (pose stack left unbalanced)";
            List<String> counts = new ArrayList<>();
            for (Map.Entry<RenderType, Integer> count : buffers.vertexCounts().entrySet()) {
                int bad = buffers.invalidVertices(count.getKey());
                counts.add(count.getKey() + " " + count.getValue() + " vertices" + (bad > 0 ? " (" + bad + " not finite)" : ""));
            }
            String summary = renderer.getClass().getSimpleName() + (localPlayer ? " (the local player, third person)" : "")
                    + ": " + (counts.isEmpty() ? "no vertices" : String.join(", ", counts)) + balance;
            String extra = renderer.takeRenderNotes();
            if (extra != null) {
                for (String line : extra.split("\n")) {
                    summary += "\n    " + line;
                }
            }
            return summary;
        } catch (RuntimeException e) {
            return "render failed: " + e;
        }
    }

    private static String name(Entity entity) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        Vec3 at = entity.position();
        return (id != null ? id.toString() : entity.getType().toString())
                + String.format(Locale.ROOT, " at %.2f %.2f %.2f", at.x, at.y, at.z);
    }
}
