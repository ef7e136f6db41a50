// Part of the example host: the client lines (keys, screen, clicks, typing, HUD, companion requests), in the form of shared/host.md.
package host;

final class ClientLines {
    private ClientLines() {}

    static void register() {}
}
