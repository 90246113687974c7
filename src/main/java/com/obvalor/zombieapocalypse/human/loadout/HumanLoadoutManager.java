/*
 * Loads survivor NPC loadouts from JSON files under the zombieapocalypse/human_loadouts data
 * directory and checks each one before storing it as a HumanLoadoutDefinition. On each resource
 * reload, apply parses the files in sorted id order and then replaces the whole definitions map in
 * one step, so readers see either the old set or the new set. select and applySelected pick a
 * matching definition by faction and role using weighted randomness, and apply builds the item
 * stacks and hands them to the NPC. The other static methods look up the loadout id stored on the
 * NPC to work out drop chances, ammo templates, ammo stock targets and ammo transfers between
 * NPCs.
 */
package com.obvalor.zombieapocalypse.human.loadout;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.inventory.HumanInventory;
import com.obvalor.zombieapocalypse.human.squad.SquadRole;
import com.obvalor.zombieapocalypse.integration.tacz.npc.TaczNpcWeaponBridge;
import com.obvalor.zombieapocalypse.integration.taczmagazines.NpcMagazineReloadCompat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The constructor is private, so INSTANCE is the only instance; apply runs only once that instance
 * is registered as a resource reload listener.
 */
public final class HumanLoadoutManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    private static final String DIRECTORY = "zombieapocalypse/human_loadouts";
    public static final HumanLoadoutManager INSTANCE = new HumanLoadoutManager();

    /**
     * Holds an immutable map that apply swaps in whole, and it stays empty until the first reload
     * finishes. Readers never see a half-built map.
     */
    private static volatile Map<ResourceLocation, HumanLoadoutDefinition> definitions = Map.of();
    /**
     * rejected, generation and lastError describe only the latest reload and are read only by
     * diagnostics.
     */
    private static volatile int rejected;
    private static volatile long generation;
    private static volatile String lastError = "none";
    /**
     * This is the ceiling for every chance scarceDropChance returns, whatever the policy or config
     * multiplier; 0.005 is half a percent.
     */
    private static final double HUMAN_DROP_HARD_CAP = 0.005;

    private HumanLoadoutManager() {
        super(GSON, DIRECTORY);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> prepared, ResourceManager manager,
                         ProfilerFiller profiler) {
        // This runs before parsing, so generation counts every reload, including one where every
        // file is rejected.
        generation++;
        int failures = 0;
        String errorText = "none";
        Map<ResourceLocation, HumanLoadoutDefinition> next = new LinkedHashMap<>();
        List<Map.Entry<ResourceLocation, JsonElement>> ordered = new ArrayList<>(prepared.entrySet());
        // Sorting by id string fixes the order of parsing and log lines. When several files fail,
        // lastError keeps the failure whose id sorts last.
        ordered.sort(Comparator.comparing(value -> value.getKey().toString()));
        for (Map.Entry<ResourceLocation, JsonElement> entry : ordered) {
            // Each file succeeds or fails on its own. Any RuntimeException, including Gson's on a
            // value of the wrong type, rejects only that file and the rest still load.
            try {
                if (!entry.getValue().isJsonObject()) {
                    throw new IllegalArgumentException("root must be an object");
                }
                HumanLoadoutDefinition definition = parse(entry.getKey(),
                        entry.getValue().getAsJsonObject());
                next.put(entry.getKey(), definition);
            } catch (RuntimeException error) {
                failures++;
                errorText = entry.getKey() + ": " + error.getMessage();
                ZombieApocalypseMod.LOGGER.warn("Rejected human loadout {}: {}",
                        entry.getKey(), error.getMessage());
            }
        }
        // The map is published only after the loop. A file that now fails therefore drops out of
        // the new set instead of keeping its previous definition.
        definitions = Map.copyOf(next);
        rejected = failures;
        lastError = errorText;
        ZombieApocalypseMod.LOGGER.info("Loaded {} human NPC loadout(s) ({} rejected)",
                definitions.size(), rejected);
    }

    /**
     * Any problem here is thrown as a RuntimeException, which apply turns into a rejection of the
     * whole file.
     */
    private static HumanLoadoutDefinition parse(ResourceLocation id, JsonObject root) {
        // The singular "faction" and the plural "factions" merge into one set, so duplicates
        // collapse. An empty set is passed on, and HumanLoadoutDefinition.matches decides what it
        // means.
        Set<String> factions = new LinkedHashSet<>();
        if (root.has("faction")) {
            factions.add(normalizeFaction(root.get("faction").getAsString()));
        }
        if (root.has("factions")) {
            JsonArray values = requiredArray(root, "factions");
            for (JsonElement value : values) {
                factions.add(normalizeFaction(value.getAsString()));
            }
        }
        // Roles follow the same merge as factions, into an EnumSet, so repeating a role has no
        // effect.
        java.util.Set<SquadRole> roles = EnumSet.noneOf(SquadRole.class);
        if (root.has("role")) {
            roles.add(parseRole(root.get("role").getAsString()));
        }
        if (root.has("roles")) {
            JsonArray values = requiredArray(root, "roles");
            for (JsonElement value : values) {
                roles.add(parseRole(value.getAsString()));
            }
        }
        // Weight defaults to 1 and must lie between 1 and 10000, so the weight total in select is
        // positive for any non-empty candidate list.
        int weight = boundedInt(root, "weight", 1, 1, 10_000);
        // Primary and secondary are weapon slots, so parseItem rejects ammo in them. A value that
        // is not an object makes getAsJsonObject throw, which rejects the file.
        HumanLoadoutItemSpec primary = root.has("primary")
                ? parseItem(root.getAsJsonObject("primary"), true) : null;
        HumanLoadoutItemSpec secondary = root.has("secondary")
                ? parseItem(root.getAsJsonObject("secondary"), true) : null;
        List<HumanLoadoutItemSpec> reserve = new ArrayList<>();
        if (root.has("reserve")) {
            JsonArray reserveArray = requiredArray(root, "reserve");
            // The reserve list is capped at 15 entries; a longer list rejects the file rather than
            // being cut short.
            if (reserveArray.size() > 15) {
                throw new IllegalArgumentException("reserve exceeds 15 physical slots");
            }
            for (JsonElement value : reserveArray) {
                if (!value.isJsonObject()) {
                    throw new IllegalArgumentException("reserve entries must be objects");
                }
                reserve.add(parseItem(value.getAsJsonObject(), false));
            }
        }
        // At least one of the primary, secondary or reserve sections must yield an item.
        if (primary == null && secondary == null && reserve.isEmpty()) {
            throw new IllegalArgumentException("loadout is empty");
        }
        // Loadouts without a "loot" object use HumanLootPolicy.DEFAULT. A present "loot" object
        // fills each missing chance with 1.0 and rejects values outside 0 to 1.
        var lootPolicy = HumanLootPolicy.DEFAULT;
        if (root.has("loot")) {
            if (!root.get("loot").isJsonObject()) {
                throw new IllegalArgumentException("loot must be an object");
            }
            JsonObject loot = root.getAsJsonObject("loot");
            lootPolicy = new HumanLootPolicy(
                    boundedDouble(loot, "active_weapon", 1.0D, 0.0D, 1.0D),
                    boundedDouble(loot, "stowed_weapon", 1.0D, 0.0D, 1.0D),
                    boundedDouble(loot, "reserve", 1.0D, 0.0D, 1.0D),
                    boundedDouble(loot, "utility", 1.0D, 0.0D, 1.0D));
        }
        // Immutable copies keep the stored definition independent of the working collections.
        return new HumanLoadoutDefinition(id, Set.copyOf(factions), Set.copyOf(roles),
                weight, primary, secondary, List.copyOf(reserve), lootPolicy);
    }

    /**
     * The type is trimmed and uppercased before matching a Kind name, so " tacz_gun" becomes
     * TACZ_GUN. Ammo is refused when weaponSlot is true.
     */
    private static HumanLoadoutItemSpec parseItem(JsonObject object, boolean weaponSlot) {
        String rawType = requiredString(object, "type").trim().toUpperCase(Locale.ROOT);
        HumanLoadoutItemSpec.Kind kind;
        try {
            kind = HumanLoadoutItemSpec.Kind.valueOf(rawType);
        } catch (IllegalArgumentException error) {
            throw new IllegalArgumentException("unknown item type '" + rawType + "'");
        }
        if (weaponSlot && kind == HumanLoadoutItemSpec.Kind.TACZ_AMMO) {
            throw new IllegalArgumentException("weapon slot cannot contain tacz_ammo");
        }
        // If m_135820_ gives null for the id text, the file is rejected.
        ResourceLocation itemId = ResourceLocation.m_135820_(requiredString(object, "id"));
        if (itemId == null) {
            throw new IllegalArgumentException("invalid item id");
        }
        // Only ITEM ids are checked against the Forge item registry at load time. TACZ ids are
        // resolved later by the bridge in build, so a bad gun id passes here and surfaces only as
        // a failed build in apply.
        if (kind == HumanLoadoutItemSpec.Kind.ITEM) {
            var registered = ForgeRegistries.ITEMS.getValue(itemId);
            if (registered == null || registered == Items.f_41852_) {
                throw new IllegalArgumentException("unknown registry item '" + itemId + "'");
            }
        }
        // count must be 1 to 64 and defaults to 1. magazine_ammo defaults to -1, accepts -1 to
        // 512, and is passed unchanged to createGun.
        int count = boundedInt(object, "count", 1, 1, 64);
        int magazineAmmo = boundedInt(object, "magazine_ammo", -1, -1, 512);
        return new HumanLoadoutItemSpec(kind, itemId, count, magazineAmmo);
    }

    /**
     * The value "*" is kept as is. Any other value is lowercased and stored as the string of its
     * parsed id, so "Military" and "military" give the same faction.
     */
    private static String normalizeFaction(String raw) {
        if (raw == null || raw.isBlank()) throw new IllegalArgumentException("blank faction");
        if (raw.equals("*")) return "*";
        ResourceLocation id = ResourceLocation.m_135820_(raw.toLowerCase(Locale.ROOT));
        if (id == null) throw new IllegalArgumentException("invalid faction '" + raw + "'");
        return id.toString();
    }

    /**
     * A null value or an unknown name both raise a RuntimeException, and both are reported as an
     * unknown role.
     */
    private static SquadRole parseRole(String raw) {
        try {
            return SquadRole.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (RuntimeException error) {
            throw new IllegalArgumentException("unknown role '" + raw + "'");
        }
    }

    /**
     * The check rejects a missing key as well as a key whose value is a non-array, with the same
     * message.
     */
    private static JsonArray requiredArray(JsonObject root, String key) {
        if (!root.has(key) || !root.get(key).isJsonArray()) {
            throw new IllegalArgumentException(key + " must be an array");
        }
        return root.getAsJsonArray(key);
    }

    /**
     * Any JSON primitive is accepted, so a number or boolean arrives as its string form. Missing,
     * non-primitive and blank values are each rejected.
     */
    private static String requiredString(JsonObject object, String key) {
        if (!object.has(key) || !object.get(key).isJsonPrimitive()) {
            throw new IllegalArgumentException("missing '" + key + "'");
        }
        String value = object.get(key).getAsString();
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException("blank '" + key + "'");
        }
        return value;
    }

    /**
     * A missing key returns the fallback without a range check. A present value outside min to max
     * rejects the file rather than being clamped.
     */
    private static int boundedInt(JsonObject object, String key, int fallback,
                                  int min, int max) {
        if (!object.has(key)) return fallback;
        int value = object.get(key).getAsInt();
        if (value < min || value > max) {
            throw new IllegalArgumentException(key + " outside " + min + ".." + max);
        }
        return value;
    }

    /**
     * The stream produces a new list sorted by id string on each call, so callers get a stable
     * order whatever the map's iteration order.
     */
    public static List<ResourceLocation> ids() {
        return definitions.keySet().stream().sorted(Comparator.comparing(
                ResourceLocation::toString)).toList();
    }

    public static List<HumanLoadoutDefinition> definitions() {
        return definitions.values().stream().sorted(Comparator.comparing(
                value -> value.id().toString())).toList();
    }

    public static boolean hasMatch(String faction, SquadRole role) {
        return definitions.values().stream()
                .anyMatch(value -> value.matches(faction, role));
    }

    public static HumanLoadoutDefinition get(ResourceLocation id) {
        return id == null ? null : definitions.get(id);
    }

    /**
     * Candidates are sorted by id so the same roll always picks the same loadout. With weights A=3
     * and B=1, the total is 4: a roll of 0, 1 or 2 stays non-negative until A's weight is taken
     * away, so it picks A, and a roll of 3 picks B.
     */
    public static HumanLoadoutDefinition select(HumanNpcEntity npc) {
        if (npc == null) return null;
        List<HumanLoadoutDefinition> candidates = definitions.values().stream()
                .filter(value -> value.matches(npc.factionId(), npc.squadRole()))
                .sorted(Comparator.comparing(value -> value.id().toString()))
                .toList();
        if (candidates.isEmpty()) return null;
        int total = candidates.stream().mapToInt(HumanLoadoutDefinition::weight).sum();
        int roll = npc.m_217043_().m_188503_(Math.max(1, total));
        for (HumanLoadoutDefinition candidate : candidates) {
            roll -= candidate.weight();
            if (roll < 0) return candidate;
        }
        // This is reached only if the roll is not below the total. In that case the candidate
        // whose id sorts last is returned.
        return candidates.get(candidates.size() - 1);
    }

    /**
     * If the weighted pick fails to build, the other matching definitions are tried in id order.
     * The first success is returned; if none succeeds, the failure of the original pick is
     * returned.
     */
    public static ApplyResult applySelected(HumanNpcEntity npc) {
        HumanLoadoutDefinition selected = select(npc);
        if (selected == null) {
            return new ApplyResult(false, "no matching loadout", null);
        }
        ApplyResult result = apply(npc, selected);
        if (result.success()) return result;
        for (HumanLoadoutDefinition fallback : definitions.values().stream()
                .filter(value -> value != selected
                        && value.matches(npc.factionId(), npc.squadRole()))
                .sorted(Comparator.comparing(value -> value.id().toString()))
                .toList()) {
            ApplyResult candidate = apply(npc, fallback);
            if (candidate.success()) return candidate;
        }
        return result;
    }

    public static ApplyResult apply(HumanNpcEntity npc, ResourceLocation id) {
        HumanLoadoutDefinition definition = get(id);
        if (definition == null) {
            return new ApplyResult(false, "unknown loadout " + id, id);
        }
        return apply(npc, definition);
    }

    /**
     * Every stack is built before npc.applyLoadout is called. A build failure therefore returns
     * early and leaves the NPC's equipment untouched.
     */
    public static ApplyResult apply(HumanNpcEntity npc, HumanLoadoutDefinition definition) {
        if (npc == null || definition == null) {
            return new ApplyResult(false, "missing npc/loadout", null);
        }
        try {
            var primary = build(definition.primary());
            var secondary = build(definition.secondary());
            List<ItemStack> reserve = new ArrayList<>();
            for (HumanLoadoutItemSpec spec : definition.reserve()) {
                ItemStack built = build(spec);
                // A single reserve item that fails to build aborts the whole loadout rather than
                // applying it partly.
                if (built.m_41619_()) {
                    return new ApplyResult(false,
                            "reserve item could not be built: " + spec.id(), definition.id());
                }
                reserve.add(built);
            }
            // The primary and secondary checks apply only when the slot is defined. An absent slot
            // gives the stack that build(null) returns, and that stack is passed on to
            // applyLoadout.
            if (definition.primary() != null && primary.m_41619_()) {
                return new ApplyResult(false, "primary item could not be built", definition.id());
            }
            if (definition.secondary() != null && secondary.m_41619_()) {
                return new ApplyResult(false, "secondary item could not be built", definition.id());
            }
            npc.applyLoadout(definition.id().toString(), primary, secondary, reserve);
            return new ApplyResult(true, "applied", definition.id());
        } catch (RuntimeException error) {
            return new ApplyResult(false,
                    error.getClass().getSimpleName() + ": " + error.getMessage(), definition.id());
        }
    }

    /**
     * count matters only for ITEM and TACZ_AMMO, and magazineAmmo matters only for TACZ_GUN.
     */
    private static ItemStack build(HumanLoadoutItemSpec spec) {
        if (spec == null) return ItemStack.f_41583_;
        return switch (spec.kind()) {
            case ITEM -> buildRegistryItem(spec);
            case TACZ_GUN -> TaczNpcWeaponBridge.bridge().createGun(spec.id(), spec.magazineAmmo());
            case TACZ_AMMO -> TaczNpcWeaponBridge.bridge().createAmmo(spec.id(), spec.count());
        };
    }

    private static ItemStack buildRegistryItem(HumanLoadoutItemSpec spec) {
        Item item = ForgeRegistries.ITEMS.getValue(spec.id());
        if (item == null || item == Items.f_41852_) return ItemStack.f_41583_;
        // The requested count is clamped to the item's m_41459_ value, so asking for 64 of an item
        // whose value is 16 gives 16.
        return new ItemStack(item, Math.min(spec.count(), item.m_41459_()));
    }

    /**
     * Unlike boundedInt, this also rejects NaN and infinite values, which would otherwise slip
     * past the range comparisons.
     */
    private static double boundedDouble(JsonObject object, String key, double fallback,
                                        double min, double max) {
        if (!object.has(key)) return fallback;
        double value = object.get(key).getAsDouble();
        if (!Double.isFinite(value) || value < min || value > max) {
            throw new IllegalArgumentException(key + " outside " + min + ".." + max);
        }
        return value;
    }

    /**
     * A stored id that is null, does not parse or is not loaded gives NO_DROPS. A loaded
     * definition with no loot section gives DEFAULT instead.
     */
    public static HumanLootPolicy lootPolicy(String rawLoadoutId) {
        ResourceLocation id = ResourceLocation.m_135820_(rawLoadoutId == null ? "" : rawLoadoutId);
        HumanLoadoutDefinition definition = get(id);
        return definition == null ? HumanLootPolicy.NO_DROPS : definition.lootPolicy();
    }

    /**
     * The stowed weapon slot uses stowedWeapon, slots AMMO_START to AMMO_END use reserve, and
     * every other slot uses utility. The activeWeapon chance is handled separately by
     * applyDropPolicy.
     */
    public static double dropChanceForSlot(HumanNpcEntity npc, int slot) {
        HumanLootPolicy policy = lootPolicy(npc == null ? null : npc.loadoutId());
        double base;
        if (slot == HumanInventory.STOWED_WEAPON) {
            base = policy.stowedWeapon();
        } else if (slot >= HumanInventory.AMMO_START && slot <= HumanInventory.AMMO_END) {
            base = policy.reserve();
        } else {
            base = policy.utility();
        }
        return scarceDropChance(base);
    }

    /**
     * The capped activeWeapon chance is narrowed to float and set on the main-hand slot through
     * m_21409_.
     */
    public static void applyDropPolicy(HumanNpcEntity npc) {
        if (npc == null) return;
        double chance = scarceDropChance(lootPolicy(npc.loadoutId()).activeWeapon());
        npc.m_21409_(EquipmentSlot.MAINHAND, (float) chance);
    }

    // Scales the policy chance by the config multiplier, then caps it at the hard drop limit.
    private static double scarceDropChance(double policyChance) {
        // The product is clamped to 0 to 1 before the cap. For example, a policy of 1.0 with
        // multiplier 2.0 becomes 1.0 and is then capped to 0.005. A policy of 0.002 with
        // multiplier 1.5 gives 0.003, which is below the cap. A negative multiplier gives 0.
        double configured = Math.max(0.0D, Math.min(1.0D, policyChance
                * ApocalypseConfig.VALUES.humanNpcLootChanceMultiplier.get()));
        return Math.min(HUMAN_DROP_HARD_CAP, configured);
    }

    /**
     * The result holds one single-count stack per distinct TACZ_AMMO id, in reserve order.
     * seenAmmoIds.add returns false for repeated ids, so they are skipped, and stacks the bridge
     * cannot build are left out.
     */
    public static List<ItemStack> ammoTemplates(HumanNpcEntity npc) {
        if (npc == null) return List.of();
        HumanLoadoutDefinition definition = get(ResourceLocation.m_135820_(npc.loadoutId()));
        if (definition == null || definition.reserve().isEmpty()) return List.of();
        List<ItemStack> templates = new ArrayList<>();
        Set<ResourceLocation> seenAmmoIds = new LinkedHashSet<>();
        for (HumanLoadoutItemSpec spec : definition.reserve()) {
            if (spec == null || spec.kind() != HumanLoadoutItemSpec.Kind.TACZ_AMMO
                    || spec.count() <= 0 || !seenAmmoIds.add(spec.id())) {
                continue;
            }
            ItemStack template = TaczNpcWeaponBridge.bridge().createAmmo(spec.id(), 1);
            if (!template.m_41619_()) templates.add(template);
        }
        return List.copyOf(templates);
    }

    /**
     * Unlike ammoTemplates, this counts repeated entries. Two reserve entries of the same ammo
     * with counts 30 and 20 give 50.
     */
    public static int desiredAmmoStock(HumanNpcEntity npc) {
        if (npc == null) return 0;
        HumanLoadoutDefinition definition = get(ResourceLocation.m_135820_(npc.loadoutId()));
        if (definition == null) return 0;
        int total = 0;
        for (HumanLoadoutItemSpec spec : definition.reserve()) {
            if (spec != null && spec.kind() == HumanLoadoutItemSpec.Kind.TACZ_AMMO) {
                total += Math.max(0, spec.count());
            }
        }
        return total;
    }

    /**
     * The total is the loose rounds matching each template plus the rounds that
     * NpcMagazineReloadCompat reports as loaded in magazines.
     */
    public static int ammoReserveCount(HumanNpcEntity npc) {
        if (npc == null) return 0;
        int count = 0;
        HumanInventory inventory = npc.survivorInventory();
        for (ItemStack template : ammoTemplates(npc)) {
            count += inventory.matchingAmmoCount(template);
        }
        return count + NpcMagazineReloadCompat.loadedMagazineRounds(npc);
    }

    /**
     * Only this NPC's own loadout decides compatibility. A stack matches if m_150942_ accepts it
     * against any template.
     */
    public static boolean isCompatibleAmmo(HumanNpcEntity npc, ItemStack stack) {
        if (npc == null || stack == null || stack.m_41619_()) return false;
        for (ItemStack template : ammoTemplates(npc)) {
            if (ItemStack.m_150942_(template, stack)) return true;
        }
        return false;
    }

    /**
     * The recipient's templates decide which ammo moves. The donor keeps donorFloor rounds of each
     * ammo type. For example, if the donor has 50, the floor is 20 and maxRounds is 40,
     * transferable is min(40, 30) = 30.
     */
    public static int transferCompatibleAmmo(HumanNpcEntity donor, HumanNpcEntity recipient,
                                             int maxRounds, int donorFloor) {
        if (donor == null || recipient == null || donor == recipient || maxRounds <= 0) return 0;
        HumanInventory from = donor.survivorInventory();
        HumanInventory to = recipient.survivorInventory();
        int moved = 0;
        for (ItemStack template : ammoTemplates(recipient)) {
            int available = from.matchingAmmoCount(template);
            int transferable = Math.min(maxRounds - moved,
                    Math.max(0, available - Math.max(0, donorFloor)));
            if (transferable <= 0) continue;
            for (int slot = HumanInventory.AMMO_START; slot <= HumanInventory.AMMO_END && transferable > 0; slot++) {
                ItemStack stack = from.getStackInSlot(slot);
                if (stack.m_41619_() || !ItemStack.m_150942_(stack, template)) continue;
                int requested = Math.min(transferable, stack.m_41613_());
                // Extraction and insertion are simulated first, so only the amount the recipient
                // can accept is actually removed from the donor.
                ItemStack simulated = from.extractItem(slot, requested, true);
                if (simulated.m_41619_()) continue;
                ItemStack remainderSim = to.insertAmmo(simulated, true);
                int canMove = simulated.m_41613_() - remainderSim.m_41613_();
                if (canMove <= 0) continue;
                ItemStack extracted = from.extractItem(slot, canMove, false);
                ItemStack remainder = to.insertAmmo(extracted, false);
                int inserted = extracted.m_41613_() - remainder.m_41613_();
                // Anything the real insert did not take goes back into the donor, and only the
                // rounds actually inserted count toward moved.
                if (!remainder.m_41619_()) from.insertAmmo(remainder, false);
                moved += Math.max(0, inserted);
                transferable -= Math.max(0, inserted);
            }
            // The loop stops once the shared maxRounds budget is used up across all ammo types.
            if (moved >= maxRounds) break;
        }
        return moved;
    }

    /**
     * Counts are summed per ammo id with merge, so two entries of 30 give a target of 60.
     * topUpAmmo is asked to reach each target, and the method returns the sum of what topUpAmmo
     * reports.
     */
    public static int ensureInfiniteAmmo(HumanNpcEntity npc) {
        if (npc == null) return 0;
        HumanLoadoutDefinition definition = get(ResourceLocation.m_135820_(npc.loadoutId()));
        if (definition == null || definition.reserve().isEmpty()) return 0;
        Map<ResourceLocation, Integer> targets = new LinkedHashMap<>();
        for (HumanLoadoutItemSpec spec : definition.reserve()) {
            if (spec == null || spec.kind() != HumanLoadoutItemSpec.Kind.TACZ_AMMO
                    || spec.count() <= 0) {
                continue;
            }
            targets.merge(spec.id(), spec.count(), Integer::sum);
        }
        int restored = 0;
        for (Map.Entry<ResourceLocation, Integer> entry : targets.entrySet()) {
            ItemStack template = TaczNpcWeaponBridge.bridge().createAmmo(entry.getKey(), 1);
            if (template.m_41619_()) continue;
            restored += npc.survivorInventory().topUpAmmo(template, entry.getValue());
        }
        return restored;
    }

    /**
     * The text is a single line built from the state of the latest reload, including lastError,
     * which is "none" when every file loaded.
     */
    public static String diagnostics() {
        return "loaded=" + definitions.size() + " rejected=" + rejected
                + " generation=" + generation + " lastError=" + lastError;
    }

    /**
     * loadoutId is null when no definition was resolved, as with a missing NPC or no matching
     * loadout.
     */
    public record ApplyResult(boolean success, String message, ResourceLocation loadoutId) {
    }
}
