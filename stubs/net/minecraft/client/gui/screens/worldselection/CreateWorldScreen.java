// Stand-in for the host's net.minecraft.client.gui.screens.worldselection.CreateWorldScreen: a plain stand-in, not the real class.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The world-creation screen: a world name box, Create and Cancel. World creation itself is not run. */
public class CreateWorldScreen extends Screen {
    private final Screen lastScreen;
    private String worldName = "New World";

    public CreateWorldScreen(Screen lastScreen) {
        super(Component.m_237115_("selectWorld.create"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void m_7856_() {
        EditBox name = new EditBox(f_96547_, f_96543_ / 2 - 104, 60, 208, 20, Component.m_237115_("selectWorld.enterName"));
        name.m_94144_(worldName);
        name.m_94151_(text -> worldName = text);
        m_142416_(name);
        m_142416_(Button.m_253074_(Component.m_237115_("selectWorld.create"), button -> f_96541_.m_91152_(null))
                .m_252987_(f_96543_ / 2 - 155, f_96544_ - 28, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), button -> m_7379_())
                .m_252987_(f_96543_ / 2 + 5, f_96544_ - 28, 150, 20).m_253136_());
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(lastScreen);
    }
}
