// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType: a named kind of buffered geometry.
package net.minecraft.client.renderer;

public final class RenderType {
    private static final RenderType LINES = new RenderType("lines");
    private static final RenderType TEXT = new RenderType("text");
    private final String name;

    private RenderType(String name) { this.name = name; }

    public static RenderType lines() { return LINES; }
    /** The batch in-world text goes to. */
    public static RenderType text() { return TEXT; }

    @Override public String toString() { return name; }
}
