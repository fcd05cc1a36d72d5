// Stand-in for Minecraft 1.20.1's KeyMapping: a named binding that counts its presses.
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private final String name;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.key = key;
        ALL.put(name, this);
    }

    /** A key press reaching the mappings: by mapping name, or by key code for every mapping bound to it. */
    public static boolean click(String nameOrKey) {
        KeyMapping named = ALL.get(nameOrKey);
        if (named != null) {
            named.clickCount++;
            return true;
        }
        boolean any = false;
        for (KeyMapping mapping : ALL.values()) {
            if (String.valueOf(mapping.key).equals(nameOrKey)) {
                mapping.clickCount++;
                any = true;
            }
        }
        return any;
    }

    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }
}
