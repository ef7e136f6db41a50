/*
 * Draws the team pings from the latest frame in TeamsMapClient in two places: as floating labels
 * in the world after entities render, and as a short distance strip along the top of the HUD. Both
 * paths read the same frame. They skip pings whose expiresAt is already past the current
 * wall-clock time, and pings whose dimension string differs from the player's current level. They
 * share no other state.
 */
package com.chad.tensurateams.map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

public final class MapPingRenderer {
    private MapPingRenderer() {}

    public static void renderWorld(RenderLevelStageEvent event) {
        // The event fires once for each render stage, so drawing only at this stage keeps each
        // label from being drawn several times a frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null || minecraft.options.hideGui) return;
        Camera camera = event.getCamera();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        PoseStack pose = event.getPoseStack();
        boolean drawn = false;
        for (MapProtocol.Ping ping : TeamsMapClient.frame.pings()) {
            if (ping.expiresAt() < System.currentTimeMillis() || !ping.dimension().equals(minecraft.level.dimension().location().toString())) continue;
            // Adding .5 centres the label on the block and 1.5 lifts it above the block;
            // subtracting the camera position makes the offset camera-relative for the pose stack.
            Vec3 offset = new Vec3(ping.x() + .5, ping.y() + 1.5, ping.z() + .5).subtract(camera.getPosition());
            // The distance is taken before clamping, so a ping 96 blocks away is drawn at 48
            // blocks (scale 0.5) but still labelled 96m.
            double distance = offset.length();
            // Far pings are pulled in to a fixed radius so the label stays visible
            if (distance > 48) offset = offset.scale(48 / distance);
            pose.pushPose();
            pose.translate(offset.x, offset.y, offset.z);
            // Applying the camera rotation turns the text to face the viewer; the negative X/Y
            // scale then flips glyphs upright at 0.025 blocks per pixel.
            pose.mulPose(camera.rotation());
            pose.scale(-0.025F, -0.025F, 0.025F);
            Component label = Component.literal("◇ " + ping.name() + " · " + Math.round(distance) + "m");
            // Half the text width is shifted left to centre the label; SEE_THROUGH lets it show
            // through terrain over a translucent background.
            minecraft.font.drawInBatch(label, -minecraft.font.width(label) / 2f, 0f, 0xFFFFD277, false, pose.last().pose(), buffers,
                    Font.DisplayMode.SEE_THROUGH, 0x80203040, 0x00F000F0);
            pose.popPose();
            drawn = true;
        }
        // Text is only queued into the shared buffer source, so the batch is flushed here; without
        // this the labels would not show this frame.
        if (drawn) buffers.endBatch();
    }

    public static void renderCompass(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        // Also hidden while any screen is open, unlike the world labels.
        if (minecraft.player == null || minecraft.level == null || minecraft.options.hideGui || minecraft.screen != null) return;
        int width = minecraft.getWindow().getGuiScaledWidth();
        int shown = 0;
        for (MapProtocol.Ping ping : TeamsMapClient.frame.pings()) {
            // Using continue instead of break keeps the four-row cap at the cost of scanning the
            // remaining pings.
            if (shown >= 4 || ping.expiresAt() < System.currentTimeMillis() || !ping.dimension().equals(minecraft.level.dimension().location().toString())) continue;
            double dx = ping.x() + .5 - minecraft.player.getX(), dz = ping.z() + .5 - minecraft.player.getZ();
            double distance = Math.sqrt(dx * dx + dz * dz);
            // atan2 gives the world angle from +X; subtracting 90 converts it to yaw, where 0
            // faces +Z. For example, a ping due +Z (dx 0, dz 10) with the player at yaw 0 gives
            // 90-90-0 = 0, the screen centre.
            float angle = Mth.wrapDegrees((float) Math.toDegrees(Math.atan2(dz, dx)) - 90 - minecraft.player.getYRot());
            // ±90° or more pins to the edge with an 18px margin; with width 400 and angle 45, x =
            // 200 + 0.5·182 = 291.
            int x = (int) (width / 2f + Math.clamp(angle / 90f, -1f, 1f) * (width / 2f - 18));
            int y = 32 + shown * 13;
            // Past ±85° the ping is at or behind the player's side, so an arrow replaces the
            // diamond.
            String marker = angle < -85 ? "‹ " : angle > 85 ? "› " : "◇ ";
            String text = marker + Math.round(distance) + "m";
            int textWidth = minecraft.font.width(text);
            // The text is centred on x, then kept at least 5px inside both screen edges.
            x = Math.clamp(x - textWidth / 2, 5, width - textWidth - 5);
            graphics.fill(x - 3, y - 2, x + textWidth + 3, y + 10, 0xA006111F);
            graphics.drawString(minecraft.font, text, x, y, 0xFFFFD277, false);
            shown++;
        }
    }
}
