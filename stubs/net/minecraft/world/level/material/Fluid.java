// Stand-in for Minecraft 1.20.1: the type that fluid tags are keyed by.
package net.minecraft.world.level.material;

public final class Fluid {
    private Fluid() {
    }
}
