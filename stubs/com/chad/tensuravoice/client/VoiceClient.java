// Stand-in for the maker's Tensura Voice mod, com.chad.tensuravoice.client.VoiceClient: the client's voice state, with
// only the public fields that Tensura Teams reads (client/PartyVoiceCompat). The example host's voice lines fill it.
package com.chad.tensuravoice.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class VoiceClient {
    /** The player's voice settings. */
    public static final class Settings {
        public boolean enabled = true;
        public boolean deafened;
    }

    /** What the client hears: each speaker's UUID and the System.nanoTime() of their last voice packet. */
    public static final class Audio {
        public final Map<UUID, Long> speaking = new ConcurrentHashMap<>();
    }

    /** The connection to the voice server. */
    public enum State { CONNECTED }

    public static Settings settings = new Settings();
    /** Null until the client connects to voice. */
    public static State state;
    public static Audio audio = new Audio();

    private VoiceClient() {}
}
