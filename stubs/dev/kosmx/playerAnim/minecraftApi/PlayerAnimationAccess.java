// Stand-in for Player Animator's dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess: a plain stand-in.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

/** Each client player's animation stack and the layers mods attached to it by id. */
public final class PlayerAnimationAccess {
    private static final Map<AbstractClientPlayer, AnimationStack> STACKS = new WeakHashMap<>();
    private static final Map<AbstractClientPlayer, PlayerAssociatedAnimationData> DATA = new WeakHashMap<>();

    private PlayerAnimationAccess() {}

    public static synchronized AnimationStack getPlayerAnimLayer(AbstractClientPlayer player) {
        return STACKS.computeIfAbsent(player, ignored -> new AnimationStack());
    }

    public static synchronized PlayerAssociatedAnimationData getPlayerAssociatedData(AbstractClientPlayer player) {
        return DATA.computeIfAbsent(player, ignored -> new PlayerAssociatedAnimationData());
    }

    /** The layers attached to one player by id; animation is not rebuilt, so none is attached. */
    public static final class PlayerAssociatedAnimationData {
        public IAnimation get(ResourceLocation id) {
            return null;
        }
    }
}
