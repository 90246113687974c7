/*
 * Reflectively probes the optional Patchouli mod so it can open the survival guide book for a
 * player, and keeps a guide-book item as a fallback. activate() clears all state and then looks up
 * the API singleton and its openBookGUI method by name. It records whether the API and the guide
 * item exist, and it marks the integration active if either does. openGuide calls the cached
 * method through a runtime guard that tracks consecutive failures, and it returns false so callers
 * can fall back to the item. guideBookStack is static and does not depend on activate, and
 * status() reports the flags, the guard state and the last error.
 */
package com.obvalor.zombieapocalypse.integration.patchouli;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.integration.IntegrationRuntimeGuard;
import com.obvalor.zombieapocalypse.integration.ModIntegration;

import java.lang.reflect.Method;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public final class PatchouliIntegration implements ModIntegration {
    public static final String MOD_ID = "patchouli";
    public static final ResourceLocation BOOK_ID = ResourceLocation.m_135820_("zombieapocalypse:survival_guide");
    private static final ResourceLocation GUIDE_BOOK_ITEM_ID = ResourceLocation.m_135820_("patchouli:guide_book");
    private static final String BOOK_TAG = "patchouli:book";
    private static final PatchouliIntegration INSTANCE = new PatchouliIntegration();

    /**
     * Shared by openGuide, activate and resetRuntimeState: it gates calls, counts failures and is
     * cleared by both reset paths.
     */
    private final IntegrationRuntimeGuard runtimeGuard = new IntegrationRuntimeGuard("patchouli", 3);
    /**
     * Volatile because it is written by activate and read by openGuide; openGuide copies it and
     * openBookMethod into locals so a concurrent activate that nulls them cannot break the call
     * after the null check.
     */
    private volatile Object apiInstance;
    private volatile Method openBookMethod;
    private volatile boolean active;
    private volatile boolean apiAvailable;
    private volatile boolean guideItemAvailable;
    /**
     * Holds the simple class name of the most recent caught error, and goes back to "none" on each
     * activate.
     */
    private volatile String lastError = "none";

    private PatchouliIntegration() {
    }

    public static PatchouliIntegration bridge() {
        return INSTANCE;
    }

    @Override
    public String modId() {
        return MOD_ID;
    }

    @Override
    public String displayName() {
        return "Patchouli";
    }

    @Override
    public boolean required() {
        return false;
    }

    @Override
    public void activate() {
        // Clears everything first, so a repeated activate never keeps results from an earlier
        // probe, and an absent mod leaves every flag false.
        active = false;
        apiAvailable = false;
        guideItemAvailable = false;
        apiInstance = null;
        openBookMethod = null;
        runtimeGuard.reset();
        lastError = "none";
        if (!loaded()) {
            return;
        }

        try {
            // Passing false loads the class without running its static initializers; the lookup
            // uses this class's own loader.
            Class<?> apiClass = Class.forName(
                    "vazkii.patchouli.api.PatchouliAPI",
                    false,
                    PatchouliIntegration.class.getClassLoader());
            Class<?> apiInterface = Class.forName(
                    "vazkii.patchouli.api.PatchouliAPI$IPatchouliAPI",
                    false,
                    PatchouliIntegration.class.getClassLoader());
            Method get = apiClass.getMethod("get");
            // get is static, so it is invoked with a null receiver.
            Object api = get.invoke(null);
            // A null API is not treated as an error: apiAvailable stays false and lastError stays
            // "none".
            if (api != null) {
                apiInstance = api;
                // The method is resolved on the API interface, not on the returned object's class,
                // so the lookup does not depend on which implementation class get returned.
                openBookMethod = apiInterface.getMethod("openBookGUI", ServerPlayer.class, ResourceLocation.class);
                apiAvailable = true;
            }
        } catch (Exception | LinkageError error) {
            lastError = error.getClass().getSimpleName();
            ZombieApocalypseMod.LOGGER.warn(
                    "Patchouli API probe failed; guide item fallback remains available",
                    error);
        }

        // Runs even when the API probe failed, so active can be true with only the guide item
        // present.
        Item guide = GUIDE_BOOK_ITEM_ID == null ? null : ForgeRegistries.ITEMS.getValue(GUIDE_BOOK_ITEM_ID);
        guideItemAvailable = guide != null;
        active = apiAvailable || guideItemAvailable;
    }

    /**
     * Returns the empty stack when Patchouli is not loaded or the item is not registered; callers
     * test for emptiness rather than for null.
     */
    public static ItemStack guideBookStack() {
        if (!ModList.get().isLoaded(PatchouliIntegration.MOD_ID)
                || GUIDE_BOOK_ITEM_ID == null
                || BOOK_ID == null) {
            return ItemStack.f_41583_;
        }
        Item item = ForgeRegistries.ITEMS.getValue(GUIDE_BOOK_ITEM_ID);
        if (item == null) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = new ItemStack(item);
        CompoundTag tag = stack.m_41784_();
        // Stores the book id string, for example "zombieapocalypse:survival_guide", under the
        // "patchouli:book" key of the stack's tag.
        tag.m_128359_(BOOK_TAG, BOOK_ID.toString());
        return stack;
    }

    public boolean openGuide(ServerPlayer player) {
        // Read once into locals so the null checks and the invoke below see the same values.
        Object api = apiInstance;
        Method open = openBookMethod;
        if (player == null
                || !loaded()
                || BOOK_ID == null
                || !apiAvailable
                || !runtimeGuard.allow()
                || api == null
                || open == null) {
            return false;
        }
        try {
            open.invoke(api, player, BOOK_ID);
            runtimeGuard.success();
            return true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            lastError = error.getClass().getSimpleName();
            IntegrationRuntimeGuard.Failure failure = runtimeGuard.recordFailure(error);
            // Logs once, with the failure count, when the guard reports that it has just opened,
            // and otherwise only when the guard says a warning is due, so repeated failures do not
            // flood the log.
            if (failure.openedNow()) {
                ZombieApocalypseMod.LOGGER.warn(
                        "Patchouli runtime circuit opened after {} consecutive open-book failures; guide item fallback remains available",
                        failure.consecutiveFailures(),
                        error);
            } else if (failure.shouldWarn()) {
                ZombieApocalypseMod.LOGGER.warn("Could not open Zombie Apocalypse Patchouli guide", error);
            }
            return false;
        }
    }

    public boolean active() {
        return active;
    }

    public boolean apiAvailable() {
        return apiAvailable;
    }

    public boolean guideItemAvailable() {
        return guideItemAvailable;
    }

    @Override
    public String status() {
        if (!loaded()) {
            return "absent";
        }
        return "active=" + active
                + ",api=" + apiAvailable
                + ",guideItem=" + guideItemAvailable
                + ",book=" + BOOK_ID
                + "," + runtimeGuard.status()
                + ",lastError=" + lastError;
    }

    @Override
    public void resetRuntimeState() {
        // Only the guard is reset; the cached API, the availability flags and lastError stay as
        // activate left them.
        runtimeGuard.reset();
    }
}
