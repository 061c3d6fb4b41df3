// Stand-in for Minecraft 1.21.1's DamageTypes: plain, written from the mod's callers.
package net.minecraft.world.damagesource;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.neoforged.fml.loading.ModRoots;

/**
 * The vanilla damage type keys the code names, and the damage type registry with its tags:
 * the built-in vanilla types and tags, plus what {@link #load} reads from
 * {@code data/<ns>/damage_type/*.json} and {@code data/<ns>/tags/damage_type/*.json}.
 */
public final class DamageTypes {
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> EXPLOSION = key("explosion");
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire");
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire");
    public static final ResourceKey<DamageType> FALL = key("fall");
    public static final ResourceKey<DamageType> MAGIC = key("magic");
    public static final ResourceKey<DamageType> THROWN = key("thrown");

    private static Registry<DamageType> types;
    private static boolean loaded;
    /** Tag name -> entries as written in tag files: "ns:path" or "#ns:tag". */
    private static final Map<ResourceLocation, Set<String>> TAGS = new LinkedHashMap<>();

    static {
        reset();
    }

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    /** Back to the built-in vanilla types and tags only. */
    private static synchronized void reset() {
        TAGS.clear();
        register(builtIns());
        // Minecraft's is_explosion and is_fire hold more types, such as fireworks and lava; here
        // they hold only these pairs plus what the data files add.
        builtInTag(DamageTypeTags.IS_EXPLOSION, EXPLOSION, PLAYER_EXPLOSION);
        builtInTag(DamageTypeTags.IS_FIRE, IN_FIRE, ON_FIRE);
        builtInTag(DamageTypeTags.BYPASSES_COOLDOWN);
    }

    private static Map<ResourceLocation, DamageType> builtIns() {
        Map<ResourceLocation, DamageType> defs = new LinkedHashMap<>();
        builtIn(defs, GENERIC, "generic");
        builtIn(defs, EXPLOSION, "explosion");
        builtIn(defs, PLAYER_EXPLOSION, "explosion.player");
        builtIn(defs, MOB_ATTACK, "mob");
        builtIn(defs, PLAYER_ATTACK, "player");
        builtIn(defs, IN_FIRE, "inFire");
        builtIn(defs, ON_FIRE, "onFire");
        builtIn(defs, FALL, "fall");
        builtIn(defs, MAGIC, "magic");
        builtIn(defs, THROWN, "thrown");
        return defs;
    }

    private static void register(Map<ResourceLocation, DamageType> defs) {
        types = new Registry<>(Registries.DAMAGE_TYPE);
        defs.forEach(types::register);
    }

    private static void builtIn(Map<ResourceLocation, DamageType> defs, ResourceKey<DamageType> key, String msgId) {
        defs.put(key.location(), new DamageType(msgId));
    }

    @SafeVarargs
    private static void builtInTag(TagKey<DamageType> tag, ResourceKey<DamageType>... members) {
        Set<String> entries = TAGS.computeIfAbsent(tag.location(), t -> new LinkedHashSet<>());
        for (ResourceKey<DamageType> member : members) {
            entries.add(member.location().toString());
        }
    }

    /**
     * Resets to the built-ins, then reads every damage type and damage type tag file under each mod
     * file's {@code data/} (directories and jars). Tag files add to the built-in tags unless they say
     * {@code "replace": true}. Called at world start; the mod files do not change while the game
     * runs, so they are read the first time only.
     */
    public static synchronized void load() {
        if (loaded) return;
        reset();
        Map<String, Path> files = new LinkedHashMap<>();
        for (Path root : ModRoots.roots()) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> walk = Files.walk(data)) {
                for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    // The first mod root wins for each path, so a same-named tag file in a later
                    // root is skipped. Minecraft merges tag files across packs.
                    files.putIfAbsent(data.relativize(file).toString().replace('\\', '/'), file);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        Map<ResourceLocation, DamageType> defs = builtIns();
        List<String> tagFiles = new ArrayList<>();
        for (String name : files.keySet()) {
            // name: <ns>/damage_type/<path>.json or <ns>/tags/damage_type/<path>.json
            String[] parts = name.split("/", 2);
            if (parts.length < 2 || !name.endsWith(".json")) continue;
            String rest = parts[1].substring(0, parts[1].length() - ".json".length());
            if (rest.startsWith("damage_type/")) {
                JsonObject json = parse(files.get(name));
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[0], rest.substring("damage_type/".length()));
                defs.put(id, new DamageType(json.get("message_id").getAsString()));
            } else if (rest.startsWith("tags/damage_type/")) {
                tagFiles.add(name);
            }
        }
        register(defs);
        for (String name : tagFiles) {
            String[] parts = name.split("/", 2);
            String path = parts[1].substring("tags/damage_type/".length(), parts[1].length() - ".json".length());
            JsonObject json = parse(files.get(name));
            Set<String> entries = TAGS.computeIfAbsent(ResourceLocation.fromNamespaceAndPath(parts[0], path),
                    t -> new LinkedHashSet<>());
            if (json.has("replace") && json.get("replace").getAsBoolean()) {
                entries.clear();
            }
            for (JsonElement value : json.getAsJsonArray("values")) {
                String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                entries.add(entry.startsWith("#")
                        ? "#" + ResourceLocation.parse(entry.substring(1))
                        : ResourceLocation.parse(entry).toString());
            }
        }
        loaded = true;
    }

    private static JsonObject parse(Path file) {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The registered damage type of that key; an unknown key is an error, as in a real registry. */
    public static synchronized Holder.Reference<DamageType> holder(ResourceKey<DamageType> key) {
        return types.getHolderOrThrow(key);
    }

    /** Whether the damage type {@code key} is in {@code tag} (directly or through a nested tag). */
    public static synchronized boolean isInTag(ResourceKey<DamageType> key, TagKey<DamageType> tag) {
        return isInTag(key.location().toString(), tag.location(), 0);
    }

    private static boolean isInTag(String id, ResourceLocation tag, int depth) {
        Set<String> entries = TAGS.get(tag);
        if (entries == null || depth > 16) return false;
        for (String entry : entries) {
            if (entry.equals(id) || entry.startsWith("#") && isInTag(id, ResourceLocation.parse(entry.substring(1)), depth + 1)) {
                return true;
            }
        }
        return false;
    }
}
