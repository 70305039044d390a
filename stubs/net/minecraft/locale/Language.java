// Stand-in for Minecraft's Language (plain stand-in host, see README): en_us lang files read from the resources on the class path.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonParser;

public final class Language {
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    /** Loads assets/NAMESPACE/lang/en_us.json for each namespace given. */
    public static void load(String... namespaces) {
        Language language = new Language();
        for (String namespace : namespaces) {
            try {
                Enumeration<URL> files = Language.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                                .forEach(e -> language.entries.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Could not read lang files of " + namespace, e);
            }
        }
        instance = language;
    }

    public static Language getInstance() {
        // This loads the myriad_calamity lang file too, lazily on first use. Minecraft's default
        // instance is built when the class loads and holds only the vanilla en_us strings.
        if (instance == null) load("minecraft", "myriad_calamity");
        return instance;
    }

    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }
}
