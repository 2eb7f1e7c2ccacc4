// Stand-in for Minecraft 1.20.1: the empty configuration of a feature that takes none.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;

public final class NoneFeatureConfiguration {
    /** The codec; the configuration has no fields to encode. */
    public static final Codec<NoneFeatureConfiguration> f_67815_ = new Codec<>() {
    };

    private NoneFeatureConfiguration() {
    }
}
