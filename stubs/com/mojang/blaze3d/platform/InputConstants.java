// Stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants: key types, GLFW key codes and key names.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final int KEY_0 = 48, KEY_1 = 49, KEY_2 = 50, KEY_3 = 51, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_7 = 55,
            KEY_8 = 56, KEY_9 = 57, KEY_SPACE = 32, KEY_ESCAPE = 256, KEY_RETURN = 257, KEY_TAB = 258, KEY_BACKSPACE = 259,
            KEY_DELETE = 261, KEY_RIGHT = 262, KEY_LEFT = 263, KEY_DOWN = 264, KEY_UP = 265, KEY_HOME = 268, KEY_END = 269,
            KEY_NUMPADENTER = 335, KEY_LSHIFT = 340, KEY_LCONTROL = 341, KEY_LALT = 342, KEY_RSHIFT = 344,
            KEY_RCONTROL = 345, KEY_RALT = 346;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {}

    /** Finds a key by its saved name, e.g. "key.keyboard.right.shift". */
    public static Key getKey(String name) {
        for (Type type : Type.values())
            for (int code = -1; code <= 348; code++) if (name.equals(type.prefix + "." + Type.suffix(type, code))) return type.getOrCreate(code);
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) { this.prefix = prefix; }

        public Key getOrCreate(int code) { return keys.computeIfAbsent(code, c -> new Key(this, c, this.prefix + "." + suffix(this, c))); }

        private static String suffix(Type type, int code) {
            if (code == -1) return "unknown";
            if (type == MOUSE) return code == 0 ? "left" : code == 1 ? "right" : code == 2 ? "middle" : Integer.toString(code + 1);
            if (type == SCANCODE) return Integer.toString(code);
            if (code >= KEY_0 && code <= KEY_9 || code >= 65 && code <= 90) return Character.toString((char) code).toLowerCase(Locale.ROOT);
            return switch (code) {
                case KEY_SPACE -> "space"; case KEY_ESCAPE -> "escape"; case KEY_RETURN -> "enter"; case KEY_TAB -> "tab";
                case KEY_BACKSPACE -> "backspace"; case KEY_DELETE -> "delete"; case KEY_RIGHT -> "right"; case KEY_LEFT -> "left";
                case KEY_DOWN -> "down"; case KEY_UP -> "up"; case KEY_HOME -> "home"; case KEY_END -> "end";
                case KEY_NUMPADENTER -> "keypad.enter"; case KEY_LSHIFT -> "left.shift"; case KEY_LCONTROL -> "left.control";
                case KEY_LALT -> "left.alt"; case KEY_RSHIFT -> "right.shift"; case KEY_RCONTROL -> "right.control";
                case KEY_RALT -> "right.alt";
                default -> Integer.toString(code);
            };
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;
        private final String name;

        private Key(Type type, int value, String name) { this.type = type; this.value = value; this.name = name; }

        public Type getType() { return type; }
        public int getValue() { return value; }
        public String getName() { return name; }

        /** Printable keys show their character, others the English name the game's language file gives them. */
        public Component getDisplayName() {
            // Unlike Minecraft, which returns a translatable component of the key name (for
            // keyboard keys it first asks GLFW for the layout's character), this stub builds fixed
            // literal English text from the name, so the language and keyboard layout change
            // nothing here.
            if (value == -1) return Component.literal("Not Bound");
            String suffix = name.substring(name.indexOf('.', 4) + 1);
            if (type == Type.KEYSYM && suffix.length() == 1) return Component.literal(suffix.toUpperCase(Locale.ROOT));
            StringBuilder words = new StringBuilder();
            for (String part : suffix.split("\\.")) {
                if (!words.isEmpty()) words.append(' ');
                words.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
            if (type != Type.MOUSE) return Component.literal(words.toString());
            return Component.literal(Character.isDigit(suffix.charAt(0)) ? "Button " + suffix : words + " Button");
        }

        @Override public String toString() { return name; }
    }
}
