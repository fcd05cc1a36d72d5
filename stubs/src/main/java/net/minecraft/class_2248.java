// Stand-in for Minecraft's (Fabric intermediary) Block.
package net.minecraft;

import java.util.Map;

public class class_2248 {
    private final String name;
    private final class_2680 defaultState;

    public class_2248(String name, Map<class_2746, Object> defaults) {
        this.name = name;
        this.defaultState = new class_2680(this, defaults);
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    /** Pushes entities up out of a block that becomes taller. */
    public static void method_9582(class_2680 from, class_2680 to, class_1937 world, class_2338 pos) {
        world.record("entities pushed up at " + pos);
    }

    @Override
    public String toString() {
        return name;
    }
}
