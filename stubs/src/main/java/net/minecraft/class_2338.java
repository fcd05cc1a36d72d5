// Stand-in for Minecraft's (Fabric intermediary) BlockPos.
package net.minecraft;

public record class_2338(int x, int y, int z) {
    /**
     * Always builds a new position, where Minecraft's BlockPos returns itself for a zero offset.
     */
    public class_2338 method_10069(int dx, int dy, int dz) {
        return new class_2338(x + dx, y + dy, z + dz);
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + "," + z + ")";
    }
}
