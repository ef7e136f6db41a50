// Stand-in for Tensura Quests' com.chad.tensuraquests.network.RequestLimiter: only the members Tensura Teams calls.
package com.chad.tensuraquests.network;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Per-player request rate limit measured in game ticks: at most LIMIT requests in any WINDOW ticks. */
public final class RequestLimiter {
    public static final int LIMIT = 10;
    public static final long WINDOW = 20;
    private final Map<UUID, ArrayDeque<Long>> recent = new HashMap<>();

    public synchronized boolean allow(UUID player, long gameTime) {
        ArrayDeque<Long> times = recent.computeIfAbsent(player, key -> new ArrayDeque<>());
        if (!times.isEmpty() && times.peekLast() > gameTime) times.clear();
        while (!times.isEmpty() && times.peekFirst() <= gameTime - WINDOW) times.pollFirst();
        if (times.size() >= LIMIT) return false;
        times.addLast(gameTime);
        return true;
    }

    public synchronized void remove(UUID player) { recent.remove(player); }

    public synchronized void clear() { recent.clear(); }
}
