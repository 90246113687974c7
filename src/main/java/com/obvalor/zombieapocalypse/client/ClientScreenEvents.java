/*
 * Adds a button to the client's world-creation screen; pressing it switches the client to a
 * ZombieWorldConfigScreen built around that creation screen.
 */
package com.obvalor.zombieapocalypse.client;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.client.config.ZombieWorldConfigScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = ZombieApocalypseMod.MOD_ID, value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientScreenEvents {
    private ClientScreenEvents() {}

    @SubscribeEvent
    public static void addCreateWorldButton(ScreenEvent.Init.Post event) {
        // This handler fires after every screen's init, so any screen other than CreateWorldScreen
        // is skipped.
        if (!(event.getScreen() instanceof CreateWorldScreen screen)) return;
        Button button = Button.m_253074_(
                Component.m_237115_("screen.zombieapocalypse.open_world_config"),
                ignored -> Minecraft.m_91087_().m_91152_(new ZombieWorldConfigScreen(screen)))
                .m_252987_(8, screen.f_96544_ - 28, 156, 20)
                .m_253136_();
        // Registering through the event attaches the button to the screen being initialised.
        event.addListener(button);
    }
}
