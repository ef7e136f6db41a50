// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer: only the line box the project draws.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;

import org.joml.Vector3f;

public class LevelRenderer {
    /** Puts the box into the batch: its corners as given, where they land after the pose, and its colour. */
    public static void renderLineBox(PoseStack pose, VertexConsumer consumer, double minX, double minY, double minZ,
                                     double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha) {
        if (!(consumer instanceof MultiBufferSource.Batch batch)) return;
        Vector3f from = pose.last().transform((float) minX, (float) minY, (float) minZ);
        Vector3f to = pose.last().transform((float) maxX, (float) maxY, (float) maxZ);
        batch.add(String.format(Locale.ROOT, "box (%.2f, %.2f, %.2f) to (%.2f, %.2f, %.2f), seen at (%.2f, %.2f, %.2f) to (%.2f, %.2f, %.2f), rgba %.2f %.2f %.2f %.2f",
                minX, minY, minZ, maxX, maxY, maxZ, from.x, from.y, from.z, to.x, to.y, to.z, red, green, blue, alpha));
    }
}
