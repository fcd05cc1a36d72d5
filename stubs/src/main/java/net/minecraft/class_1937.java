// Stand-in for Minecraft's (Fabric intermediary) World: keeps the block states set in it and the entities spawned,
// and prints each change, event and sound.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_1937 {
    public final boolean field_9236;
    /**
     * Fixed seed 0, so the rolls are the same on every run.
     */
    public final class_5819 field_9229 = new class_5819();
    private final Map<class_2338, class_2680> states = new HashMap<>();
    private final List<Object> entities = new ArrayList<>();

    public class_1937(boolean client) {
        this.field_9236 = client;
    }

    void record(String what) {
        System.out.println("[" + (field_9236 ? "client" : "server") + " world] " + what);
    }

    public class_2680 method_8320(class_2338 pos) {
        return states.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    /**
     * Ignores the flags and always returns true; the game returns false for an unchanged state or
     * a position out of range.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        states.put(pos, state);
        record("set " + pos + " to " + state);
        return true;
    }

    public void method_8455(class_2338 pos, class_2248 block) {
        record("comparators updated at " + pos);
    }

    public void method_20290(int event, class_2338 pos, int data) {
        record("event " + event + " at " + pos);
    }

    public void method_8474(int event, class_2338 pos, int data) {
        record("global event " + event + " at " + pos);
    }

    public void method_32888(class_5712 event, class_243 pos, class_5712.class_7397 emitter) {
        record("game event " + event.id());
    }

    public boolean method_8649(Object entity) {
        entities.add(entity);
        record("spawned " + entity);
        return true;
    }

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        record("sound " + sound.id());
    }
}
