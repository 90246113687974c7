/*
 * Turns the magazines add-on's load and unload sounds into player-attributed noise events for this
 * mod's noise system. activate registers two Forge sound listeners once and records a state text.
 * Each listener checks that the integration is enabled and that the sound is on a server level and
 * is one of the two magazine sounds, then finds the responsible player and passes to emit. emit
 * counts the sound by kind and sends a NoiseEvent whose intensity and radius come from config.
 * status reports the state and both counters.
 */
package com.obvalor.zombieapocalypse.integration.taczmagazines;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.integration.ModIntegration;
import com.obvalor.zombieapocalypse.noise.NoiseApi;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * TaCZ: Magazines reload-sound adapter.
 * Magazine loading and unloading sounds emit player-attributed noise and are counted.
 */
public final class TaczMagazinesIntegration implements ModIntegration {
    /**
     * Shared singleton, reached through bridge().
     */
    private static final TaczMagazinesIntegration INSTANCE = new TaczMagazinesIntegration();
    private static final ResourceLocation MAG_LOADING = ResourceLocation.fromNamespaceAndPath(
            "taczmagazines", "magloading");
    private static final ResourceLocation MAG_UNLOADING = ResourceLocation.fromNamespaceAndPath(
            "taczmagazines", "magunloading");
    private final AtomicLong loadingNoises = new AtomicLong();
    private final AtomicLong unloadingNoises = new AtomicLong();
    private volatile boolean active;
    private volatile String state = "not-initialized";

    private TaczMagazinesIntegration() {}

    public static TaczMagazinesIntegration bridge() { return INSTANCE; }

    @Override public String modId() { return "taczmagazines"; }
    @Override public String displayName() { return "TaCZ: Magazines"; }
    @Override public boolean required() { return false; }

    @Override
    public synchronized void activate() {
        if (active) {
            return;
        }
        // The listeners are added only once because of the active check above, so each sound is
        // handled a single time.
        MinecraftForge.EVENT_BUS.addListener(this::onSoundAtPosition);
        MinecraftForge.EVENT_BUS.addListener(this::onSoundAtEntity);
        active = true;
        // The state records the flag at activation; the listeners still check it live through
        // enabled().
        state = ApocalypseConfig.VALUES.taczMagazinesIntegrationEnabled.get()
                ? "magazine-sound-events-active"
                : "magazine-sound-events-bound/disabled";
    }

    private void onSoundAtPosition(PlayLevelSoundEvent.AtPosition event) {
        if (!enabled() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Turns the sound into its registry id so it can be compared with the two fixed ids.
        ResourceLocation soundId = ForgeRegistries.SOUND_EVENTS.getKey(event.getSound().m_203334_());
        if (!isMagazineSound(soundId)) {
            return;
        }
        Vec3 pos = event.getPosition();
        // A position sound has no owner, so the noise is credited to a nearby player found with a
        // distance argument of 3.0 who is a server player, passes m_6084_, and is not harmless by
        // PlayerApocalypseRules.
        Player nearest = level.m_5788_(
                pos.f_82479_, pos.f_82480_, pos.f_82481_, 3.0,
                candidate -> candidate instanceof ServerPlayer serverPlayer
                        && serverPlayer.m_6084_()
                        && !PlayerApocalypseRules.isHarmless(serverPlayer));
        // If no player qualifies, the sound makes no noise and is not counted.
        if (nearest instanceof ServerPlayer serverPlayer) {
            emit(level, pos, soundId, serverPlayer.m_20148_());
        }
    }

    private void onSoundAtEntity(PlayLevelSoundEvent.AtEntity event) {
        if (!enabled()) {
            return;
        }
        Entity entity = event.getEntity();
        // The level check stops client-side events before any work.
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        ResourceLocation soundId = ForgeRegistries.SOUND_EVENTS.getKey(event.getSound().m_203334_());
        if (!isMagazineSound(soundId)) {
            return;
        }
        // Only a sound played by the qualifying player itself counts; sounds on other entities are
        // ignored.
        if (entity instanceof ServerPlayer serverPlayer && serverPlayer.m_6084_()
                && !PlayerApocalypseRules.isHarmless(serverPlayer)) {
            emit(level, entity.m_20182_(), soundId, serverPlayer.m_20148_());
        }
    }

    private void emit(ServerLevel level, Vec3 position, ResourceLocation soundId, UUID emitter) {
        // Any sound reaching here is one of the two magazine ids, so anything not loading is
        // counted as unloading.
        if (MAG_LOADING.equals(soundId)) {
            loadingNoises.incrementAndGet();
        } else {
            unloadingNoises.incrementAndGet();
        }
        // Intensity and radius are read from config on every call, so changes apply to the next
        // sound.
        NoiseApi.emit(level, new NoiseEvent(
                BlockPos.m_274446_(position),
                ApocalypseConfig.VALUES.taczMagazineNoiseIntensity.get().floatValue(),
                ApocalypseConfig.VALUES.taczMagazineNoiseRadius.get(),
                NoiseEvent.Source.PLAYER_ACTIVITY, 32, 2, emitter));
    }

    /**
     * Requires both activation and the live config flag.
     */
    private boolean enabled() {
        return active && ApocalypseConfig.VALUES.taczMagazinesIntegrationEnabled.get();
    }

    private static boolean isMagazineSound(ResourceLocation id) {
        return MAG_LOADING.equals(id) || MAG_UNLOADING.equals(id);
    }

    @Override
    public String status() {
        if (!loaded()) {
            return "not-installed";
        }
        // E.g. "magazine-sound-events-active load=4 unload=3"; the counters grow only while the
        // integration is enabled.
        return String.format(Locale.ROOT, "%s load=%d unload=%d",
                state, loadingNoises.get(), unloadingNoises.get());
    }
}
