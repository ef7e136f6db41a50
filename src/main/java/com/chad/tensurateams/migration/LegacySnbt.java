package com.chad.tensurateams.migration;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/** Bounded FTB-compatible subset parser for historical SNBT. */
public final class LegacySnbt {
    private final String text;
    /**
     * Single read position shared by every helper; error reports it as the failing character
     * offset.
     */
    private int at;
    /**
     * Counts every value started across the whole parse, so the 500,000 cap applies to the
     * document rather than to one container.
     */
    private int values;

    private LegacySnbt(String text) { this.text = text; }

    public static CompoundTag read(Path path, int maxSize) throws IOException {
        // Links and non-regular files are rejected, and the byte size is checked before the file
        // is loaded into memory.
        if (Files.isSymbolicLink(path) || !Files.isRegularFile(path) || Files.size(path) > maxSize) {
            throw new IOException("Legacy SNBT is linked, missing or exceeds its size limit: " + path.getFileName());
        }
        String content = Files.readString(path, StandardCharsets.UTF_8);
        if (content.length() > maxSize) throw new IOException("Legacy SNBT exceeds its character limit");
        return parse(content);
    }

    public static CompoundTag parse(String source) {
        // This 4,000,000-character ceiling holds for direct callers too, independent of the
        // maxSize passed to read; null fails with the same exception.
        if (source == null || source.length() > 4_000_000) throw new IllegalArgumentException("Legacy SNBT exceeds 4 MB");
        LegacySnbt parser = new LegacySnbt(source);
        var result = parser.value(0);
        // Trailing whitespace and comments are consumed before the end check. For "{a:1} {b:2}"
        // the cursor stops at 6 of 11, so it fails with "Expected one compound at character 6"; a
        // top-level list or scalar also fails.
        parser.space();
        if (!(result instanceof CompoundTag tag) || parser.at != source.length()) {
            throw parser.error("Expected one compound");
        }
        return tag;
    }

    /**
     * Returns rather than throws, so callers write throw error(...) and the message carries the
     * cursor offset at that moment.
     */
    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at character " + at);
    }

    private void space() {
        while (at < text.length()) {
            char c = text.charAt(at);
            // A byte-order mark is skipped like whitespace wherever it appears, not only at the
            // start.
            if (Character.isWhitespace(c) || c == '\uFEFF') { at++; continue; }
            // # and // comments run up to the newline, which the next pass then skips as
            // whitespace.
            if (c == '#' || c == '/' && at + 1 < text.length() && text.charAt(at + 1) == '/') {
                while (at < text.length() && text.charAt(at) != '\n') at++;
            } else if (c == '/' && at + 1 < text.length() && text.charAt(at + 1) == '*') {
                int end = text.indexOf("*/", at + 2);
                if (end < 0) throw error("Unterminated comment");
                at = end + 2;
            } else return;
        }
    }

    /**
     * Whitespace is always skipped; the character is consumed only on a match, and on false the
     * cursor is left after the whitespace.
     */
    private boolean take(char c) {
        space();
        if (at < text.length() && text.charAt(at) == c) { at++; return true; }
        return false;
    }

    private void need(char c) { if (!take(c)) throw error("Expected '" + c + "'"); }

    private Tag value(int depth) {
        // Top level is depth 0, and each compound or array level adds one, so at most 64 levels of
        // nesting fit below the root.
        if (depth > 64 || ++values > 500_000) throw error("Legacy SNBT nesting/value limit exceeded");
        space();
        if (at >= text.length()) throw error("Missing value");
        char c = text.charAt(at);
        if (c == '{') {
            at++;
            CompoundTag tag = new CompoundTag();
            // Commas are optional, so "{a:1 b:2}" and "{a:1,}" both parse, but two commas in a row
            // fail in key as an empty key.
            while (!take('}')) {
                String key = key();
                need(':');
                // Checked after the colon and before the value is parsed, so a repeated key fails
                // even if its value would be malformed.
                if (tag.contains(key)) throw error("Duplicate compound key");
                tag.put(key, value(depth + 1));
                take(',');
            }
            return tag;
        }
        if (c == '[') return array(depth + 1);
        if (c == '"' || c == '\'') return StringTag.valueOf(quoted());
        int start = at;
        // An unquoted token ends at whitespace, a comma, a closing brace or bracket, or '#'. A //
        // comment directly after a token therefore becomes part of it.
        while (at < text.length()) {
            char current = text.charAt(at);
            if (Character.isWhitespace(current) || current == ',' || current == '}' || current == ']' || current == '#') break;
            at++;
        }
        if (start == at) throw error("Missing scalar");
        String raw = text.substring(start, at);
        // Length is checked only after the whole token has been scanned.
        if (raw.length() > 262_144) throw error("Scalar exceeds 256 KB");
        return scalar(raw);
    }

    /**
     * Unquoted keys also stop at ':' and must be 1 to 1024 characters long. Quoted keys go through
     * quoted, which allows an empty key and only its 256 KB limit applies.
     */
    private String key() {
        space();
        if (at >= text.length()) throw error("Missing key");
        char c = text.charAt(at);
        if (c == '"' || c == '\'') return quoted();
        int start = at;
        while (at < text.length()) {
            char current = text.charAt(at);
            if (current == ':' || Character.isWhitespace(current) || current == '}' || current == ',' || current == '#') break;
            at++;
        }
        if (start == at || at - start > 1024) throw error("Invalid compound key");
        return text.substring(start, at);
    }

    private String quoted() {
        // Entered with the cursor on the opening quote. Only that same character closes the
        // string, so the other quote kind is taken literally.
        char quote = text.charAt(at++);
        StringBuilder out = new StringBuilder();
        while (at < text.length()) {
            char c = text.charAt(at++);
            if (c == quote) return out.toString();
            if (c == '\\') {
                if (at >= text.length()) throw error("Unterminated escape");
                char escaped = text.charAt(at++);
                switch (escaped) {
                    case '\\', '"', '\'' -> out.append(escaped);
                    case 'b' -> out.append('\b');
                    case 'f' -> out.append('\f');
                    case 'n' -> out.append('\n');
                    case 'r' -> out.append('\r');
                    case 't' -> out.append('\t');
                    case 'u' -> {
                        if (at + 4 > text.length()) throw error("Incomplete Unicode escape");
                        try {
                            out.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
                        } catch (NumberFormatException ignored) { throw error("Invalid Unicode escape"); }
                        at += 4;
                    }
                    default -> throw error("Unsupported quoted escape");
                }
            } else out.append(c);
            // Checked after each appended character, so a string with 262,145 decoded characters
            // fails.
            if (out.length() > 262_144) throw error("Quoted value exceeds 256 KB");
        }
        throw error("Unterminated string");
    }

    /**
     * raw is never empty here, because value rejects an empty token before calling this.
     */
    private Tag scalar(String raw) {
        if (raw.equalsIgnoreCase("true")) return ByteTag.valueOf(true);
        if (raw.equalsIgnoreCase("false")) return ByteTag.valueOf(false);
        try {
            // The last character is tried as a type suffix. For "12b" the number is "12" and the
            // result is ByteTag 12. For "12" the suffix '2' falls through and the int rule below
            // matches.
            char suffix = Character.toLowerCase(raw.charAt(raw.length() - 1));
            String number = raw.substring(0, raw.length() - 1);
            if (number.matches("[-+]?[0-9]+")) {
                switch (suffix) {
                    // An out-of-range value such as "300b" throws NumberFormatException, which is
                    // reported below as a range error rather than kept as a string.
                    case 'b' -> { return ByteTag.valueOf(Byte.parseByte(number)); }
                    case 'l' -> { return LongTag.valueOf(Long.parseLong(number)); }
                    case 's' -> { return ShortTag.valueOf(Short.parseShort(number)); }
                    default -> { }
                }
            }
            // "3000000000" matches the pattern but overflows parseInt, so it also ends as a range
            // error.
            if (raw.matches("[-+]?[0-9]+")) return IntTag.valueOf(Integer.parseInt(raw));
            if ((suffix == 'f' || suffix == 'd')
                    && number.matches("[-+]?(?:[0-9]+(?:\\.[0-9]*)?|\\.[0-9]+)(?:[eE][-+]?[0-9]+)?")) {
            double value = Double.parseDouble(number);
            // Overflowing text such as "1e400d" parses to infinity and is rejected.
            if (!Double.isFinite(value)) throw error("Nonfinite numeric value");
            if (suffix == 'f') {
                // Parsed again as a float because a value finite as a double, for example "1e39f",
                // can still overflow float.
                float narrowed = Float.parseFloat(number);
                if (!Float.isFinite(narrowed)) throw error("Float value exceeds NBT range");
                return FloatTag.valueOf(narrowed);
            }
            return DoubleTag.valueOf(value);
            }
            // An unsuffixed number becomes a double only with a decimal point or an exponent, e.g.
            // "1.5" or "1e3".
            if (raw.matches("[-+]?(?:[0-9]+\\.[0-9]*|\\.[0-9]+|[0-9]+[eE][-+]?[0-9]+)(?:[eE][-+]?[0-9]+)?")) {
            double value = Double.parseDouble(raw);
            if (!Double.isFinite(value)) throw error("Nonfinite numeric value");
            return DoubleTag.valueOf(value);
            }
        } catch (NumberFormatException e) { throw error("Numeric value exceeds NBT range"); }
        // Any other token, such as "1.2.3" or "2x", is kept as an unquoted string.
        return StringTag.valueOf(raw);
    }

    private Tag array(int depth) {
        need('[');
        space();
        char typed = 0;
        // B;, I; or L; in either case selects a primitive array, and the semicolon must follow the
        // letter directly.
        if (at + 1 < text.length() && "BILbil".indexOf(text.charAt(at)) >= 0 && text.charAt(at + 1) == ';') {
            typed = Character.toUpperCase(text.charAt(at)); at += 2;
        }
        List<Tag> values = new ArrayList<>();
        while (!take(']')) {
            // Elements still go through value, so they are counted against the global cap and
            // parsed by their own suffixes.
            values.add(value(depth));
            if (values.size() > 200_000) throw error("Array limit exceeded");
            take(',');
        }
        if (typed == 'B') {
            byte[] data = new byte[values.size()];
            for (int i = 0; i < data.length; i++) {
                // [B;1b,2b] works, but [B;1,2] fails because unsuffixed 1 parses as an IntTag.
                if (!(values.get(i) instanceof ByteTag b)) throw error("Byte array requires byte values");
                data[i] = b.getAsByte();
            }
            return new ByteArrayTag(data);
        }
        if (typed == 'I') {
            int[] data = new int[values.size()];
            for (int i = 0; i < data.length; i++) {
                if (!(values.get(i) instanceof IntTag n)) throw error("Int array requires int values");
                data[i] = n.getAsInt();
            }
            return new IntArrayTag(data);
        }
        if (typed == 'L') {
            long[] data = new long[values.size()];
            for (int i = 0; i < data.length; i++) {
                if (!(values.get(i) instanceof LongTag n)) throw error("Long array requires long values");
                data[i] = n.getAsLong();
            }
            return new LongArrayTag(data);
        }
        ListTag list = new ListTag();
        byte tagType = 0;
        // The list type comes from the first element's id, so [1,2b] fails as mixed; an empty list
        // keeps type 0.
        for (Tag value : values) { if (tagType == 0) tagType = value.getId(); if (value.getId() != tagType) throw error("Mixed-type NBT list"); list.add(value); }
        return list;
    }
}
