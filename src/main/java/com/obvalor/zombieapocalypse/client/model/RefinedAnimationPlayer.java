/*
 * Loads Bedrock-style animation and geometry JSON from the classpath the first time a file id is
 * requested, and caches the parsed clips and rigs. A failed load is cached as a sentinel until
 * clearCache runs. apply and applyLocalTrack add each bone's sampled rotation and offset to the
 * part with the same name. applyFlatHumanoid first combines each humanoid bone's pivot-relative
 * transform with its rig parents, then splits the result back into offset and rotation deltas. The
 * hit-reaction methods turn an entity's reaction state into a clip name, a time and a weight for
 * those two paths. Every method adds to the parts' current values, so repeated calls without a
 * reset accumulate.
 */
package com.obvalor.zombieapocalypse.client.model;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client-only loader for Blockbench animation JSON files. The player applies
 * only ModelPart joint deltas, so Bedrock keyframes update the existing
 * humanoid mesh without editing cube coordinates, texture mapping or box counts.
 */
public final class RefinedAnimationPlayer {
    /**
     * Equal to π/180; keyframe rotations are read in degrees and converted to radians by this
     * factor.
     */
    private static final float DEG = 0.017453292F;
    /**
     * One entry per file id, filled on first lookup. A missing or broken file is stored as
     * MISSING, so it is warned about once and not retried until clearCache.
     */
    private static final Map<String, AnimationSet> CACHE = new ConcurrentHashMap<>();
    /**
     * Same caching rule as CACHE, for the .geo.json rigs; a failure is stored as MISSING_RIG.
     */
    private static final Map<String, RigDefinition> RIG_CACHE = new ConcurrentHashMap<>();
    /**
     * The two sentinels are compared by identity in available and applyFlatHumanoid, so a loader
     * must return these exact instances to signal failure.
     */
    private static final AnimationSet MISSING = new AnimationSet(Map.of());
    private static final RigDefinition MISSING_RIG = new RigDefinition(Map.of());

    // Bedrock pivots are Y-up, while ModelPart offsets are Y-down from the top
    // of a 24-pixel humanoid, so Bedrock pivot [x, y, z] becomes [x, 24 - y, z].
    private static final float BEDROCK_HUMANOID_TOP_Y = 24.0F;
    /**
     * Bones skipped by the direct-track pass in applyFlatHumanoid. Tracks for root and pelvis
     * reach parts only as parents inside globalBoneTransform, and a hat track is not applied by
     * that method.
     */
    private static final Set<String> FLAT_HUMANOID_BONES = Set.of(
            "root", "pelvis", "body", "head", "right_arm", "left_arm", "right_leg", "left_leg", "hat"
    );

    private RefinedAnimationPlayer() {}

    /**
     * Empties both caches, so the next lookup reloads from the classpath, including files that
     * failed before.
     */
    public static void clearCache() {
        CACHE.clear();
        RIG_CACHE.clear();
    }

    /**
     * True only when both the animation set and the rig loaded. The call also triggers loading and
     * caching of both.
     */
    static boolean available(String fileId) {
        return set(fileId) != MISSING && rig(fileId) != MISSING_RIG;
    }

    static boolean availableFlatHumanoid(String fileId) {
        return set(fileId) != MISSING && rig(fileId) != MISSING_RIG;
    }

    /**
     * Returns 0 when no clip matches, which makes cycleTime and fitToTicks fall back to their
     * unwrapped branches.
     */
    static float duration(String fileId, String animationSuffix) {
        AnimationClip clip = set(fileId).find(animationSuffix);
        return clip == null ? 0.0F : clip.lengthSeconds;
    }

    /**
     * Wraps a time in seconds into the clip's duration so the clip loops.
     * Clips without a usable length return the time unwrapped.
     */
    static float cycleTime(String fileId, String animationSuffix, float timeSeconds) {
        float duration = duration(fileId, animationSuffix);
        // Example: a clip of 2.0 s with 5.5 s requested returns 5.5 % 2.0 = 1.5.
        if (duration <= 0.0001F) return Math.max(0.0F, timeSeconds);
        float safe = Float.isFinite(timeSeconds) ? Math.max(0.0F, timeSeconds) : 0.0F;
        return safe % duration;
    }

    /**
     * Maps the progress ageTicks / totalTicks onto the clip's own duration, so
     * the clip reaches its last keyframe when ageTicks reaches totalTicks.
     */
    static float fitToTicks(String fileId, String animationSuffix, float ageTicks, float totalTicks) {
        float clipDuration = duration(fileId, animationSuffix);
        // With no usable clip, ticks are turned into seconds at 20 ticks per second.
        if (clipDuration <= 0.0001F) return Math.max(0.0F, ageTicks) / 20.0F;
        float safeAge = Float.isFinite(ageTicks) ? Math.max(0.0F, ageTicks) : 0.0F;
        // A total below 1 becomes 1, which avoids division by zero. Example: a 1.5 s clip at age
        // 10 of 20 ticks gives 0.5 × 1.5 = 0.75 s.
        float safeTotal = Float.isFinite(totalTicks) ? Math.max(1.0F, totalTicks) : 1.0F;
        return Mth.m_14036_(safeAge / safeTotal, 0.0F, 1.0F) * clipDuration;
    }

    /**
     * Adds the clip's per-bone rotation and position to the matching parts.
     * Missing bones are ignored; returns false when the clip or the parts are
     * missing, so the caller keeps its procedural pose.
     */
    static boolean apply(String fileId, String animationSuffix, float timeSeconds,
                         Map<String, ModelPart> parts, float weight) {
        AnimationClip clip = set(fileId).find(animationSuffix);
        if (clip == null || parts == null || parts.isEmpty()) return false;
        // Weight is clamped to 0–2, and a non-finite weight becomes 1. Weight scales the angles
        // and offsets rather than blending between poses, so 2 doubles the motion.
        float safeWeight = Float.isFinite(weight) ? Mth.m_14036_(weight, 0.0F, 2.0F) : 1.0F;
        // A zero weight still reports success, so the caller treats the clip as applied even
        // though no part changed.
        if (safeWeight <= 0.0001F) return true;
        float time = clip.sampleTime(timeSeconds);
        for (Map.Entry<String, BoneTrack> entry : clip.bones.entrySet()) {
            ModelPart part = parts.get(entry.getKey());
            if (part == null) continue;
            BoneTrack track = entry.getValue();
            if (track.rotation != null) {
                Vec3f value = track.rotation.sample(time);
                // Rotation fields receive keyframe degrees converted to radians and added to
                // whatever the part already holds.
                part.f_104203_ += value.x * DEG * safeWeight;
                part.f_104204_ += value.y * DEG * safeWeight;
                part.f_104205_ += value.z * DEG * safeWeight;
            }
            if (track.position != null) {
                Vec3f value = track.position.sample(time);
                part.f_104200_ += value.x * safeWeight;
                // Y is subtracted because keyframe positions are Y-up while part offsets are
                // Y-down. Example: a keyframe y of 2 lowers the part's value by 2.
                part.f_104201_ -= value.y * safeWeight;
                part.f_104202_ += value.z * safeWeight;
            }
        }
        return true;
    }

    /**
     * Humanoid bridge for models whose ModelParts are flat entries rather than
     * Bedrock parents/children. Each humanoid bone's transform is combined with
     * every parent transform in the rig, then flattened into position and
     * rotation deltas on the body, head and limb ModelParts.
     */
    static boolean applyFlatHumanoid(String fileId, String animationSuffix, float timeSeconds,
                                     Map<String, ModelPart> parts, float weight) {
        AnimationClip clip = set(fileId).find(animationSuffix);
        RigDefinition rig = rig(fileId);
        if (clip == null || rig == MISSING_RIG || parts == null || parts.isEmpty()) return false;
        float safeWeight = Float.isFinite(weight) ? Mth.m_14036_(weight, 0.0F, 2.0F) : 1.0F;
        if (safeWeight <= 0.0001F) return true;
        float time = clip.sampleTime(timeSeconds);
        // Memo shared by all six bones in this call, so a parent such as body is computed once
        // even when both arms and the head depend on it.
        Map<String, Matrix4f> matrices = new HashMap<>();
        for (String boneName : List.of("body", "head", "right_arm", "left_arm", "right_leg", "left_leg")) {
            ModelPart part = parts.get(boneName);
            if (part == null) continue;
            Matrix4f transform = globalBoneTransform(boneName, clip, rig, time, safeWeight, matrices);
            // A bone absent from the rig yields null and leaves its part untouched.
            if (transform != null) flattenTransformOntoPart(transform, part);
        }

        // Preserve direct transforms for any custom clip bones that are not in
        // the flat humanoid bone set.
        for (Map.Entry<String, BoneTrack> entry : clip.bones.entrySet()) {
            // Humanoid bones were handled through the rig above; applying their tracks again here
            // would add them twice.
            if (FLAT_HUMANOID_BONES.contains(entry.getKey())) continue;
            ModelPart part = parts.get(entry.getKey());
            if (part == null) continue;
            applyLocalTrack(part, entry.getValue(), time, safeWeight);
        }
        return true;
    }

    static boolean applyFlatHumanoidHitReaction(String fileId, AbstractInfected entity, float ageInTicks,
                                                Map<String, ModelPart> parts, float weight) {
        if (entity == null || !entity.hasActiveHitReaction(ageInTicks)) return false;
        String suffix = hitReactionSuffix(entity.lastHitReaction());
        if (suffix == null) return false;
        // Example: weight 1 and strength 2 give 2, clamped to 1.75; apply then clamps again to
        // 0–2.
        float visualWeight = Mth.m_14036_(weight * entity.hitReactionStrength(), 0.0F, 1.75F);
        // Reaction age is in ticks and converted to seconds at 20 per tick for sampling.
        return applyFlatHumanoid(fileId, suffix, entity.hitReactionAge(ageInTicks) / 20.0F, parts, visualWeight);
    }

    private static String hitReactionSuffix(int reaction) {
        // Turns the entity's reaction code into a clip suffix that AnimationSet.find resolves; an
        // unknown code returns null and the caller keeps its current pose.
        return switch (reaction) {
            case AbstractInfected.HIT_HEAD_FRONT -> "hit_head_front";
            case AbstractInfected.HIT_HEAD_LEFT -> "hit_head_left";
            case AbstractInfected.HIT_HEAD_RIGHT -> "hit_head_right";
            case AbstractInfected.HIT_TORSO_FRONT -> "hit_torso_front";
            case AbstractInfected.HIT_TORSO_BACK -> "hit_torso_back";
            case AbstractInfected.HIT_ARM_LEFT -> "hit_arm_left";
            case AbstractInfected.HIT_ARM_RIGHT -> "hit_arm_right";
            case AbstractInfected.HIT_LEG_LEFT -> "hit_leg_left";
            case AbstractInfected.HIT_LEG_RIGHT -> "hit_leg_right";
            default -> null;
        };
    }

    private static Matrix4f globalBoneTransform(String boneName, AnimationClip clip, RigDefinition rig,
                                                float time, float weight, Map<String, Matrix4f> memo) {
        Matrix4f cached = memo.get(boneName);
        // The memo returns a bone already resolved in this call, so shared parents are not
        // recomputed.
        if (cached != null) return cached;
        BoneDefinition definition = rig.bones.get(boneName);
        if (definition == null) return null;
        Matrix4f local = localBoneTransform(definition, clip.bones.get(boneName), time, weight);
        Matrix4f result;
        // A parent name not present in the rig is ignored and the bone is treated as a root.
        if (definition.parent != null && rig.bones.containsKey(definition.parent)) {
            Matrix4f parent = globalBoneTransform(definition.parent, clip, rig, time, weight, memo);
            // Parent × local applies the bone's own transform first and then its parent's.
            // Example: body under pelvis gives pelvis × body.
            result = parent == null ? local : new Matrix4f(parent).mul(local);
        } else {
            result = local;
        }
        memo.put(boneName, result);
        return result;
    }

    private static Matrix4f localBoneTransform(BoneDefinition definition, BoneTrack track, float time,
                                               float weight) {
        // A bone with no track gets zero rotation and zero offset, so its local matrix reduces to
        // translate(p)·translate(−p), the identity.
        Vec3f rotation = track == null || track.rotation == null ? Vec3f.ZERO : track.rotation.sample(time);
        Vec3f position = track == null || track.position == null ? Vec3f.ZERO : track.position.sample(time);
        float px = definition.pivot.x;
        float py = definition.pivot.y;
        float pz = definition.pivot.z;
        float tx = position.x * weight;
        // Y is negated to match the Y-down offsets, as in apply.
        float ty = -position.y * weight;
        float tz = position.z * weight;
        float xr = rotation.x * DEG * weight;
        float yr = rotation.y * DEG * weight;
        float zr = rotation.z * DEG * weight;
        // Rotates about the rig pivot by moving the pivot to the origin, rotating, and moving
        // back, with the keyframe offset added to the outer move.
        return new Matrix4f()
                .translate(px + tx, py + ty, pz + tz)
                .rotateZYX(zr, yr, xr)
                .translate(-px, -py, -pz);
    }

    private static void flattenTransformOntoPart(Matrix4f transform, ModelPart part) {
        // The pivot taken from the pose returned by m_233566_ is where the part sits before any
        // animation, so the difference computed below is a delta added on top.
        PartPose initial = part.m_233566_();
        Vector3f pivot = new Vector3f(initial.f_171405_, initial.f_171406_, initial.f_171407_);
        Vector3f transformedPivot = transform.transformPosition(new Vector3f(pivot));
        // The pivot moved by the combined transform, minus its original place, becomes the offset
        // delta. Example: a pure shift of (0, −2, 0) moves pivot (5, 2, 0) to (5, 0, 0) and lowers
        // the offset by 2 with no rotation.
        part.f_104200_ += transformedPivot.x - pivot.x;
        part.f_104201_ += transformedPivot.y - pivot.y;
        part.f_104202_ += transformedPivot.z - pivot.z;

        // Normalizing removes any scale from the matrix before extracting angles; the ZYX order
        // matches the rotateZYX used to build each local transform.
        Quaternionf rotation = transform.getUnnormalizedRotation(new Quaternionf()).normalize();
        Vector3f euler = rotation.getEulerAnglesZYX(new Vector3f());
        part.f_104203_ += euler.x;
        part.f_104204_ += euler.y;
        part.f_104205_ += euler.z;
    }

    /**
     * Same additive rule as the loop in apply: degrees to radians for rotation, and Y subtracted
     * for position.
     */
    private static void applyLocalTrack(ModelPart part, BoneTrack track, float time, float weight) {
        if (track.rotation != null) {
            Vec3f value = track.rotation.sample(time);
            part.f_104203_ += value.x * DEG * weight;
            part.f_104204_ += value.y * DEG * weight;
            part.f_104205_ += value.z * DEG * weight;
        }
        if (track.position != null) {
            Vec3f value = track.position.sample(time);
            part.f_104200_ += value.x * weight;
            part.f_104201_ -= value.y * weight;
            part.f_104202_ += value.z * weight;
        }
    }

    static boolean applyHitReaction(String fileId, AbstractInfected entity, float ageInTicks,
                                    Map<String, ModelPart> parts, float weight) {
        // Mirror of applyFlatHumanoidHitReaction, routed through apply for models whose parts map
        // directly to clip bones.
        if (entity == null || !entity.hasActiveHitReaction(ageInTicks)) return false;
        String suffix = hitReactionSuffix(entity.lastHitReaction());
        if (suffix == null) return false;
        float visualWeight = Mth.m_14036_(weight * entity.hitReactionStrength(), 0.0F, 1.75F);
        return apply(fileId, suffix, entity.hitReactionAge(ageInTicks) / 20.0F, parts, visualWeight);
    }

    private static RigDefinition rig(String fileId) {
        return RIG_CACHE.computeIfAbsent(fileId, RefinedAnimationPlayer::loadRig);
    }

    private static RigDefinition loadRig(String fileId) {
        // Rigs are read from blockbench/refined, while animations come from animations/refined
        // under the same file id.
        String path = "assets/zombieapocalypse/blockbench/refined/" + fileId + ".geo.json";
        try (InputStream in = RefinedAnimationPlayer.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                ZombieApocalypseMod.LOGGER.warn("Refined rig asset {} is missing; flat-humanoid fallback remains active", path);
                return MISSING_RIG;
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // Only the first geometry entry is read. A missing, non-array or empty list counts as
            // no rig.
            if (!root.has("minecraft:geometry") || !root.get("minecraft:geometry").isJsonArray()
                    || root.getAsJsonArray("minecraft:geometry").isEmpty()) return MISSING_RIG;
            JsonObject geometry = root.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
            if (!geometry.has("bones") || !geometry.get("bones").isJsonArray()) return MISSING_RIG;
            Map<String, BoneDefinition> bones = new HashMap<>();
            for (JsonElement element : geometry.getAsJsonArray("bones")) {
                if (!element.isJsonObject()) continue;
                JsonObject bone = element.getAsJsonObject();
                if (!bone.has("name")) continue;
                String name = bone.get("name").getAsString();
                String parent = bone.has("parent") ? bone.get("parent").getAsString() : null;
                float x = 0.0F;
                // A bone with no pivot array of at least three values defaults to (0, 24, 0),
                // which is the Bedrock origin after conversion.
                float y = BEDROCK_HUMANOID_TOP_Y;
                float z = 0.0F;
                if (bone.has("pivot") && bone.get("pivot").isJsonArray()
                        && bone.getAsJsonArray("pivot").size() >= 3) {
                    JsonArray pivot = bone.getAsJsonArray("pivot");
                    x = number(pivot.get(0), 0.0F);
                    // Example: Bedrock pivot [5, 22, 0] becomes (5, 2, 0).
                    y = BEDROCK_HUMANOID_TOP_Y - number(pivot.get(1), 0.0F);
                    z = number(pivot.get(2), 0.0F);
                }
                // A repeated bone name replaces the earlier entry.
                bones.put(name, new BoneDefinition(parent, new Vec3f(x, y, z)));
            }
            return bones.isEmpty() ? MISSING_RIG : new RigDefinition(Map.copyOf(bones));
        } catch (Exception exception) {
            ZombieApocalypseMod.LOGGER.error("Could not load refined rig {}; flat-humanoid fallback remains active", fileId, exception);
            return MISSING_RIG;
        }
    }

    private static AnimationSet set(String fileId) {
        return CACHE.computeIfAbsent(fileId, RefinedAnimationPlayer::load);
    }

    private static AnimationSet load(String fileId) {
        String path = "assets/zombieapocalypse/animations/refined/" + fileId + ".animation.json";
        try (InputStream in = RefinedAnimationPlayer.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                ZombieApocalypseMod.LOGGER.warn("Refined animation asset {} is missing; procedural fallback remains active", path);
                return MISSING;
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject animations = root.getAsJsonObject("animations");
            // A missing animations object returns MISSING. A non-object value throws and is caught
            // below.
            if (animations == null || animations.size() == 0) return MISSING;
            Map<String, AnimationClip> parsed = new HashMap<>();
            for (Map.Entry<String, JsonElement> animationEntry : animations.entrySet()) {
                if (!animationEntry.getValue().isJsonObject()) continue;
                JsonObject animation = animationEntry.getValue().getAsJsonObject();
                // A missing length reads as 0, and sampleTime then passes the requested time
                // through unclamped.
                float length = number(animation.get("animation_length"), 0.0F);
                // loop is true only for a boolean-like primitive. Gson parses a string primitive
                // with Boolean.parseBoolean, so any string other than "true" gives false.
                boolean loop = animation.has("loop") && animation.get("loop").isJsonPrimitive()
                        && animation.get("loop").getAsBoolean();
                JsonObject bonesObject = animation.getAsJsonObject("bones");
                Map<String, BoneTrack> bones = new HashMap<>();
                if (bonesObject != null) {
                    for (Map.Entry<String, JsonElement> boneEntry : bonesObject.entrySet()) {
                        if (!boneEntry.getValue().isJsonObject()) continue;
                        JsonObject bone = boneEntry.getValue().getAsJsonObject();
                        Channel rotation = parseChannel(bone.get("rotation"));
                        Channel position = parseChannel(bone.get("position"));
                        // Bones with neither channel are dropped, so a bone with only scale
                        // keyframes does not appear in the clip.
                        if (rotation != null || position != null) bones.put(boneEntry.getKey(), new BoneTrack(rotation, position));
                    }
                }
                // Clips are stored under their full JSON name; AnimationSet.find also accepts the
                // part after the last dot.
                parsed.put(animationEntry.getKey(), new AnimationClip(length, loop, Map.copyOf(bones)));
            }
            ZombieApocalypseMod.LOGGER.debug("Loaded refined animation set {} ({} clips)", fileId, parsed.size());
            return parsed.isEmpty() ? MISSING : new AnimationSet(Map.copyOf(parsed));
        } catch (Exception exception) {
            ZombieApocalypseMod.LOGGER.error("Could not load refined animation set {}; procedural fallback remains active", fileId, exception);
            return MISSING;
        }
    }

    private static Channel parseChannel(JsonElement element) {
        if (element == null || !element.isJsonObject()) return null;
        List<Keyframe> frames = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            float time;
            // Keys are keyframe times in seconds. A key that does not parse as a float is skipped.
            try { time = Float.parseFloat(entry.getKey()); } catch (NumberFormatException ignored) { continue; }
            // Only array values with at least three entries are read, so object-form keyframes are
            // skipped.
            if (!entry.getValue().isJsonArray() || entry.getValue().getAsJsonArray().size() < 3) continue;
            JsonArray array = entry.getValue().getAsJsonArray();
            frames.add(new Keyframe(time, new Vec3f(number(array.get(0), 0.0F), number(array.get(1), 0.0F), number(array.get(2), 0.0F))));
        }
        if (frames.isEmpty()) return null;
        // Sorted by time, because Channel.sample binary-searches and assumes ascending times.
        frames.sort(Comparator.comparingDouble(Keyframe::time));
        float[] times = new float[frames.size()];
        Vec3f[] values = new Vec3f[frames.size()];
        for (int i = 0; i < frames.size(); i++) { times[i] = frames.get(i).time; values[i] = frames.get(i).value; }
        return new Channel(times, values);
    }

    private static float number(JsonElement element, float fallback) {
        // Returns the fallback for null, non-primitive and unparsable values, such as a string
        // that is not a number.
        try { return element == null || !element.isJsonPrimitive() ? fallback : element.getAsFloat(); }
        catch (Exception ignored) { return fallback; }
    }

    private record RigDefinition(Map<String, BoneDefinition> bones) {}
    private record BoneDefinition(String parent, Vec3f pivot) {}

    private record AnimationSet(Map<String, AnimationClip> clips) {
        AnimationClip find(String suffix) {
            // Example: the suffix "walk" matches the key "walk" exactly, or else a key such as
            // "animation.zombie.walk".
            AnimationClip exact = clips.get(suffix);
            if (exact != null) return exact;
            String tail = "." + suffix;
            // When several keys share the suffix, which one wins depends on the immutable map's
            // iteration order, which is not specified.
            for (Map.Entry<String, AnimationClip> entry : clips.entrySet())
                if (entry.getKey().endsWith(tail)) return entry.getValue();
            return null;
        }
    }

    private record AnimationClip(float lengthSeconds, boolean loop, Map<String, BoneTrack> bones) {
        float sampleTime(float requested) {
            // Example: with length 2, looping turns 5 s into 1 s, while a non-looping clip holds
            // at 2 s. Negative or non-finite times become 0.
            float t = Float.isFinite(requested) ? Math.max(0.0F, requested) : 0.0F;
            if (lengthSeconds <= 0.0001F) return t;
            if (loop) return t % lengthSeconds;
            return Math.min(t, lengthSeconds);
        }
    }
    private record BoneTrack(Channel rotation, Channel position) {}
    private record Keyframe(float time, Vec3f value) {}
    private record Channel(float[] times, Vec3f[] values) {
        Vec3f sample(float time) {
            // Times before the first keyframe hold the first value, and times after the last hold
            // the last value.
            if (times.length == 1 || time <= times[0]) return values[0];
            int last = times.length - 1;
            if (time >= times[last]) return values[last];
            int low = 0, high = last;
            // Keeps times[low] ≤ time < times[high] until the two are adjacent. Example: with
            // times [0, 0.5, 1] and time 0.75, it ends at low 1 and high 2 with alpha 0.5.
            while (low + 1 < high) {
                int mid = (low + high) >>> 1;
                if (times[mid] <= time) low = mid; else high = mid;
            }
            // The floor on span prevents division by zero when two keyframes share a time.
            float span = Math.max(0.00001F, times[high] - times[low]);
            float alpha = Mth.m_14036_((time - times[low]) / span, 0.0F, 1.0F);
            return Vec3f.lerp(values[low], values[high], alpha);
        }
    }
    private record Vec3f(float x, float y, float z) {
        private static final Vec3f ZERO = new Vec3f(0.0F, 0.0F, 0.0F);
        /**
         * Interpolates each component independently by t through Mth.m_14179_.
         */
        static Vec3f lerp(Vec3f a, Vec3f b, float t) { return new Vec3f(Mth.m_14179_(t, a.x, b.x), Mth.m_14179_(t, a.y, b.y), Mth.m_14179_(t, a.z, b.z)); }
    }
}
