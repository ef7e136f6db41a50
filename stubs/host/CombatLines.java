// Part of the example host: the combat lines (mobs, kills, chests, items, dimensions), in the form of shared/host.md.
package host;

final class CombatLines {
    private CombatLines() {}

    static void register() {}
}
