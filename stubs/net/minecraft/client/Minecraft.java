// Stand-in for the host's net.minecraft.client.Minecraft: a plain stand-in, not the real class.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    /** Scaled GUI size of an 854x480 window at GUI scale 2. */
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ResourceManager resourceManager = ResourceManager.classpath("assets");
    private Screen screen;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** Keeps the screen (null closes it) and runs its init at the GUI size. */
    public void m_91152_(Screen screen) {
        // Unlike Minecraft, null only clears the screen here; the real client opens the title
        // screen when no level is loaded.
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** Plain helper: the open screen, or null. */
    public Screen currentScreen() {
        return screen;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** The client resources: the assets folders on the classpath. */
    public ResourceManager m_91098_() {
        return resourceManager;
    }
}
