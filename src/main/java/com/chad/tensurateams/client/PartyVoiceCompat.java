/*
 * Reads which players are currently speaking from the Tensura Voice client through reflection,
 * with no compile-time dependency on it. The fields are looked up once when the class loads.
 * speakers reads them on each call, and contains matches a party member's id string against the
 * returned set.
 */
package com.chad.tensurateams.client;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Optional, read-only Tensura Voice bridge; absence of any field/class leaves the party HUD intact. */
public final class PartyVoiceCompat {
	private record Access(Field settings, Field enabled, Field deafened, Field state, Field audio, Field speaking) {}
	/**
	 * Null when the voice client class or any of the looked-up public fields cannot be found,
	 * which makes every speakers call return an empty set.
	 */
	private static final Access ACCESS = resolve();

	private PartyVoiceCompat() {}

	private static Access resolve() {
		try {
			// Passing false loads the class without running its static initializer.
			Class<?> client = Class.forName("com.chad.tensuravoice.client.VoiceClient", false,
					PartyVoiceCompat.class.getClassLoader());
			Field audio = client.getField("audio");
			Field settings = client.getField("settings");
			return new Access(settings, settings.getType().getField("enabled"),
					settings.getType().getField("deafened"), client.getField("state"),
					audio, audio.getType().getField("speaking"));
		} catch (ReflectiveOperationException | LinkageError optionalDependencyAbsent) {
			return null;
		}
	}

	/** Returns nothing unless Tensura Voice is enabled, has a state and is not deafened. */
	public static Set<UUID> speakers() {
		if (ACCESS == null) return Set.of();
		try {
			Object settings = ACCESS.settings.get(null);
			Object audio = ACCESS.audio.get(null);
			if (settings == null || audio == null || ACCESS.state.get(null) == null
					|| !ACCESS.enabled.getBoolean(settings) || ACCESS.deafened.getBoolean(settings)) return Set.of();
			return ACCESS.speaking.get(audio) instanceof Map<?, ?> speaking ? recent(speaking, System.nanoTime()) : Set.of();
		} catch (ReflectiveOperationException | LinkageError unavailable) {
			return Set.of();
		}
	}

	public static Set<UUID> recent(Map<?, ?> timestamps, long now) {
		HashSet<UUID> speakers = new HashSet<>();
		for (var entry : timestamps.entrySet()) {
			// Only UUID keys with Long timestamps count, and only when their age is between zero
			// and 600,000,000 inclusive, which is 0.6 seconds with nanoTime as used by speakers; a
			// timestamp later than now is ignored.
			if (entry.getKey() instanceof UUID id && entry.getValue() instanceof Long last && now - last >= 0
					&& now - last <= 600_000_000L)
				speakers.add(id);
		}
		return Set.copyOf(speakers);
	}

	/** Missing or malformed member ids never count as speaking. */
	public static boolean contains(Set<UUID> speakers, String memberId) {
		if (memberId == null) return false;
		try { return speakers.contains(UUID.fromString(memberId)); } catch (IllegalArgumentException malformed) { return false; }
	}
}
