// Stand-in for Minecraft 1.20.1: a seeded source of random numbers.
package net.minecraft.util;

import java.util.Random;

public final class RandomSource {
    private final Random random;

    private RandomSource(long seed) {
        random = new Random(seed);
    }

    public static RandomSource create(long seed) {
        return new RandomSource(seed);
    }

    /** A number from 0 up to, not including, the bound. */
    public int m_188503_(int bound) {
        return random.nextInt(bound);
    }
}
