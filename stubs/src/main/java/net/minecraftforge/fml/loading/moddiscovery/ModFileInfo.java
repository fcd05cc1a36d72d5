// Stand-in for Forge's ModFileInfo: one mod file and the mods in it.
package net.minecraftforge.fml.loading.moddiscovery;

import java.util.List;

import net.minecraftforge.forgespi.language.IModInfo;

public class ModFileInfo {
    private final List<IModInfo> mods;

    public ModFileInfo(List<IModInfo> mods) {
        this.mods = mods;
    }

    public List<IModInfo> getMods() {
        return mods;
    }
}
