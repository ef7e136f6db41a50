// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.PlayerSkinPreview: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.PlayerSkin;

/** Player heads and skins by player id. No skin server here: each id gets the game's default skin for its UUID. */
public final class PlayerSkinPreview {
    private PlayerSkinPreview() {}

    /** Draws the head of the player with this id or name. Plain: draws nothing. */
    public static void head(GuiGraphics graphics, String player, int x, int y, int size) {
    }

    /** The default skin of the id as the game picks it (nine slim skins, then nine wide ones); wide when not a UUID. */
    public static PlayerSkin skin(String player) {
        boolean slim;
        try {
            slim = Math.floorMod(UUID.fromString(player).hashCode(), 18) < 9;
        } catch (IllegalArgumentException | NullPointerException e) {
            slim = false;
        }
        return PlayerSkin.of(slim ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE);
    }
}
