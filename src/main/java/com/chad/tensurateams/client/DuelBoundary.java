/*
 * Draws the active duel's bounds as a wireframe box in the world after particles render, reading
 * the bounds from the client's latest TeamSnapshot. Nothing is drawn unless there is a player and
 * the duel is active in that player's current dimension.
 */
package com.chad.tensurateams.client;

import com.chad.tensurateams.combat.DuelStatus;
import com.chad.tensurateams.model.TeamSnapshot;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

public final class DuelBoundary {
	private DuelBoundary() {
	}

	public static void render(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES)
			return;
		Minecraft minecraft = Minecraft.getInstance();
		TeamSnapshot snapshot = TeamsClient.state;
		if (minecraft.player == null || snapshot == null || snapshot.duel() == null || !snapshot.duel().state().equals("active")
				|| !snapshot.duel().dimension().equals(minecraft.player.level().dimension().location().toString()))
			return;
		DuelStatus duel = snapshot.duel();
		Vec3 camera = event.getCamera().getPosition();
		PoseStack pose = event.getPoseStack();
		pose.pushPose();
		// Subtracting the camera position makes the world-space bounds camera-relative, and the
		// push/pop pair keeps this offset from affecting later rendering.
		pose.translate(-camera.x, -camera.y, -camera.z);
		MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
		VertexConsumer lines = buffers.getBuffer(RenderType.lines());
		// The vertical extent follows the player, from 0.75 below to 3 above, so the box moves up
		// and down with them.
		double y = minecraft.player.getY();
		LevelRenderer.renderLineBox(pose, lines, duel.minX(), y - 0.75, duel.minZ(), duel.maxX(), y + 3, duel.maxZ(), 0.25f,
				0.82f, 1f, 0.75f);
		// Ending the batch here draws the queued lines while the translated pose is still in
		// effect.
		buffers.endBatch(RenderType.lines());
		pose.popPose();
	}
}
