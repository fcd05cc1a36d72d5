// Stand-in for Forge's ModContainer.
package net.minecraftforge.fml;

import net.minecraftforge.forgespi.language.IModInfo;

/**
 * Concrete here, unlike Forge's abstract ModContainer, so a container can be built directly from
 * an IModInfo.
 */
public class ModContainer {
    private final IModInfo info;

    public ModContainer(IModInfo info) {
        this.info = info;
    }

    public IModInfo getModInfo() {
        return info;
    }
}
