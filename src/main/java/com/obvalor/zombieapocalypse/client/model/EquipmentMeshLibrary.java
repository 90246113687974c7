/*
 * Turns per-visual JSON geometry into triangle lists grouped by body part and caches them by
 * visualId. get loads zombieapocalypse:models/equipment/<visualId>_geometry.json on first request
 * and hands the JSON to parse, which builds MeshData from pivots, parts, vertices and faces; clear
 * empties the cache so later gets read again. get and clear both lock the class.
 */
package com.obvalor.zombieapocalypse.client.model;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Vector3f;

/** Loads equipment geometry and applies vanilla armor-bone offsets. */
public final class EquipmentMeshLibrary {
    /**
     * Failed loads store EMPTY here too, so a missing or broken file is not retried until clear
     * runs.
     */
    private static final Map<String, MeshData> CACHE = new HashMap<>();
    private static final MeshData EMPTY = new MeshData(Map.of());

    private EquipmentMeshLibrary() {
    }

    public static synchronized MeshData get(String visualId) {
        return CACHE.computeIfAbsent(visualId, EquipmentMeshLibrary::load);
    }

    public static synchronized void clear() {
        CACHE.clear();
    }

    private static MeshData load(String visualId) {
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "models/equipment/" + visualId + "_geometry.json");
        try {
            Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(location);
            if (resource.isEmpty()) {
                ZombieApocalypseMod.LOGGER.error("Missing equipment geometry {}", location);
                return EMPTY;
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(resource.get().m_215507_(), StandardCharsets.UTF_8))) {
                return parse(JsonParser.parseReader(reader).getAsJsonObject());
            }
        } catch (Exception error) {
            ZombieApocalypseMod.LOGGER.error("Could not load equipment geometry {}", location, error);
            return EMPTY;
        }
    }

    /**
     * No parts array yields EMPTY; no pivots puts every pivot at the origin. Malformed entries
     * throw to the caller.
     */
    static MeshData parse(JsonObject root) {
        Map<String, Vector3f> pivots = new HashMap<>();
        JsonObject pivotObject = root.getAsJsonObject("pivots");
        if (pivotObject != null) for (Map.Entry<String, JsonElement> entry : pivotObject.entrySet()) {
            JsonArray p = entry.getValue().getAsJsonArray();
            pivots.put(entry.getKey(), new Vector3f(p.get(0).getAsFloat(), p.get(1).getAsFloat(), p.get(2).getAsFloat()));
        }
        Map<String, List<Triangle>> grouped = new HashMap<>();
        JsonArray parts = root.getAsJsonArray("parts");
        if (parts == null) return EMPTY;
        for (JsonElement rawPart : parts) {
            JsonObject part = rawPart.getAsJsonObject();
            String group = part.get("group").getAsString();
            Vector3f pivot = pivots.getOrDefault(group, new Vector3f());
            Vector3f boneOffset = vanillaBoneOffset(group);
            // Only Head parts get widened, and only along X and Z; Y is never scaled.
            float headClearance = "Head".equals(group) ? headWidthScale(root, group) : 1.0F;
            JsonArray rawVertices = part.getAsJsonArray("vertices");
            // Parts with under three vertices produce nothing and do not create a group entry.
            if (rawVertices == null || rawVertices.size() < 3) continue;
            List<Vector3f> vertices = new ArrayList<>(rawVertices.size());
            Vector3f centroid = new Vector3f();
            for (JsonElement rawVertex : rawVertices) {
                // Example: vertex (4, 10, 2) with pivot (0, 8, 0) in group LeftArm gives x = 4 /
                // 16 = 0.25, y = (-2 - 2) / 16 = -0.25, z = 2 / 16 = 0.125.
                JsonArray v = rawVertex.getAsJsonArray();
                // Source vertices are Y-up around a part pivot; Minecraft body parts are Y-down around the joint.
                Vector3f transformed = new Vector3f(
                        ((v.get(0).getAsFloat() - pivot.x) * headClearance + boneOffset.x) / 16F,
                        (-(v.get(1).getAsFloat() - pivot.y) + boneOffset.y) / 16F,
                        ((v.get(2).getAsFloat() - pivot.z) * headClearance + boneOffset.z) / 16F);
                vertices.add(transformed);
                centroid.add(transformed);
            }
            centroid.div(vertices.size());
            JsonArray faces = part.getAsJsonArray("faces");
            if (faces == null) continue;
            // The group list exists before faces are checked, so a group can map to an empty list
            // when every face is rejected.
            List<Triangle> triangles = grouped.computeIfAbsent(group, ignored -> new ArrayList<>());
            for (JsonElement rawFace : faces) {
                JsonObject face = rawFace.getAsJsonObject();
                JsonArray indices = face.getAsJsonArray("indices");
                JsonArray uv = face.getAsJsonArray("uv");
                // A face needs at least three indices and exactly one UV pair per index; otherwise
                // it is skipped.
                if (indices == null || uv == null || indices.size() < 3 || uv.size() != indices.size()) continue;
                int vertexCount = indices.size();
                Vector3f faceCentroid = new Vector3f();
                for (int i = 0; i < vertexCount; i++) faceCentroid.add(vertices.get(indices.get(i).getAsInt()));
                faceCentroid.div(vertexCount);
                Vector3f va = vertices.get(indices.get(0).getAsInt());
                Vector3f vb = vertices.get(indices.get(1).getAsInt());
                Vector3f vc = vertices.get(indices.get(2).getAsInt());
                Vector3f normal = new Vector3f(vb).sub(va).cross(new Vector3f(vc).sub(va));
                // The normal comes from the first three vertices only, so a polygon whose first
                // three are near-collinear or coincident is dropped even if later vertices are
                // not.
                if (normal.lengthSquared() < 0.00000001F) continue;
                normal.normalize();
                Vector3f outward = new Vector3f(faceCentroid).sub(centroid);
                // If the normal points back toward the part centroid it is negated and each
                // triangle's winding is reversed to match; a face centred on the centroid, within
                // tolerance, keeps its original orientation.
                boolean flipped = outward.lengthSquared() > 0.00000001F && normal.dot(outward) < 0F;
                if (flipped) normal.negate();
                Vertex first = vertex(vertices, indices, uv, 0);
                // Fan triangulation: n indices give n - 2 triangles sharing the first vertex, e.g.
                // quad 0,1,2,3 becomes (0,1,2) and (0,2,3); each gets its own normal copy since
                // Vector3f is mutable.
                for (int i = 1; i < vertexCount - 1; i++) {
                    Vertex second = vertex(vertices, indices, uv, i);
                    Vertex third = vertex(vertices, indices, uv, i + 1);
                    triangles.add(flipped ? new Triangle(first, third, second, new Vector3f(normal))
                            : new Triangle(first, second, third, new Vector3f(normal)));
                }
            }
        }
        Map<String, List<Triangle>> immutable = new HashMap<>();
        grouped.forEach((group, list) -> immutable.put(group, List.copyOf(list)));
        return new MeshData(Collections.unmodifiableMap(immutable));
    }

    /**
     * Missing or unlisted name fields use 1.055.
     */
    private static float headWidthScale(JsonObject root, String group) {
        if (!"Head".equals(group)) return 1F;
        return switch (root.has("name") ? root.get("name").getAsString() : "") {
            case "scrapworker" -> 1.15F;
            case "rescue_diver" -> 1.125F;
            default -> 1.055F;
        };
    }

    /**
     * Offsets apply before the division by 16: the arm shift of -2 ends as -0.125 in Y, the leg
     * shifts as ±0.00625 in X; foot groups reuse their leg's offset.
     */
    private static Vector3f vanillaBoneOffset(String group) {
        return switch (group) {
            case "LeftArm", "RightArm" -> new Vector3f(0F, -2F, 0F);
            case "LeftLeg", "LeftFoot" -> new Vector3f(0.1F, 0F, 0F);
            case "RightLeg", "RightFoot" -> new Vector3f(-0.1F, 0F, 0F);
            default -> new Vector3f();
        };
    }

    private static Vertex vertex(List<Vector3f> vertices, JsonArray indices, JsonArray uv, int index) {
        Vector3f position = new Vector3f(vertices.get(indices.get(index).getAsInt()));
        JsonArray pair = uv.get(index).getAsJsonArray();
        // UVs are divided by 512, so a pair of (256, 128) becomes (0.5, 0.25).
        return new Vertex(position, pair.get(0).getAsFloat() / 512F, pair.get(1).getAsFloat() / 512F);
    }

    public record MeshData(Map<String, List<Triangle>> groups) {
        public List<Triangle> group(String name) {
            // Unknown group names give an empty list, never null.
            return groups.getOrDefault(name, List.of());
        }
    }

    public record Vertex(Vector3f position, float u, float v) {
    }

    public record Triangle(Vertex a, Vertex b, Vertex c, Vector3f normal) {
    }
}
