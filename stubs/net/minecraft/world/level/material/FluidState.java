// Stand-in for Minecraft 1.20.1: the fluid in a block, water or none.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

public final class FluidState {
    /**
     * Only empty and water exist, unlike Minecraft's lava and levels.
     */
    public static final FluidState EMPTY = new FluidState(null);
    public static final FluidState WATER = new FluidState(FluidTags.f_13131_);

    private final TagKey<Fluid> tag;

    private FluidState(TagKey<Fluid> tag) {
        this.tag = tag;
    }

    public boolean m_76178_() { return tag == null; }

    public boolean m_205070_(TagKey<Fluid> other) { return other.equals(tag); }
}
