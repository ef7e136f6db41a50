// Stand-in for NeoForge FML's net.neoforged.fml.loading.FMLPaths: folders inside the game directory, which the host
// sets with loadAbsolutePaths (default run/).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private static volatile Path gameDir = Path.of("run").toAbsolutePath().normalize();
    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public static void loadAbsolutePaths(Path rootPath) { gameDir = rootPath.toAbsolutePath().normalize(); }

    public Path get() { return gameDir.resolve(relative); }
}
