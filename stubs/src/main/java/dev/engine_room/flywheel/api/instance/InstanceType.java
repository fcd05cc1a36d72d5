// Stand-in for Flywheel 1.x's InstanceType: a kind of instance, named by its instancing shader.
package dev.engine_room.flywheel.api.instance;

public class InstanceType<I> {
    private final String name;

    public InstanceType(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }
}
