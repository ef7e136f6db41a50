// Stand-in for Minecraft's net.minecraft.client.resources.PlayerSkin: a player's skin textures and arm model.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, String textureUrl, ResourceLocation capeTexture,
                         ResourceLocation elytraTexture, Model model, boolean secure) {
    /** A default skin (Steve's texture) with the given arm model. */
    public static PlayerSkin of(Model model) {
        String folder = model == Model.SLIM ? "slim" : "wide";
        return new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/" + folder + "/steve.png"), null, null, null, model, true);
    }

    public enum Model {
        SLIM("slim"), WIDE("default");

        private final String id;

        Model(String id) { this.id = id; }

        public String id() { return id; }

        public static Model byName(String name) { return "slim".equals(name) ? SLIM : WIDE; }
    }
}
