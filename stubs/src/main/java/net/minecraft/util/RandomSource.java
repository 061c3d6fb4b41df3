// Stand-in for Minecraft 1.21.1's RandomSource: plain, written from the mod's callers.
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers over java.util.Random. */
public interface RandomSource {
    /** Seeds for {@link #create()}: a fixed sequence, so that the same commands play out the same way. */
    Random SEEDS = new Random(0L);

    static RandomSource create() {
        return create(SEEDS.nextLong());
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public float nextFloat() {
                return random.nextFloat();
            }

            @Override
            public double nextDouble() {
                return random.nextDouble();
            }

            @Override
            public double nextGaussian() {
                return random.nextGaussian();
            }

        };
    }

    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    double nextGaussian();
}
