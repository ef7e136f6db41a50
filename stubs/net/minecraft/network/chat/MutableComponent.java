// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: a literal text or a translation key with its
// arguments, looked up when read in the classpath's assets/<namespace>/lang/en_us.json (the key's own segments first).
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MutableComponent implements Component {
    private static final Map<String, Map<String, String>> LANGUAGES = new ConcurrentHashMap<>();
    private static final Pattern LANG_FILE = Pattern.compile("assets/([a-z0-9_.-]+)/lang/en_us\\.json");
    private static Set<String> namespaces;
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private final String text;
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /**
     * Replaces the style outright in this stub; Minecraft's withStyle merges the given style over
     * the current one, so fields the new style leaves unset keep their old values.
     */
    public MutableComponent withStyle(Style style) {
        this.style = style;
        return this;
    }

    @Override public Style getStyle() { return style; }

    @Override public String getString() {
        if (text != null) return text;
        // Looks the key up in en_us.json files on the classpath. Minecraft reads its loaded
        // language instead, which on the client comes from the selected language and resource
        // packs.
        String pattern = translation(key);
        if (pattern == null) return key;
        Matcher matcher = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement;
            if (matcher.group(2).equals("%")) replacement = "%";
            else {
                // %d takes an argument like %s here. Minecraft accepts only %s and %%, and shows
                // the raw pattern for any other code.
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                if (index < 0 || index >= args.length) return pattern;
                Object arg = args[index];
                replacement = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        return matcher.appendTail(out).toString();
    }

    private static String translation(String key) {
        for (String namespace : key.split("\\.")) {
            if (!namespace.matches("[a-z0-9_.-]+")) continue;
            String value = LANGUAGES.computeIfAbsent(namespace, MutableComponent::load).get(key);
            if (value != null) return value;
        }
        for (String namespace : namespaces()) {
            String value = LANGUAGES.computeIfAbsent(namespace, MutableComponent::load).get(key);
            if (value != null) return value;
        }
        return null;
    }

    /** Every namespace with an assets/NAMESPACE/lang/en_us.json in a folder or jar of the classpath. */
    private static synchronized Set<String> namespaces() {
        if (namespaces != null) return namespaces;
        Set<String> found = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    try (var dirs = Files.list(Path.of(root.toURI()))) {
                        dirs.filter(dir -> Files.isRegularFile(dir.resolve("lang/en_us.json")))
                                .forEach(dir -> found.add(dir.getFileName().toString()));
                    }
                } else if (root.openConnection() instanceof JarURLConnection jar) {
                    jar.getJarFile().stream().map(entry -> LANG_FILE.matcher(entry.getName()))
                            .filter(Matcher::matches).forEach(match -> found.add(match.group(1)));
                }
            }
        } catch (IOException | URISyntaxException exception) {
            throw new IllegalStateException("Cannot list the language files on the classpath", exception);
        }
        return namespaces = found;
    }

    private static ClassLoader loader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : MutableComponent.class.getClassLoader();
    }

    private static Map<String, String> load(String namespace) {
        Map<String, String> values = new ConcurrentHashMap<>();
        try {
            Enumeration<URL> files = loader().getResources("assets/" + namespace + "/lang/en_us.json");
            while (files.hasMoreElements()) {
                try (InputStreamReader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    json.entrySet().forEach(entry -> values.put(entry.getKey(), entry.getValue().getAsString()));
                }
            }
        } catch (IOException | RuntimeException exception) {
            throw new IllegalStateException("Cannot read assets/" + namespace + "/lang/en_us.json", exception);
        }
        return values;
    }

    @Override public String toString() { return getString(); }
}
