// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.HandlerThread: where a payload handler runs.
package net.neoforged.neoforge.network.registration;

public enum HandlerThread {
    MAIN,
    NETWORK
}
