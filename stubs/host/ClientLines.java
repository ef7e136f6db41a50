// Part of the example host: the client lines (keys, screen, clicks, typing, HUD, companion requests), in the form of
// shared/host.md.
package host;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

final class ClientLines {
    private ClientLines() {}

    static void register() {
        Host.LINES.put("hud", (host, words) -> hud(client(host)));
    }

    static Minecraft client(Host host) {
        if (host.client == null || host.client.player == null) throw new IllegalStateException("no player on this machine's client");
        return host.client;
    }

    /** One frame with no screen: the world stages from the player's eyes, then the in-game HUD; prints what they drew. */
    static void hud(Minecraft client) {
        Camera camera = new Camera();
        camera.setPosition(new Vec3(client.player.getX(), client.player.getY() + 1.62, client.player.getZ()));
        camera.setRotation(client.player.getYRot(), client.player.getXRot());
        var buffers = client.renderBuffers().bufferSource();
        buffers.drawn.clear();
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values())
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), camera));
        GuiGraphics graphics = new GuiGraphics(client, buffers);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        graphics.flush();
        for (GuiGraphics.Text text : graphics.texts) System.out.println("  [" + text.x() + "," + text.y() + "] " + text.text());
        for (String shape : buffers.drawn) System.out.println("  " + shape);
    }
}
