// Stand-in for Minecraft 1.20.1's Util: the platform "opens" a file by printing its path.
package net.minecraft;

import java.io.File;

public class Util {
    public enum OS {
        LINUX;

        public void m_137644_(File file) {
            System.out.println("[open] " + file.getAbsolutePath());
        }
    }

    public static long m_137569_() {
        return System.nanoTime();
    }

    public static OS m_137581_() {
        return OS.LINUX;
    }
}
