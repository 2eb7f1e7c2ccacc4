// Stand-in for Minecraft 1.20.1: a world generation feature, placed once per chunk it is run on.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

public abstract class Feature<FC> {
    /** The codec reads a configuration from data files; this world hands configurations over directly, so it is not kept. */
    public Feature(Codec<FC> codec) {
    }

    /** Places the feature; true when it placed something. */
    public abstract boolean m_142674_(FeaturePlaceContext<FC> context);
}
