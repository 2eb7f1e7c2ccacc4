// Stand-in for Minecraft 1.20.1: how a template is placed; here its rotation.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.Rotation;

public class StructurePlaceSettings {
    private Rotation rotation = Rotation.NONE;

    public StructurePlaceSettings m_74379_(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    /** An entity flag; this world's templates hold no entities, so it changes nothing. */
    public StructurePlaceSettings m_74392_(boolean flag) {
        return this;
    }

    /** An entity flag; this world's templates hold no entities, so it changes nothing. */
    public StructurePlaceSettings m_74402_(boolean flag) {
        return this;
    }

    public Rotation rotation() { return rotation; }
}
