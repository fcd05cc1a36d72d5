// Stand-in for Minecraft 1.20.1's GlslPreprocessor: resolves #moj_import lines through applyImport.
package com.mojang.blaze3d.preprocessor;

import java.util.ArrayList;
import java.util.List;

public abstract class GlslPreprocessor {
    /** The source of an import, or null when it cannot be found. */
    public abstract String m_142138_(boolean relative, String path);

    public List<String> m_166461_(String source) {
        List<String> parts = new ArrayList<>();
        for (String line : source.split("(?<=\n)")) {
            String trimmed = line.trim();
            if (trimmed.startsWith("#moj_import")) {
                boolean relative = trimmed.contains("\"");
                String path = trimmed.replaceAll("^#moj_import\\s*[<\"]([^>\"]*)[>\"].*$", "$1");
                String imported = m_142138_(relative, path);
                parts.add(imported == null ? "" : imported);
            } else {
                parts.add(line);
            }
        }
        return parts;
    }
}
