// Stand-in for Minecraft's MultiBufferSource: plain, written from the mod's callers.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out one vertex buffer per render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /**
     * The stand-in's buffers: they draw nothing but count, per render type, the vertices written
     * and how many of them had a non-finite position or colour.
     */
    final class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Counter> counters = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            // Hands out a counter that draws nothing, unlike Minecraft, whose buffer source fills
            // real buffers and draws them when a batch ends.
            return counters.computeIfAbsent(renderType, type -> new Counter());
        }

        /** Vertices per render type, in the order the types were first asked for. */
        public Map<RenderType, Integer> vertexCounts() {
            Map<RenderType, Integer> counts = new LinkedHashMap<>();
            counters.forEach((type, counter) -> counts.put(type, counter.vertices));
            return counts;
        }

        public int invalidVertices(RenderType renderType) {
            Counter counter = counters.get(renderType);
            return counter == null ? 0 : counter.invalid;
        }

        private static final class Counter implements VertexConsumer {
            private int vertices;
            private int invalid;
            private boolean lastInvalid;

            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                vertices++;
                lastInvalid = !Float.isFinite(x) || !Float.isFinite(y) || !Float.isFinite(z);
                if (lastInvalid) {
                    invalid++;
                }
                return this;
            }

            @Override
            public VertexConsumer setColor(float red, float green, float blue, float alpha) {
                boolean bad = !Float.isFinite(red) || !Float.isFinite(green) || !Float.isFinite(blue) || !Float.isFinite(alpha);
                if (bad && !lastInvalid) {
                    lastInvalid = true;
                    invalid++;
                }
                return this;
            }
        }
    }
}
