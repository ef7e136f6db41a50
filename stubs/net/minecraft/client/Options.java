// Stand-in for Minecraft's net.minecraft.client.Options: the client options the project reads, and the key mappings.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    public KeyMapping[] keyMappings = new KeyMapping[0];
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);

    /** View distance in chunks. */
    public OptionInstance<Integer> renderDistance() { return renderDistance; }
}
