// Stand-in for Minecraft 1.20.1: the steps of world decoration, in order.
package net.minecraft.world.level.levelgen;

import java.util.Locale;

public final class GenerationStep {
    private GenerationStep() {
    }

    public enum Decoration {
        RAW_GENERATION,
        LAKES,
        LOCAL_MODIFICATIONS,
        UNDERGROUND_STRUCTURES,
        SURFACE_STRUCTURES,
        STRONGHOLDS,
        UNDERGROUND_ORES,
        UNDERGROUND_DECORATION,
        FLUID_SPRINGS,
        VEGETAL_DECORATION,
        TOP_LAYER_MODIFICATION;

        /** The step's name as data files write it, e.g. "surface_structures". */
        public String m_224194_() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
