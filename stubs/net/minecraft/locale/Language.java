// Stand-in for Minecraft's Language: the English texts loaded from each mod's en_us.json.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public final class Language {
    private static final Map<String, String> TEXTS = new HashMap<>();

    private Language() {
    }

    public static void load(String modId) {
        String path = "assets/" + modId + "/lang/en_us.json";
        InputStream input = Language.class.getClassLoader().getResourceAsStream(path);
        // A missing en_us.json stops the mod from loading here, while the game just shows the keys
        // of a mod without one.
        if (input == null) {
            throw new IllegalStateException("Missing language file " + path);
        }
        try (Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            TEXTS.putAll(new Gson().<Map<String, String>>fromJson(reader, new TypeToken<Map<String, String>>() { }.getType()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A missing key shows the key itself. */
    public static String get(String key) {
        return TEXTS.getOrDefault(key, key);
    }
}
