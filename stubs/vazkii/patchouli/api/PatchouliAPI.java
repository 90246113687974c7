// Stand-in for Patchouli's PatchouliAPI: a plain stand-in, not the real mod.
package vazkii.patchouli.api;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Patchouli's API: get() gives its one instance. */
public final class PatchouliAPI {
    // The book screen is the client's rendering, which the stand-in does not rebuild: opening it shows nothing.
    private static final IPatchouliAPI INSTANCE = (player, book) -> {};

    private PatchouliAPI() {}

    public static IPatchouliAPI get() {
        return INSTANCE;
    }

    public interface IPatchouliAPI {
        /** Opens the book's screen on the player's client. */
        void openBookGUI(ServerPlayer player, ResourceLocation book);
    }
}
