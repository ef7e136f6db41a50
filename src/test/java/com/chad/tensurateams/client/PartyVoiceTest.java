/*
 * Checks the voice marker on the party HUD in a scripted session, and the recency filter
 * PartyVoiceCompat applies to a map of last-heard times in nanoseconds.
 */
package com.chad.tensurateams.client;

import static host.Session.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Tensura Voice on the party HUD: who is speaking, and the fade of a voice packet. */
class PartyVoiceTest {
    @Test
    void speakingMemberMarkedUntilDeafened() {
        run("join Rimuru", "join Shion", "join Benimaru");
        // Puts all three players into one party named Tempest.
        Session.group("tparty", "Tempest", "Rimuru", "Shion", "Benimaru");
        String speaking = run("voice Shion", "hud");
        // Only Shion, who just spoke, carries the ♪ mark.
        assertTrue(speaking.contains("] Shion ♪") && speaking.contains("] Benimaru") && !speaking.contains("Benimaru ♪"), speaking);
        // Deafening clears every mark by the next tick.
        assertFalse(run("voice deafen", "tick 1", "hud").contains("♪"));
    }

    @Test
    void speakersFadeAfterSixTenthsOfASecond() {
        UUID shion = UUID.randomUUID(), benimaru = UUID.randomUUID(), gabiru = UUID.randomUUID();
        long now = 5_000_000_000L;
        // Shion is exactly 600,000,000 ns old and is kept. Benimaru, one nanosecond older, is
        // dropped. Gabiru, stamped after now, is dropped, and so is the String key even though its
        // time is now. Only UUID keys within the window count, its older edge included.
        Map<Object, Object> heard = Map.of(shion, now - 600_000_000L, benimaru, now - 600_000_001L, gabiru, now + 1, "Souei", now);
        assertEquals(Set.of(shion), PartyVoiceCompat.recent(heard, now));
    }
}
