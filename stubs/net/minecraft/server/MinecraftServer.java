// Stand-in for Minecraft 1.20.1: the server, here what a world asks of it: its world data and its resources.
package net.minecraft.server;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.WorldData;

public class MinecraftServer {
    private final WorldData worldData;
    private final ResourceManager resourceManager = new ResourceManager();
    private final StructureTemplateManager structureManager = new StructureTemplateManager();

    public MinecraftServer(WorldData worldData) {
        this.worldData = worldData;
    }

    public WorldData m_129910_() { return worldData; }
    public ResourceManager m_177941_() { return resourceManager; }
    public StructureTemplateManager m_236738_() { return structureManager; }
}
