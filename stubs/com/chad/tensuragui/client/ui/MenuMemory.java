// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.MenuMemory: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui;

import java.util.HashMap;
import java.util.Map;

/** Remembers one value per menu key for the client session (so a reopened menu comes back where it was). */
public final class MenuMemory {
    private static final Map<String, Object> values = new HashMap<>();

    private MenuMemory() {}

    public static void save(String key, Object value) {
        if (value == null) values.remove(key);
        else values.put(key, value);
    }

    /** The value saved under the key, or null if none or of another type. */
    public static <T> T read(String key, Class<T> type) {
        Object value = values.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
