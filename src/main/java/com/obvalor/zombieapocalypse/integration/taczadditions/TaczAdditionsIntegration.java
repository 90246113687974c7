/*
 * Connects this mod's muzzle-flash and silenced-gun checks to an optional add-on's common config,
 * reading it by reflection so the add-on is never a compile-time dependency. activate looks up the
 * config object, three of its fields and a `get` method on the synced-value class once, then marks
 * the bridge active. allowsMuzzleFlash and isConfiguredSilenced then read live values on every
 * call through readBoolean and readStringList. Both query paths share one runtime guard that
 * records successes and failures, and both answer false when inactive, disabled in config, refused
 * by the guard, or unable to read. The state text and two counters are reported through status.
 */
package com.obvalor.zombieapocalypse.integration.taczadditions;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.integration.IntegrationRuntimeGuard;
import com.obvalor.zombieapocalypse.integration.ModIntegration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/** Optional TaCZ: Additions muzzle-flash/silenced compatibility. */
public final class TaczAdditionsIntegration implements ModIntegration {
    /**
     * Single shared instance, reached through bridge(); the private constructor prevents others.
     */
    private static final TaczAdditionsIntegration INSTANCE = new TaczAdditionsIntegration();
    private static final String CONFIG_CLASS = "com.raiiiden.taczadditions.config.TacZAdditionsConfig";
    private static final String SYNCED_VALUE_CLASS = "com.raiiiden.taczadditions.config.SyncedValue";
    /**
     * Counts only allowsMuzzleFlash calls that passed every gate; isConfiguredSilenced is not
     * counted here.
     */
    private final AtomicLong queries = new AtomicLong();
    /**
     * Counts false answers caused by the add-on's own settings (flash disabled or gun
     * blacklisted), not read errors.
     */
    private final AtomicLong blockedByAddon = new AtomicLong();
    private final IntegrationRuntimeGuard runtimeGuard = new IntegrationRuntimeGuard(modId(), 3);
    /**
     * These handles are written inside synchronized activate and read without a lock by the query
     * methods, so volatile makes the writes visible to them.
     */
    private volatile Object commonConfig;
    private volatile Field enableMuzzleFlashField;
    private volatile Field blacklistField;
    private volatile Field silencedIdsField;
    private volatile Method syncedValueGetMethod;
    private volatile boolean active;
    private volatile String state = "not-initialized";

    private TaczAdditionsIntegration() {}

    public static TaczAdditionsIntegration bridge() { return INSTANCE; }

    @Override public String modId() { return "taczadditions"; }
    @Override public String displayName() { return "TaCZ: Additions"; }
    @Override public boolean required() { return false; }

    @Override
    public synchronized void activate() {
        // A repeated activation after success returns at once, so the handles are bound only one
        // time.
        if (active) {
            return;
        }
        try {
            // Passing false defers static initialization; the class is first initialized when
            // COMMON is read below.
            Class<?> configClass = Class.forName(
                    CONFIG_CLASS,
                    false,
                    getClass().getClassLoader());
            Object common = configClass.getField("COMMON").get(null);
            Class<?> commonClass = common.getClass();
            Class<?> syncedValueClass = Class.forName(
                    SYNCED_VALUE_CLASS,
                    false,
                    getClass().getClassLoader());

            // The handles are assigned one by one, so if a later getField fails, earlier ones may
            // already be set; active stays false, which keeps both query methods returning false.
            commonConfig = common;
            enableMuzzleFlashField = commonClass.getField("enableMuzzleFlash");
            blacklistField = commonClass.getField("muzzleFlashWeaponBlacklist");
            silencedIdsField = commonClass.getField("silencedGunIds");
            syncedValueGetMethod = syncedValueClass.getMethod("get");
            active = true;
            // The state text records the config flag only at activation; a later toggle changes
            // query answers but not this text until resetRuntimeState.
            state = ApocalypseConfig.VALUES.taczAdditionsIntegrationEnabled.get()
                    ? "synced-muzzle-config-active"
                    : "synced-muzzle-config-bound/disabled";
        } catch (Exception | LinkageError error) {
            // Keeps the error's simple class name, e.g. "surface-error:NoSuchFieldException", then
            // rethrows so the caller learns that the add-on is present but its config shape
            // differs.
            state = "surface-error:" + error.getClass().getSimpleName();
            throw new IllegalStateException(
                    "TaCZ: Additions is present but its "
                            + "expected 1.3.x config surface changed",
                    error);
        }
    }

    public boolean allowsMuzzleFlash(String gunId) {
        // Any gate failing returns false before the query counter moves, so the flash is
        // suppressed whenever the bridge cannot answer.
        if (!active || !runtimeGuard.allow()
                || !ApocalypseConfig.VALUES.taczAdditionsIntegrationEnabled.get()
                || commonConfig == null || syncedValueGetMethod == null) {
            return false;
        }
        queries.incrementAndGet();
        try {
            // A missing field or a non-Boolean value falls back to true, so only an explicit false
            // from the add-on blocks the flash at this step.
            if (!readBoolean(enableMuzzleFlashField, true)) {
                blockedByAddon.incrementAndGet();
                runtimeGuard.success();
                return false;
            }
            // Exact string match of the gun id against the blacklist; e.g. a blacklist of
            // ["a:rifle"] blocks "a:rifle" but not "a:Rifle".
            if (readStringList(blacklistField).contains(gunId)) {
                blockedByAddon.incrementAndGet();
                runtimeGuard.success();
                return false;
            }
            runtimeGuard.success();
            return true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            IntegrationRuntimeGuard.Failure failure = runtimeGuard.recordFailure(error);
            state = "runtime-read-error:" + error.getClass().getSimpleName();
            // Only the failure that opens the guard is logged at warn; the others stay at debug to
            // avoid log spam.
            if (failure.openedNow()) {
                ZombieApocalypseMod.LOGGER.warn(
                        "TaCZ: Additions runtime circuit opened after {} consecutive config read failures; "
                                + "ZA muzzle compatibility stays conservative",
                        failure.consecutiveFailures(), error);
            } else {
                ZombieApocalypseMod.LOGGER.debug(
                        "Could not read TaCZ: Additions muzzle-flash config", error);
            }
            return false;
        }
    }

    public boolean isConfiguredSilenced(String gunId) {
        if (!active || !runtimeGuard.allow()
                || !ApocalypseConfig.VALUES.taczAdditionsIntegrationEnabled.get()
                || commonConfig == null || syncedValueGetMethod == null) {
            return false;
        }
        try {
            // A gun counts as silenced only when its id appears verbatim in the add-on's synced
            // list.
            boolean silenced = readStringList(silencedIdsField).contains(gunId);
            runtimeGuard.success();
            return silenced;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            IntegrationRuntimeGuard.Failure failure = runtimeGuard.recordFailure(error);
            state = "runtime-read-error:" + error.getClass().getSimpleName();
            if (failure.openedNow()) {
                ZombieApocalypseMod.LOGGER.warn(
                        "TaCZ: Additions runtime circuit opened after {} consecutive config read failures",
                        failure.consecutiveFailures(), error);
            } else {
                ZombieApocalypseMod.LOGGER.debug(
                        "Could not read TaCZ: Additions silenced gun list", error);
            }
            return false;
        }
    }

    /**
     * Reads the field from the common config to get the synced wrapper, then invokes its get
     * method; a null field or a non-Boolean result yields the fallback.
     */
    private boolean readBoolean(Field field, boolean fallback)
            throws ReflectiveOperationException {
        if (field == null) {
            return fallback;
        }
        Object synced = field.get(commonConfig);
        Object value = syncedValueGetMethod.invoke(synced);
        return value instanceof Boolean bool ? bool : fallback;
    }

    /**
     * Keeps only String entries, so a list of ["a", 5, "b"] becomes ["a", "b"]; a missing field or
     * a non-list value gives an empty list.
     */
    private List<String> readStringList(Field field)
            throws ReflectiveOperationException {
        if (field == null) {
            return List.of();
        }
        Object synced = field.get(commonConfig);
        Object value = syncedValueGetMethod.invoke(synced);
        if (value instanceof List<?> list) {
            return list.stream()
                    .filter(String.class::isInstance)
                    .map(String.class::cast)
                    .toList();
        }
        return List.of();
    }

    @Override
    public String status() {
        // When loaded, the result reads like "<state> <guard status> queries=10 addon-blocked=2".
        if (!loaded()) {
            return "not-installed";
        }
        return String.format(Locale.ROOT,
                "%s %s queries=%d addon-blocked=%d",
                state, runtimeGuard.status(), queries.get(), blockedByAddon.get());
    }

    /**
     * Counters are kept. The state is rewritten only when active, so an activation error text
     * survives the reset.
     */
    @Override public void resetRuntimeState() {
        runtimeGuard.reset();
        if (active) {
            state = "config-reflection-active";
        }
    }
}
