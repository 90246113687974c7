// Stand-in for the host's net.minecraft.commands.CommandSourceStack: a plain stand-in, not the real class.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import java.util.function.Supplier;

/** Who runs a command, where, and with which permission level; feedback goes to the console. */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final Entity entity;
    private final Vec3 position;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;

    public CommandSourceStack(Entity entity, Vec3 position, Vec2 rotation, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server) {
        this.entity = entity;
        this.position = position;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
    }

    /** hasPermission. */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getPosition. */
    public Vec3 m_81371_() {
        return position;
    }

    /** getLevel. */
    public ServerLevel m_81372_() {
        return level;
    }

    /** getEntity: null when the console runs the command. */
    public Entity m_81373_() {
        return entity;
    }

    /** getRotation. */
    public Vec2 m_81376_() {
        return rotation;
    }

    /** getServer. */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** sendSuccess: prints the feedback text. */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored here; the host also broadcasts the message to operators when it
        // is true.
        System.out.println(message.get().getString());
    }

    /** sendFailure: prints the text marked as an error. */
    public void m_81352_(Component message) {
        System.out.println("[error] " + message.getString());
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public String getTextName() {
        return textName;
    }

    public Component getDisplayName() {
        return displayName;
    }
}
