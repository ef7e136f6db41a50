// Stand-in for NeoForge FML's net.neoforged.fml.ModList: the ids of the loaded mods (Tensura is loaded by default;
// the host may change the set with setLoaded).
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private volatile Set<String> loaded = Set.of("minecraft", "neoforge", "tensura_teams", "tensura");

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    public static void setLoaded(Set<String> ids) { INSTANCE.loaded = Set.copyOf(ids); }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }
}
