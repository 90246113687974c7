// Stand-in for the host's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager: a plain stand-in, not the real class.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.zip.GZIPInputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class StructureTemplateManager {
    private final ResourceManager resources;
    private final Map<ResourceLocation, Optional<StructureTemplate>> cache = new HashMap<>();

    public StructureTemplateManager(ResourceManager resources) {
        this.resources = resources;
    }

    // The template stored as data/<namespace>/structures/<path>.nbt, loaded once and kept.
    public synchronized Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        return cache.computeIfAbsent(id, this::load);
    }

    private Optional<StructureTemplate> load(ResourceLocation id) {
        // Only the resource packs are searched, unlike Minecraft, which first looks in the world's
        // generated structures folder.
        Optional<Resource> resource = resources.m_213713_(ResourceLocation.fromNamespaceAndPath(id.m_135827_(), "structures/" + id.m_135815_() + ".nbt"));
        if (resource.isEmpty()) return Optional.empty();
        try (InputStream raw = resource.get().m_215507_();
             DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(raw)))) {
            StructureTemplate template = new StructureTemplate();
            template.load(CompoundTag.readNamed(in));
            return Optional.of(template);
        } catch (IOException | RuntimeException error) {
            return Optional.empty();
        }
    }

    public synchronized void clearCache() {
        cache.clear();
    }
}
