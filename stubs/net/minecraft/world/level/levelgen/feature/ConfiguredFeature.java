// Stand-in for the host's net.minecraft.world.level.levelgen.feature.ConfiguredFeature: a plain stand-in, not the real class.
package net.minecraft.world.level.levelgen.feature;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class ConfiguredFeature<FC, F> {
    private static final ResourceLocation ORE = ResourceLocation.fromNamespaceAndPath("minecraft", "ore");

    private final F feature;
    private final FC config;

    public ConfiguredFeature(F feature, FC config) {
        this.feature = feature;
        this.config = config;
    }

    public F feature() {
        return feature;
    }

    public FC config() {
        return config;
    }

    // Plain: a configured feature file read from data, its type id as the feature and its config object as the config.
    public static ConfiguredFeature<JsonObject, ResourceLocation> fromJson(JsonObject json) {
        return new ConfiguredFeature<>(ResourceLocation.m_135820_(json.get("type").getAsString()), json.getAsJsonObject("config"));
    }

    // World generation is not rebuilt: only an ore feature places, its size tries in a cube around origin each turning a block
    // its first matching target's rule accepts (block_match or tag_match) into that target's state; other features change nothing.
    public boolean m_224953_(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        // Only minecraft:ore places here, as scattered single blocks; the game runs each feature's
        // own placement, while any other feature here returns false and changes nothing.
        if (!ORE.equals(feature) || !(config instanceof JsonObject ore)) return false;
        int size = ore.get("size").getAsInt();
        int radius = Math.max(1, (int) Math.ceil(Math.cbrt(size) / 2.0D));
        boolean placed = false;
        for (int i = 0; i < size; i++) {
            BlockPos pos = origin.m_7918_(random.m_188503_(2 * radius + 1) - radius, random.m_188503_(2 * radius + 1) - radius,
                    random.m_188503_(2 * radius + 1) - radius);
            Block present = level.m_8055_(pos).m_60734_();
            for (JsonElement element : ore.getAsJsonArray("targets")) {
                JsonObject rule = element.getAsJsonObject().getAsJsonObject("target");
                String type = rule.get("predicate_type").getAsString();
                boolean matches = type.equals("minecraft:block_match") ? present == Blocks.byId(ResourceLocation.m_135820_(rule.get("block").getAsString()))
                        : type.equals("minecraft:tag_match") && present.m_49966_().m_204336_(BlockTags.create(ResourceLocation.m_135820_(rule.get("tag").getAsString())));
                if (!matches) continue;
                Block block = Blocks.byId(ResourceLocation.m_135820_(element.getAsJsonObject().getAsJsonObject("state").get("Name").getAsString()));
                if (block != null) placed |= level.m_6018_().m_7731_(pos, block.m_49966_(), 2);
                break;
            }
        }
        return placed;
    }
}
