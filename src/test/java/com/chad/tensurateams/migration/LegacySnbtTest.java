/*
 * Checks LegacySnbt.parse against the SNBT that FTB Teams files contain. Each good input is parsed
 * and rendered back with toString, and the text is compared with the canonical form expected. Each
 * bad input must throw IllegalArgumentException, and its message must name the error and the
 * character position where parsing stopped.
 */
package com.chad.tensurateams.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The SNBT forms FTB Teams files hold, read back as NBT (shown here in Minecraft's own SNBT form). */
class LegacySnbtTest {
    /**
     * Parsing then printing shows normalisation: a lowercase "l" type marker becomes "L", "[ ]"
     * prints as "[]", and single-quoted strings print double-quoted.
     */
    private static String read(String snbt) { return LegacySnbt.parse(snbt).toString(); }

    /**
     * Returns only the message, so each assertion pins both the error wording and the reported
     * position.
     */
    private static String error(String snbt) {
        return assertThrows(IllegalArgumentException.class, () -> LegacySnbt.parse(snbt)).getMessage();
    }

    @Test
    void typedArraysAndLists() {
        // String list elements may be separated by whitespace alone, as in "x" 'y', and still
        // print comma-separated.
        assertEquals("{b:[B;1B,-2B],i:[I;7,-8],l:[L;9L],e:[I;],s:[\"x\", \"y\"],n:[]}",
                read("{b: [B; 1b, -2B], i: [I; 7, -8], l: [l;9L], e: [I;], s: [\"x\" 'y'], n: [ ]}"));
        // For the typed arrays and the mixed list, the reported position is the index just past
        // the closing ']'. In "{a:[B;1,2]}" the ']' sits at index 9, so the position is 10; the
        // element types are judged once the whole array is read.
        assertEquals("Byte array requires byte values at character 10", error("{a:[B;1,2]}"));
        assertEquals("Int array requires int values at character 11", error("{a:[I;1L,2]}"));
        assertEquals("Long array requires long values at character 8", error("{a:[L;1]}"));
        assertEquals("Mixed-type NBT list at character 10", error("{a:[1,\"x\"]}"));
    }

    @Test
    void quotedStringsAndComments() {
        assertEquals("{\"ftbteams:display_name\":\"say \\\"hi\\\"\n\",c:\"it's\",u:\"\u00e9\\\\\",d:\"\"}",
                read("# FTB\n{\"ftbteams:display_name\": \"say \\\"hi\\\"\\n\" // note\n c: 'it\\'s' /* x */ u: \"\\u00e9\\\\\", d: ''}"));
        assertEquals("Unsupported quoted escape at character 6", error("{a:\"\\x\"}"));
        assertEquals("Invalid Unicode escape at character 6", error("{a:\"\\uZZZZ\"}"));
        // An unclosed string is reported at the end of input, index 6 of a 6-character text.
        assertEquals("Unterminated string at character 6", error("{a:\"ab"));
        assertEquals("Unterminated comment at character 5", error("{a:1 /* x}"));
        assertEquals("Duplicate compound key at character 7", error("{a:1,a:2}"));
        // After the one top-level compound, only whitespace or comments may follow; a top-level
        // list is rejected too.
        assertEquals("Expected one compound at character 5", error("{a:1}{}"));
        assertEquals("Expected one compound at character 3", error("[1]"));
    }

    @Test
    void numbersTheirSuffixesAndLimits() {
        // Suffixes are case-insensitive and a leading '+' is accepted. An unsuffixed decimal or
        // exponent becomes a double (.5 gives 0.5d, 1e3 gives 1000.0d). true and FALSE become
        // bytes, and unquoted words such as 12abc become strings.
        assertEquals("{a:1b,b:-2s,c:3L,d:1.5f,e:2.5d,f:0.5d,g:1000.0d,h:7,t:1b,u:0b,w:\"12abc\",x:\"owner\"}",
                read("{a:1b,b:-2S,c:+3l,d:1.5F,e:2.5d,f:.5,g:1e3,h:7,t:true,u:FALSE,w:12abc,x:owner}"));
        // Each literal is one past its type's range; for example 128b exceeds the byte maximum of
        // 127. The position 3 + length is the index just after the literal, so "{a:128b}" reports
        // 7.
        for (String limit : new String[] {"128b", "-129B", "32768s", "2147483648", "9223372036854775808L"})
            assertEquals("Numeric value exceeds NBT range at character " + (3 + limit.length()), error("{a:" + limit + "}"));
        assertEquals("Float value exceeds NBT range at character 8", error("{a:1e39f}"));
        // 1e999 overflows a double to infinity, which is refused instead of being stored.
        assertEquals("Nonfinite numeric value at character 8", error("{a:1e999}"));
        // 65 nested "{a:" prefixes take 3 × 65 = 195 characters, so the limit trips where the
        // innermost value begins.
        assertEquals("Legacy SNBT nesting/value limit exceeded at character 195", error("{a:".repeat(65) + "1" + "}".repeat(65)));
    }
}
