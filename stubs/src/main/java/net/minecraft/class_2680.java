// Stand-in for Minecraft's (Fabric intermediary) BlockState: a block and its property values.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2746, Object> values;

    class_2680(class_2248 block, Map<class_2746, Object> values) {
        this.block = block;
        this.values = values;
    }

    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    /**
     * A property the state lacks gives null here; the game throws IllegalArgumentException.
     */
    public Boolean method_11654(class_2746 property) {
        return (Boolean) values.get(property);
    }

    /**
     * Adds a property the state lacks; the game throws instead.
     */
    public class_2680 method_11657(class_2746 property, Object value) {
        Map<class_2746, Object> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new class_2680(block, changed);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(block.toString());
        values.forEach((property, value) -> text.append('[').append(property.name()).append('=').append(value).append(']'));
        return text.toString();
    }
}
