// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.CompanionRequests: only the members Tensura Teams calls, plus listing and answering.
package com.chad.tensuragui.client.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Registry of request providers (invitations, challenges) that the companion inventory screen lists and answers. */
public final class CompanionRequests {
    public enum Kind { TEAM, PARTY, DUEL }

    /** A pending request: expiresAt and receivedAt are client clock milliseconds (Util.getMillis). */
    public record Request(String id, Kind kind, String title, String from, long expiresAt, long receivedAt,
                          boolean resetsProgress, String warning) {}

    public interface Provider {
        List<Request> incoming();

        /** Answers a listed request; consented is the player's explicit acceptance of a progress reset. */
        boolean respond(Request request, boolean accept, boolean consented);
    }

    private static final List<Provider> providers = new CopyOnWriteArrayList<>();

    private CompanionRequests() {}

    public static void register(Provider provider) {
        if (!providers.contains(provider)) providers.add(provider);
    }

    /** Every provider's pending requests, in registration order. */
    public static List<Request> incoming() {
        List<Request> all = new ArrayList<>();
        for (Provider provider : providers) all.addAll(provider.incoming());
        return List.copyOf(all);
    }

    /** Hands the answer to the provider that lists the request; false if none does or it refused. */
    public static boolean respond(Request request, boolean accept, boolean consented) {
        for (Provider provider : providers)
            if (provider.incoming().stream().anyMatch(listed -> listed.id().equals(request.id()) && listed.kind() == request.kind()))
                return provider.respond(request, accept, consented);
        return false;
    }
}
