// Stand-in for GeckoLib's BakedGeoModel: plain, written from the mod's callers.
package software.bernie.geckolib.cache.object;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

/** The bones of one geo.json (its first geometry), top-level bones first in file order. */
public final class BakedGeoModel {
    private final ResourceLocation location;
    private final Map<String, GeoBone> bones = new LinkedHashMap<>();
    private final List<GeoBone> topLevelBones = new ArrayList<>();

    private BakedGeoModel(ResourceLocation location) {
        this.location = location;
    }

    /** Reads assets/&lt;namespace&gt;/&lt;path&gt; from the classpath; parents may come after children. */
    public static BakedGeoModel load(ResourceLocation location) {
        JsonObject root = readJson(location);
        JsonArray geometry = root.getAsJsonArray("minecraft:geometry");
        if (geometry == null || geometry.isEmpty()) {
            throw new IllegalStateException("no minecraft:geometry in " + location);
        }
        JsonArray source = geometry.get(0).getAsJsonObject().getAsJsonArray("bones");
        Map<String, JsonObject> byName = new LinkedHashMap<>();
        if (source != null) {
            for (JsonElement element : source) {
                JsonObject bone = element.getAsJsonObject();
                byName.put(bone.get("name").getAsString(), bone);
            }
        }
        BakedGeoModel model = new BakedGeoModel(location);
        for (String name : byName.keySet()) {
            model.bake(name, byName, new ArrayList<>());
        }
        return model;
    }

    private GeoBone bake(String name, Map<String, JsonObject> byName, List<String> path) {
        GeoBone done = bones.get(name);
        if (done != null) {
            return done;
        }
        if (path.contains(name)) {
            throw new IllegalStateException("bone parent loop through " + name + " in " + location);
        }
        path.add(name);
        JsonObject json = byName.get(name);
        GeoBone parent = null;
        if (json.has("parent")) {
            String parentName = json.get("parent").getAsString();
            if (!byName.containsKey(parentName)) {
                throw new IllegalStateException("bone " + name + " names a missing parent " + parentName + " in " + location);
            }
            parent = bake(parentName, byName, path);
        }
        float[] pivot = vector(json.get("pivot"));
        float[] rotation = vector(json.get("rotation"));
        // Only bones are baked in this stub, and the cubes of each bone are not read, whereas
        // GeckoLib's baked bones carry their cubes for drawing.
        GeoBone bone = new GeoBone(name, parent, -pivot[0], pivot[1], pivot[2],
                (float) Math.toRadians(-rotation[0]), (float) Math.toRadians(-rotation[1]),
                (float) Math.toRadians(rotation[2]));
        bones.put(name, bone);
        if (parent == null) {
            topLevelBones.add(bone);
        }
        return bone;
    }

    private static float[] vector(JsonElement element) {
        float[] values = new float[3];
        if (element != null && element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < 3 && i < array.size(); i++) {
                values[i] = array.get(i).getAsFloat();
            }
        }
        return values;
    }

    /** Reads assets/&lt;namespace&gt;/&lt;path&gt; of the location from the classpath as JSON. */
    public static JsonObject readJson(ResourceLocation location) {
        // This stub reads a model file from the classpath the first time it is asked for, while
        // GeckoLib loads geo.json files through the game's resource manager during resource
        // reloading and bakes them ahead of use.
        String path = "/assets/" + location.getNamespace() + "/" + location.getPath();
        try (InputStream in = BakedGeoModel.class.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("missing resource " + path);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
    }

    public ResourceLocation location() {
        return location;
    }

    public List<GeoBone> topLevelBones() {
        return Collections.unmodifiableList(topLevelBones);
    }

    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(bones.get(name));
    }
}
