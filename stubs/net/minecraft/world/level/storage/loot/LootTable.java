// Stand-in for the host's net.minecraft.world.level.storage.loot.LootTable: a plain stand-in, not the real class.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Plain block loot: reads data/<ns>/loot_tables/blocks/<path>.json from the classpath. Only what the mod's
 * tables use is read: pools with a whole-number "rolls", plain "minecraft:item" entries, the
 * "minecraft:block_state_property" condition (on pools and entries) and "minecraft:set_count" with a whole count.
 */
public final class LootTable {
    private LootTable() {
    }

    /** Plain helper: the stacks a broken block drops; empty when it has no table. */
    public static List<ItemStack> blockDrops(BlockState state) {
        List<ItemStack> drops = new ArrayList<>();
        ResourceLocation block = state.m_60734_().getId();
        if (block == null) return drops;
        String path = "data/" + block.m_135827_() + "/loot_tables/blocks/" + block.m_135815_() + ".json";
        URL url = LootTable.class.getClassLoader().getResource(path);
        if (url == null) return drops;
        JsonObject root;
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException error) {
            throw new IllegalStateException("Could not read loot table " + path, error);
        }
        if (!root.has("pools")) return drops;
        for (JsonElement poolElement : root.getAsJsonArray("pools")) {
            JsonObject pool = poolElement.getAsJsonObject();
            if (!conditionsHold(pool, state)) continue;
            // A rolls range given as an object throws here, whereas Minecraft draws a random
            // number of rolls from it.
            int rolls = pool.has("rolls") ? pool.get("rolls").getAsInt() : 1;
            for (int roll = 0; roll < rolls; roll++) {
                for (JsonElement entryElement : pool.getAsJsonArray("entries")) {
                    JsonObject entry = entryElement.getAsJsonObject();
                    if (!"minecraft:item".equals(entry.get("type").getAsString()) || !conditionsHold(entry, state)) continue;
                    Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(entry.get("name").getAsString()));
                    if (item == null || item == Items.f_41852_) continue;
                    drops.add(new ItemStack(item, count(entry)));
                    // Minecraft instead picks at random, by weight, among all entries whose
                    // conditions hold.
                    break; // one entry per roll: the first whose conditions hold
                }
            }
        }
        return drops;
    }

    private static int count(JsonObject entry) {
        int count = 1;
        if (entry.has("functions")) {
            for (JsonElement function : entry.getAsJsonArray("functions")) {
                JsonObject object = function.getAsJsonObject();
                // Other functions, such as explosion decay or fortune bonuses, are ignored, and a
                // count given as a range throws here; Minecraft applies them.
                if ("minecraft:set_count".equals(object.get("function").getAsString())) count = object.get("count").getAsInt();
            }
        }
        return count;
    }

    private static boolean conditionsHold(JsonObject owner, BlockState state) {
        if (!owner.has("conditions")) return true;
        JsonArray conditions = owner.getAsJsonArray("conditions");
        for (JsonElement element : conditions) {
            JsonObject condition = element.getAsJsonObject();
            // Any other condition type makes the pool or entry fail here, whereas Minecraft
            // evaluates it, for example explosion survival or tool checks.
            if (!"minecraft:block_state_property".equals(condition.get("condition").getAsString())) return false;
            if (condition.has("block") && !ResourceLocation.m_135820_(condition.get("block").getAsString()).equals(state.m_60734_().getId())) return false;
            if (!condition.has("properties")) continue;
            for (Map.Entry<String, JsonElement> wanted : condition.getAsJsonObject("properties").entrySet()) {
                if (!propertyIs(state, wanted.getKey(), wanted.getValue().getAsString())) return false;
            }
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean propertyIs(BlockState state, String name, String value) {
        for (Map.Entry<Property<?>, Comparable<?>> entry : state.getValues().entrySet()) {
            Property property = entry.getKey();
            if (property.getName().equals(name)) return property.valueName(entry.getValue()).equals(value);
        }
        return false;
    }
}
