/*
 * Loads armor profiles for human NPCs from JSON data files during resource reloads and equips NPCs
 * from them. Each reload parses every file on its own, rejects bad ones with a logged reason, then
 * swaps in the whole profile map at once; select, apply and applyDropPolicy all read that shared
 * map. Equipping from a profile clears the four armor slots, rolls each slot, damages items to a
 * random condition, stores the profile id on the NPC and sets capped drop chances.
 * applyDropPolicy(npc) can later rebuild those chances from the stored id.
 */
package com.obvalor.zombieapocalypse.human.equipment;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.ModItems;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.squad.SquadRole;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class HumanEquipmentManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    private static final String DIRECTORY = "zombieapocalypse/human_equipment";
    // Hardcoded ceiling on armor drop chance: even a misconfigured drop multiplier cannot exceed 1%.
    private static final double ARMOR_DROP_HARD_CAP = 0.01D;
    public static final HumanEquipmentManager INSTANCE = new HumanEquipmentManager();

    /**
     * Replaced as a whole immutable map on each reload and never changed in place, so readers on
     * other threads see either the old set or the new one.
     */
    private static volatile Map<ResourceLocation, HumanEquipmentProfileDefinition> definitions = Map.of();
    private static volatile int rejected;
    /**
     * Counts every reload, including ones where all files are rejected; rejected and lastError
     * describe only the latest reload.
     */
    private static volatile long generation;
    private static volatile String lastError = "none";

    private HumanEquipmentManager() { super(GSON, DIRECTORY); }

    protected void apply(Map<ResourceLocation, JsonElement> prepared, ResourceManager resourceManager,
                         ProfilerFiller profiler) {
        generation++;
        int failures = 0;
        String errorText = "none";
        Map<ResourceLocation, HumanEquipmentProfileDefinition> next = new LinkedHashMap<>();
        List<Map.Entry<ResourceLocation, JsonElement>> ordered = new ArrayList<>(prepared.entrySet());
        // Sorting by id string makes the parse order, and so which failure ends up in lastError,
        // the same on every reload.
        ordered.sort(Comparator.comparing(entry -> entry.getKey().toString()));
        for (Map.Entry<ResourceLocation, JsonElement> entry : ordered) {
            try {
                if (!entry.getValue().isJsonObject()) throw new IllegalArgumentException("root must be an object");
                next.put(entry.getKey(), parse(entry.getKey(), entry.getValue().getAsJsonObject()));
            } catch (RuntimeException ex) {
                failures++;
                errorText = entry.getKey() + ": " + ex.getMessage();
                ZombieApocalypseMod.LOGGER.warn("Rejected human equipment profile {}: {}", entry.getKey(),
                        ex.getMessage());
            }
        }
        definitions = Map.copyOf(next);
        rejected = failures;
        lastError = errorText;
        ZombieApocalypseMod.LOGGER.info("Loaded {} human NPC equipment profile(s) ({} rejected)",
                definitions.size(), rejected);
    }

    /**
     * Singular and plural keys are merged, and an empty faction or role set later matches any NPC.
     * Weight defaults to 1 (allowed 1..10000) and drop_chance to 1.0. Keys inside equipment other
     * than the four slot names are ignored.
     */
    private static HumanEquipmentProfileDefinition parse(ResourceLocation id, JsonObject root) {
        Set<String> factions = new LinkedHashSet<>();
        if (root.has("faction"))
            factions.add(normalizeFaction(root.get("faction").getAsString()));
        if (root.has("factions"))
            for (JsonElement value : root.getAsJsonArray("factions"))
                factions.add(normalizeFaction(value.getAsString()));
        Set<SquadRole> roles = EnumSet.noneOf(SquadRole.class);
        if (root.has("role")) roles.add(parseRole(root.get("role").getAsString()));
        if (root.has("roles"))
            for (JsonElement value : root.getAsJsonArray("roles")) roles.add(parseRole(value.getAsString()));
        int weight = boundedInt(root, "weight", 1, 1, 10_000);
        double dropChance = boundedDouble(root, "drop_chance", 1.0D, 0.0D, 1.0D);
        if (!root.has("equipment") || !root.get("equipment").isJsonObject())
            throw new IllegalArgumentException("equipment must be an object");
        Map<EquipmentSlot, HumanEquipmentSlotSpec> equipment = new EnumMap<>(EquipmentSlot.class);
        JsonObject object = root.getAsJsonObject("equipment");
        parseSlot(object, equipment, "head", EquipmentSlot.HEAD);
        parseSlot(object, equipment, "chest", EquipmentSlot.CHEST);
        parseSlot(object, equipment, "legs", EquipmentSlot.LEGS);
        parseSlot(object, equipment, "feet", EquipmentSlot.FEET);
        // An equipment object with none of head, chest, legs or feet fails here, so every loaded
        // profile has at least one slot.
        if (equipment.isEmpty()) throw new IllegalArgumentException("equipment profile is empty");
        return new HumanEquipmentProfileDefinition(id, Set.copyOf(factions), Set.copyOf(roles), weight,
                Map.copyOf(equipment), dropChance);
    }

    private static void parseSlot(JsonObject root, Map<EquipmentSlot, HumanEquipmentSlotSpec> output,
                                  String key, EquipmentSlot slot) {
        if (!root.has(key)) return;
        if (!root.get(key).isJsonObject())
            throw new IllegalArgumentException(key + " must be an object");
        JsonObject value = root.getAsJsonObject(key);
        // An id that does not parse gives null and is rejected; a valid id must also resolve to a
        // registered item other than Items.f_41852_.
        ResourceLocation itemId = ResourceLocation.m_135820_(requiredString(value, "id"));
        if (itemId == null) throw new IllegalArgumentException("invalid " + key + " item id");
        Item registered = ForgeRegistries.ITEMS.getValue(itemId);
        if (registered == null || registered == Items.f_41852_)
            throw new IllegalArgumentException(key + " references unknown item '" + itemId + "'");
        ItemStack probe = new ItemStack(registered);
        // The item's own armor slot must equal the key it is listed under, so a helmet listed
        // under "chest" rejects the file.
        if (Mob.m_147233_(probe) != slot)
            throw new IllegalArgumentException(key + " item '" + itemId + "' does not belong in "
                    + slot.m_20751_());
        double chance = boundedDouble(value, "chance", 1.0D, 0.0D, 1.0D);
        // Condition is the share of durability left. Both bounds must lie in 0.05..1 and default
        // to 0.35..0.80; they may be equal to give a fixed condition.
        double minCondition = boundedDouble(value, "condition_min", 0.35D, 0.05D, 1.0D);
        double maxCondition = boundedDouble(value, "condition_max", 0.80D, 0.05D, 1.0D);
        if (maxCondition < minCondition)
            throw new IllegalArgumentException(key + " condition_max below condition_min");
        output.put(slot, new HumanEquipmentSlotSpec(itemId, chance, minCondition, maxCondition));
    }

    public static HumanEquipmentProfileDefinition select(HumanNpcEntity npc) {
        if (npc == null) return null;
        // Candidates are sorted by id so the same random roll picks the same profile whatever the
        // map order.
        List<HumanEquipmentProfileDefinition> candidates = definitions.values().stream()
                .filter(definition -> definition.matches(npc.factionId(), npc.squadRole()))
                .sorted(Comparator.comparing(definition -> definition.id().toString()))
                .toList();
        if (candidates.isEmpty()) return null;
        int total = candidates.stream().mapToInt(HumanEquipmentProfileDefinition::weight).sum();
        // Weighted pick: with weights 3 and 1 the roll is 0..3. Rolls 0 to 2 go below zero on the
        // first candidate; roll 3 leaves 0 after the first and -1 after the second, so the second
        // is chosen.
        int value = npc.m_217043_().m_188503_(Math.max(1, total));
        for (HumanEquipmentProfileDefinition candidate : candidates) {
            value -= candidate.weight();
            if (value < 0) return candidate;
        }
        return candidates.get(candidates.size() - 1);
    }

    public static ApplyResult applySelected(HumanNpcEntity npc) {
        HumanEquipmentProfileDefinition selected = select(npc);
        if (selected == null) {
            // With no matching profile the NPC gets only the starter chestplate at a drop chance
            // of 0, and the result reports failure with one slot filled.
            clear(npc);
            npc.m_8061_(EquipmentSlot.CHEST,
                    new ItemStack(ModItems.SURVIVOR_CHESTPLATE.get()));
            npc.setEquipmentProfileId("fallback_survivor");
            applyDropPolicy(npc, 0.0D);
            return new ApplyResult(false, "no profile: starter vest applied", null, 1);
        }
        return apply(npc, selected);
    }

    public static ApplyResult apply(HumanNpcEntity npc, ResourceLocation id) {
        // A null or unknown id returns a failure and leaves the NPC's equipment as it is.
        HumanEquipmentProfileDefinition definition = id == null ? null : definitions.get(id);
        if (definition == null)
            return new ApplyResult(false, "unknown equipment profile " + id, id, 0);
        return apply(npc, definition);
    }

    private static ApplyResult apply(HumanNpcEntity npc, HumanEquipmentProfileDefinition definition) {
        if (npc == null || definition == null)
            return new ApplyResult(false, "missing npc/profile", null, 0);
        // Clearing first means slots the profile skips or fails to roll end up empty instead of
        // keeping old gear.
        clear(npc);
        int equipped = 0;
        for (Map.Entry<EquipmentSlot, HumanEquipmentSlotSpec> entry : definition.equipment().entrySet()) {
            HumanEquipmentSlotSpec spec = entry.getValue();
            // Each slot rolls on its own: a chance of 1.0 always equips and 0.0 never does.
            if (npc.m_217043_().m_188500_() >= spec.chance()) continue;
            // Items are looked up again at equip time; an item that no longer resolves, or one
            // whose slot does not match, skips only that slot.
            Item item = ForgeRegistries.ITEMS.getValue(spec.itemId());
            if (item == null || item == Items.f_41852_) continue;
            ItemStack stack = new ItemStack(item);
            if (Mob.m_147233_(stack) != entry.getKey()) {
                ZombieApocalypseMod.LOGGER.warn("Equipment profile {} item {} does not belong in {}",
                        definition.id(), spec.itemId(), entry.getKey().m_20751_());
                continue;
            }
            applyCondition(npc, stack, spec.minCondition(), spec.maxCondition());
            npc.m_8061_(entry.getKey(), stack);
            equipped++;
        }
        // If every roll missed, the first slot the profile defines, checked in chest, head, legs,
        // feet order, is equipped whatever its chance, so the NPC normally keeps at least one
        // piece.
        if (equipped == 0) {
            EquipmentSlot firstAvailable = null;
            for (EquipmentSlot slot : new EquipmentSlot[] {
                    EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.LEGS, EquipmentSlot.FEET
            }) {
                if (definition.equipment().containsKey(slot)) {
                    firstAvailable = slot;
                    break;
                }
            }
            if (firstAvailable != null) {
                HumanEquipmentSlotSpec spec = definition.equipment().get(firstAvailable);
                Item item = ForgeRegistries.ITEMS.getValue(spec.itemId());
                if (item != null && item != Items.f_41852_) {
                    ItemStack stack = new ItemStack(item);
                    if (Mob.m_147233_(stack) == firstAvailable) {
                        applyCondition(npc, stack, spec.minCondition(), spec.maxCondition());
                        npc.m_8061_(firstAvailable, stack);
                        equipped++;
                    }
                }
            }
        }
        // The result reports success even when no slot was filled.
        npc.setEquipmentProfileId(definition.id().toString());
        applyDropPolicy(npc, definition.dropChance());
        return new ApplyResult(true, "applied", definition.id(), equipped);
    }

    private static void applyCondition(HumanNpcEntity npc, ItemStack stack, double min, double max) {
        // Items that cannot take damage, or have a durability of 1 or less, keep full condition.
        if (!stack.m_41763_() || stack.m_41776_() <= 1) return;
        // Condition is uniform between min and max, and damage takes away the rest. Example:
        // durability 240 at condition 0.5 gives damage 120. The clamp to durability minus 1 keeps
        // an item from spawning broken.
        double condition = min + npc.m_217043_().m_188500_() * Math.max(0.0D, max - min);
        int damage = (int) Math.round(stack.m_41776_() * (1.0D - condition));
        stack.m_41721_(Math.max(0, Math.min(stack.m_41776_() - 1, damage)));
    }

    /**
     * Sets the drop chance of all four armor slots, capped so armor is rarely obtained from NPC deaths.
     * Equipment on the live entity is left untouched.
     */
    public static void applyDropPolicy(HumanNpcEntity npc, double profileChance) {
        if (npc == null) return;
        float scarceChance = (float) scarceArmorDropChance(profileChance);
        npc.m_21409_(EquipmentSlot.HEAD, scarceChance);
        npc.m_21409_(EquipmentSlot.CHEST, scarceChance);
        npc.m_21409_(EquipmentSlot.LEGS, scarceChance);
        npc.m_21409_(EquipmentSlot.FEET, scarceChance);
    }

    public static void applyDropPolicy(HumanNpcEntity npc) {
        if (npc == null) return;
        // Rebuilds chances from the stored profile id; an id that does not parse or is not in the
        // current map gives a chance of 0.
        ResourceLocation id = ResourceLocation.m_135820_(npc.equipmentProfileId());
        HumanEquipmentProfileDefinition selected = id == null ? null : definitions.get(id);
        applyDropPolicy(npc, selected == null ? 0.0D : selected.dropChance());
    }

    private static double scarceArmorDropChance(double policyChance) {
        // The product is clamped to 0..1 before the cap. Example: profile chance 1.0 with a
        // multiplier of 0.5 gives 0.5, cut to the 0.01 cap; 0.004 with a multiplier of 2 gives
        // 0.008.
        double configured = Math.max(0.0D, Math.min(1.0D, policyChance
                * ApocalypseConfig.VALUES.humanNpcLootChanceMultiplier.get()));
        return Math.min(ARMOR_DROP_HARD_CAP, configured);
    }

    public static void clear(HumanNpcEntity npc) {
        if (npc == null) return;
        npc.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        npc.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        npc.m_8061_(EquipmentSlot.LEGS, ItemStack.f_41583_);
        npc.m_8061_(EquipmentSlot.FEET, ItemStack.f_41583_);
        npc.setEquipmentProfileId("none");
        // Passing 1.0 leaves drop chance at whatever the multiplier and cap allow, until a caller
        // sets the profile's own chance.
        applyDropPolicy(npc, 1.0D);
    }

    public static List<ResourceLocation> ids() {
        // Sorted by id string so the listing is stable.
        return definitions.keySet().stream().sorted(Comparator.comparing(ResourceLocation::toString)).toList();
    }

    public static String diagnostics() {
        return "loaded=" + definitions.size() + " rejected=" + rejected + " generation=" + generation
                + " lastError=" + lastError;
    }

    private static String normalizeFaction(String raw) {
        if (raw == null || raw.isBlank()) throw new IllegalArgumentException("blank faction");
        // "*" is kept as a wildcard. Other names are lowercased and parsed, so "Foo:Bar" is stored
        // as "foo:bar" and must match the NPC's faction id in that form.
        if (raw.equals("*")) return "*";
        ResourceLocation id = ResourceLocation.m_135820_(raw.toLowerCase(Locale.ROOT));
        if (id == null) throw new IllegalArgumentException("invalid faction '" + raw + "'");
        return id.toString();
    }

    private static SquadRole parseRole(String raw) {
        try {
            // Role names are trimmed and case-insensitive; any failure in the lookup becomes an
            // "unknown role" rejection.
            return SquadRole.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (RuntimeException ex) {
            throw new IllegalArgumentException("unknown role '" + raw + "'");
        }
    }

    private static String requiredString(JsonObject object, String key) {
        // Any primitive is accepted, so a number is read as its text.
        if (!object.has(key) || !object.get(key).isJsonPrimitive())
            throw new IllegalArgumentException("missing '" + key + "'");
        String value = object.get(key).getAsString();
        if (value == null || value.isBlank()) throw new IllegalArgumentException("blank '" + key + "'");
        return value;
    }

    private static int boundedInt(JsonObject object, String key, int fallback, int min, int max) {
        if (!object.has(key)) return fallback;
        // A non-numeric value throws from the Gson getter, and apply catches that the same way as
        // a range error.
        int value = object.get(key).getAsInt();
        if (value < min || value > max)
            throw new IllegalArgumentException(key + " outside " + min + ".." + max);
        return value;
    }

    private static double boundedDouble(JsonObject object, String key, double fallback, double min,
                                        double max) {
        if (!object.has(key)) return fallback;
        double value = object.get(key).getAsDouble();
        // NaN and infinities are rejected along with values out of range.
        if (!Double.isFinite(value) || value < min || value > max)
            throw new IllegalArgumentException(key + " outside " + min + ".." + max);
        return value;
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> prepared, ResourceManager resourceManager,
                           ProfilerFiller profiler) {
        // Passes the reload's prepared JSON to the apply method above, which does the parsing and
        // the swap.
        apply(prepared, resourceManager, profiler);
    }

    /**
     * Result of an equip call; equippedSlots counts the armor pieces actually placed.
     */
    public record ApplyResult(boolean success, String message, ResourceLocation profileId,
                              int equippedSlots) {}
}
