// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource: buffers by render type; the buffer source
// keeps what is drawn into each batch and, on endBatch, moves it to a list of drawn shapes the host can print.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Batch> batches = new LinkedHashMap<>();
        /** Every shape flushed so far, as "type: description", in drawing order. */
        public final List<String> drawn = new ArrayList<>();

        @Override public Batch getBuffer(RenderType type) { return batches.computeIfAbsent(type, Batch::new); }

        public void endBatch() { for (RenderType type : List.copyOf(batches.keySet())) endBatch(type); }

        public void endBatch(RenderType type) {
            Batch batch = batches.remove(type);
            if (batch != null) for (String shape : batch.shapes) drawn.add(type + ": " + shape);
        }
    }

    final class Batch implements VertexConsumer {
        private final RenderType type;
        private final List<String> shapes = new ArrayList<>();

        Batch(RenderType type) { this.type = type; }

        public RenderType type() { return type; }
        public void add(String shape) { shapes.add(shape); }
    }
}
