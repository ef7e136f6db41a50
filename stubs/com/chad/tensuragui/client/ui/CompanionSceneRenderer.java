// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.CompanionSceneRenderer: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui;

import net.minecraft.client.gui.GuiGraphics;

/** The 3D diorama renderer. Plain here: there is no GPU scene, so it reports itself unavailable and draws nothing. */
public final class CompanionSceneRenderer {
    public record Camera(float yaw, float distance, float height) {
        public static Camera of(float yaw, float distance, float height) { return new Camera(yaw, distance, height); }
    }

    public void render(GuiGraphics graphics, CompanionWorld.Frame frame, Camera camera, float time, float wake) {
    }

    public boolean available() { return false; }

    public void close() {
    }
}
