// Stand-in for Minecraft's net.minecraft.network.chat.Style: only the font a text is drawn with.
package net.minecraft.network.chat;

import net.minecraft.resources.ResourceLocation;

public final class Style {
    public static final ResourceLocation DEFAULT_FONT = ResourceLocation.withDefaultNamespace("default");
    public static final Style EMPTY = new Style(null);
    private final ResourceLocation font;

    private Style(ResourceLocation font) { this.font = font; }

    public Style withFont(ResourceLocation font) { return new Style(font); }

    public ResourceLocation getFont() { return font == null ? DEFAULT_FONT : font; }

    @Override public boolean equals(Object other) { return other instanceof Style style && java.util.Objects.equals(style.font, font); }
    @Override public int hashCode() { return java.util.Objects.hashCode(font); }
}
