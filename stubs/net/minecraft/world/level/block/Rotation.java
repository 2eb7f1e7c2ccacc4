// Stand-in for Minecraft 1.20.1: a quarter-turn rotation about the vertical axis; CLOCKWISE_90 takes NORTH to EAST.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90;

    private static final List<Direction> CLOCKWISE = List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);

    /** Turns a horizontal direction; up and down stay. */
    public Direction m_55954_(Direction direction) {
        int index = CLOCKWISE.indexOf(direction);
        return index < 0 ? direction : CLOCKWISE.get((index + ordinal()) % 4);
    }

    /** Turns a horizontal offset {x, z} the same way: each clockwise quarter takes (x, z) to (-z, x). */
    public int[] rotate(int x, int z) {
        for (int i = 0; i < ordinal(); i++) {
            int turned = -z;
            z = x;
            x = turned;
        }
        return new int[] {x, z};
    }
}
