/*
 * Opens the structure test menu by handing a new StructureTestScreen to the client, so each call
 * starts on the ABANDONED category at page 0.
 */
package com.obvalor.zombieapocalypse.client.test;

import net.minecraft.client.Minecraft;

public final class StructureTestClient {
    private StructureTestClient() {}

    public static void open() {
        Minecraft.m_91087_().m_91152_(new StructureTestScreen());
    }
}
