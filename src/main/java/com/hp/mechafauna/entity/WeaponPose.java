/*
 * Computes where weapon parts sit by rebuilding a model's bone hierarchy and keyframe animations
 * from JSON resources and turning them into JOML matrices. Each model is loaded once per name and
 * cached. Its bone rest data is parsed when it loads, while animation tracks are parsed lazily on
 * their first sample and then cached per animation, bone and channel. applyBone walks a bone's
 * ancestors root-first and multiplies in each boneTransform, which draws on sample for animated
 * position, rotation and scale. parentTransform, muzzle and transformBonePoint are all built from
 * these pieces.
 */
package com.hp.mechafauna.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;

public final class WeaponPose {
    /**
     * Cache of loaded models by name: a model's files are read on its first request and reused
     * afterwards, and if loading throws, nothing is stored, so the next request tries again.
     */
    private static final Map<String, WeaponPose> MODELS = new HashMap<>();

    private final Map<String, Bone> bones = new HashMap<>();
    /**
     * Filled lazily by sample: animation name, then a "bone/channel" key, maps to a parsed
     * keyframe track.
     */
    private final Map<String, Map<String, Track>> animations = new HashMap<>();
    /**
     * Raw animations object, kept unparsed until sample first needs a track from it.
     */
    private final JsonObject animationData;

    private WeaponPose(String modelName) {
        JsonArray geometry = read("geo/" + modelName + ".geo.json").getAsJsonArray("minecraft:geometry");
        // Only the first geometry entry's bones are read.
        JsonArray source = geometry.get(0).getAsJsonObject().getAsJsonArray("bones");
        for (JsonElement element : source) {
            JsonObject bone = element.getAsJsonObject();
            // The pivot's x is negated on load, the same flip applied to animated position x in
            // boneTransform and parentTransform. A bone without "parent" gets null, which ends
            // applyBone's recursion.
            bones.put(bone.get("name").getAsString(), new Bone(
                    bone.has("parent") ? bone.get("parent").getAsString() : null,
                    vector(bone.get("pivot"), Vec3.ZERO).multiply(-1.0, 1.0, 1.0),
                    vector(bone.get("rotation"), Vec3.ZERO)
            ));
        }
        animationData = read("animations/" + modelName + ".animation.json").getAsJsonObject("animations");
    }

    public static WeaponPose forModel(String modelName) {
        return MODELS.computeIfAbsent(modelName, WeaponPose::new);
    }

    public Matrix4d parentTransform(WeaponMount mount, Matrix4d root, String animation, double seconds) {
        return parentTransform(mount, root, animation, seconds, 0.0);
    }

    /**
     * Builds the frame the mount's yaw bone hangs in. It copies root, so the caller's matrix is
     * left untouched, multiplies in every ancestor of the yaw bone with its animation, then adds
     * only the yaw bone's own animated translation, not its rotation or pivot. bodyPitchRadians
     * affects only a bone named "body" in that chain.
     */
    public Matrix4d parentTransform(WeaponMount mount, Matrix4d root, String animation, double seconds, double bodyPitchRadians) {
        Matrix4d parent = new Matrix4d(root);
        applyBone(parent, bones.get(mount.yawBone()).parent(), animation, seconds, bodyPitchRadians);
        Vec3 translation = sample(animation, mount.yawBone(), "position", seconds, Vec3.ZERO);
        return parent.translate(-translation.x, translation.y, translation.z);
    }

    /**
     * Maps a weapon-space point through the animated local transform of one bone, without its
     * ancestors. Missile and flame mounts return the point unchanged, and mounts not listed fall
     * to "gun_recoil". MECH_GUN is first passed through "gun_spin" and then through "gun_recoil",
     * so the spin acts before the recoil offset.
     */
    public Vec3 muzzle(WeaponMount mount, Vec3 weapon, String animation, double seconds) {
        String bone = mount == WeaponMount.MECH_MISSILES || mount == WeaponMount.FLAME_CRAWLER ? null
                : mount == WeaponMount.TANK_CANNON ? "barrel_recoil"
                : mount == WeaponMount.PRISM_LENS ? "lens_core"
                : "gun_recoil";
        Vec3 point = mount == WeaponMount.MECH_GUN
                ? WeaponMount.transform(boneTransform("gun_spin", animation, seconds), weapon)
                : weapon;
        if (bone == null) {
            return point;
        }
        return WeaponMount.transform(boneTransform(bone, animation, seconds), point);
    }

    public Vec3 bonePivot(String bone) {
        Bone value = bones.get(bone);
        if (value == null) {
            throw new IllegalArgumentException("Unknown model bone: " + bone);
        }
        return value.pivot();
    }

    /**
     * Rest pose: with a null animation, sample returns its fallbacks, so only the geometry's
     * pivots and rotations along the whole ancestor chain contribute.
     */
    public Vec3 transformBonePoint(String bone, Vec3 point) {
        Matrix4d transform = new Matrix4d();
        applyBone(transform, bone, null, 0.0, 0.0);
        return WeaponMount.transform(transform, point);
    }

    /**
     * Recursing to the root before multiplying leaves the matrix as root · … · parent · bone, so a
     * point is moved by the bone itself first and then by each ancestor outward.
     */
    private void applyBone(Matrix4d matrix, String bone, String animation, double seconds, double bodyPitchRadians) {
        if (bone == null) {
            return;
        }
        Bone value = bones.get(bone);
        applyBone(matrix, value.parent(), animation, seconds, bodyPitchRadians);
        matrix.mul(boneTransform(bone, animation, seconds, bodyPitchRadians));
    }

    private Matrix4d boneTransform(String bone, String animation, double seconds) {
        return boneTransform(bone, animation, seconds, 0.0);
    }

    /**
     * JOML post-multiplies, so a point is read bottom-up: it is shifted to pivot-relative
     * coordinates, scaled, rotated about X, then Y, then Z, shifted back, and finally offset by
     * the animated position. Rotation adds the static and animated angles in degrees, with the Y
     * and X angles negated and Z not, in step with the x flip.
     */
    private Matrix4d boneTransform(String bone, String animation, double seconds, double bodyPitchRadians) {
        Bone value = bones.get(bone);
        Vec3 position = sample(animation, bone, "position", seconds, Vec3.ZERO);
        Vec3 rotation = value.rotation().add(sample(animation, bone, "rotation", seconds, Vec3.ZERO));
        Vec3 scale = sample(animation, bone, "scale", seconds, new Vec3(1.0, 1.0, 1.0));
        Vec3 pivot = value.pivot();
        return new Matrix4d()
                .translate(-position.x, position.y, position.z)
                .translate(pivot.x, pivot.y, pivot.z)
                .rotateZ(Math.toRadians(rotation.z))
                .rotateY(Math.toRadians(-rotation.y))
                .rotateX(Math.toRadians(-rotation.x) + ("body".equals(bone) ? bodyPitchRadians : 0.0))
                .scale(scale.x, scale.y, scale.z)
                .translate(-pivot.x, -pivot.y, -pivot.z);
    }

    /**
     * Returns the channel value at the given time, or the fallback when no animation is playing.
     */
    private Vec3 sample(String animation, String bone, String channel, double seconds, Vec3 fallback) {
        if (animation == null) {
            return fallback;
        }
        Map<String, Track> tracks = animations.computeIfAbsent(animation, key -> new HashMap<>());
        // A track is built once per key and keeps the fallback from that first call. A missing
        // bone or channel, or a channel given as a plain array, becomes a single frame at time 0,
        // so the value stays constant over time.
        Track track = tracks.computeIfAbsent(bone + "/" + channel, key -> {
            JsonObject animationBones = animationData.getAsJsonObject(animation).getAsJsonObject("bones");
            JsonElement value = animationBones.has(bone) ? animationBones.getAsJsonObject(bone).get(channel) : null;
            NavigableMap<Double, Vec3> frames = new TreeMap<>();
            if (value == null || value.isJsonArray()) {
                frames.put(0.0, vector(value, fallback));
            } else {
                // Keys are times in seconds written as strings, and parsing them lets the TreeMap
                // order the frames numerically.
                for (Map.Entry<String, JsonElement> frame : value.getAsJsonObject().entrySet()) {
                    frames.put(Double.parseDouble(frame.getKey()), vector(frame.getValue(), fallback));
                }
            }
            return new Track(frames);
        });
        // Brackets the time with the nearest keyframes at or below it and at or above it.
        Map.Entry<Double, Vec3> previous = track.frames().floorEntry(seconds);
        Map.Entry<Double, Vec3> next = track.frames().ceilingEntry(seconds);
        // Before the first keyframe the value clamps to that frame.
        if (previous == null) {
            return track.frames().firstEntry().getValue();
        }
        // Past the last keyframe, or exactly on one, that keyframe's value is used without
        // blending.
        if (next == null || previous.getKey().equals(next.getKey())) {
            return previous.getValue();
        }
        // Linear blend: with frames 0.0 → (0,0,0) and 0.5 → (0,10,0), seconds 0.2 gives alpha 0.4
        // and the result (0,4,0).
        double alpha = (seconds - previous.getKey()) / (next.getKey() - previous.getKey());
        return previous.getValue().lerp(next.getValue(), alpha);
    }

    private static Vec3 vector(JsonElement value, Vec3 fallback) {
        if (value == null) {
            return fallback;
        }
        // A keyframe may be an object wrapping its value under "vector", which is unwrapped
        // recursively. Anything else is read as an array whose first three numbers are used.
        if (value.isJsonObject() && value.getAsJsonObject().has("vector")) {
            return vector(value.getAsJsonObject().get("vector"), fallback);
        }
        JsonArray array = value.getAsJsonArray();
        return new Vec3(array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble());
    }

    /**
     * Loads a classpath resource under /assets/mechafauna/ as UTF-8 JSON. A missing file or a read
     * error becomes an IllegalStateException naming the path, and closing the reader also closes
     * the stream.
     */
    private static JsonObject read(String path) {
        String resource = "/assets/mechafauna/" + path;
        InputStream stream = WeaponPose.class.getResourceAsStream(resource);
        if (stream == null) {
            throw new IllegalStateException("Missing weapon resource: " + resource);
        }
        try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot read weapon resource: " + resource, exception);
        }
    }

    /**
     * parent is null for root bones, pivot already has its x negated, and rotation is the rest
     * rotation in degrees.
     */
    private record Bone(String parent, Vec3 pivot, Vec3 rotation) {
    }

    /**
     * Keyframe values sorted by time in seconds; the value from interpolation is computed from
     * neighbouring entries.
     */
    private record Track(NavigableMap<Double, Vec3> frames) {
    }
}
