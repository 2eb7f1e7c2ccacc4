// Stand-in for Minecraft 1.20.1: the options a world was made with.
package net.minecraft.world.level.levelgen;

public final class WorldOptions {
    private final boolean generateStructures;

    public WorldOptions(boolean generateStructures) {
        this.generateStructures = generateStructures;
    }

    /** Whether the world generates structures; on unless the world was made without. */
    public boolean m_247749_() { return generateStructures; }
}
