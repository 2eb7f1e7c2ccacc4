// Stand-in for Minecraft 1.20.1: the server's structure template store; handed to structures, which here lay out fixed pieces without it.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public final class StructureTemplateManager {
}
