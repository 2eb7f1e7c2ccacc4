// Stand-in for Minecraft 1.20.1: structures that share one placement.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public record StructureSet(List<StructureSelectionEntry> f_210003_, StructurePlacement f_210004_) {
    /**
     * Unlike Minecraft, entries here carry no weight.
     */
    public record StructureSelectionEntry(Holder<Structure> f_210026_) {
    }
}
