/*
 * Turns a synchronized team snapshot into the party rows shown on the HUD and formats their
 * health, magicule and aura values as short labels. members builds the list from a snapshot. Each
 * Member then decides through known() whether its vitals are usable, and its labels fall back to
 * "—" when they are not.
 */
package com.chad.tensurateams.client;

import com.chad.tensurateams.model.TeamSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/** Pure HUD validation and formatting; malformed synchronized values degrade to "—". */
public final class PartyHudModel {
    private PartyHudModel() {}

    public record Member(String id, String name, boolean online, TeamSnapshot.Vitals vitals) {
        public boolean known() {
            // Vitals count as known only for an online member with finite health and a positive
            // finite maximum; the magicule and aura labels are also gated on this check.
            return online && vitals != null && Float.isFinite(vitals.health()) && Float.isFinite(vitals.maxHealth())
                    && vitals.maxHealth() > 0;
        }

        public String unavailable() {
            return !online ? "Offline" : known() ? "" : "Vitals unavailable";
        }

        public float health() {
            return known() ? fraction(vitals.health(), vitals.maxHealth()) : 0;
        }

        public String healthLabel() {
            return known() ? number(Math.clamp(vitals.health(), 0, vitals.maxHealth())) + " / " + number(vitals.maxHealth()) : "—";
        }

        public String magiculeLabel() {
            return known() ? resourceLabel(vitals.magicules(), vitals.maxMagicules()) : "—";
        }

        public String auraLabel() {
            return known() ? resourceLabel(vitals.aura(), vitals.maxAura()) : "—";
        }
    }

    public static List<Member> members(TeamSnapshot snapshot) {
        if (snapshot == null || snapshot.party() == null) return List.of();
        HashMap<String, TeamSnapshot.Vitals> related = new HashMap<>();
        // Only party-flagged vitals are indexed, and a later entry with the same id replaces an
        // earlier one.
        for (TeamSnapshot.Vitals value : snapshot.related()) if (value.party()) related.put(value.id(), value);
        ArrayList<Member> ordered = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        // The local player is skipped and a repeated id keeps its first position; a member with no
        // matching vitals gets null, so known() is false.
        for (TeamSnapshot.MemberView view : snapshot.party().members())
            if (!view.id().equals(snapshot.self()) && seen.add(view.id()))
                ordered.add(new Member(view.id(), view.name(), view.online(), related.get(view.id())));
        return List.copyOf(ordered);
    }

    public static float fraction(double value, double maximum) {
        return !Double.isFinite(value) || !Double.isFinite(maximum) || maximum <= 0 ? 0 : (float) Math.clamp(value / maximum, 0, 1);
    }

    public static String resourceLabel(double value, double maximum) {
        // A maximum of zero is allowed here and renders "0 / 0", because number prints "0" for
        // zero.
        if (!Double.isFinite(value) || !Double.isFinite(maximum) || maximum < 0) return "—";
        return resourceNumber(Math.clamp(value, 0, maximum)) + " / " + resourceNumber(maximum);
    }

    private static String resourceNumber(double value) {
        if (value < 1_000.0) return number(value);
        String[] suffixes = {"K", "M", "B", "T"};
        double scaled = value / 1_000.0;
        int suffix = 0;
        // Stepping up at 999.5 instead of 1000 keeps rounding from printing "1000K": 999,600 gives
        // 999.6, which steps to 0.9996 and prints "1.0M".
        while (scaled >= 999.5D && suffix < suffixes.length - 1) { scaled /= 1_000.0; suffix++; }
        // Past the T suffix the value falls back to exponent notation, so 4e15 prints "4e15".
        if (scaled >= 1_000.0) return String.format(Locale.ROOT, "%.0e", value).replace("e+", "e");
        // Below 100 one decimal is kept, so 12,345 prints "12.3K" while 123,456 prints "123K".
        return String.format(Locale.ROOT, scaled < 100.0 ? "%.1f%s" : "%.0f%s", scaled, suffixes[suffix]);
    }

    public static String number(double value) {
        if (!Double.isFinite(value) || value <= 0) return "0";
        if (value >= 1_000_000) return String.format(Locale.ROOT, "%.1fM", value / 1_000_000);
        if (value >= 1_000) return String.format(Locale.ROOT, "%.1fK", value / 1_000);
        // Small values keep a decimal only when clearly fractional: 2.5 prints "2.5" but 3.02
        // prints "3".
        if (value < 10 && Math.abs(value - Math.rint(value)) > .05) return String.format(Locale.ROOT, "%.1f", value);
        return String.format(Locale.ROOT, "%.0f", value);
    }
}
