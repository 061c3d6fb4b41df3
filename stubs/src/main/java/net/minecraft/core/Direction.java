// Stand-in for Minecraft 1.21.1's Direction: plain, written from the mod's callers.
package net.minecraft.core;

/** The six block faces with their unit steps. */
public enum Direction {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    /** The lower-case name, e.g. "up". */
    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    /** The direction of that lower-case name, or null. */
    public static Direction byName(String name) {
        for (Direction direction : values()) {
            if (direction.getName().equals(name)) {
                return direction;
            }
        }
        return null;
    }
}
