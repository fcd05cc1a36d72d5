// Stand-in for Forge's LoadingModList: the mod files found at start, one per installed mod.
package net.minecraftforge.fml.loading;

import java.util.List;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;

public class LoadingModList {
    private static final LoadingModList INSTANCE = new LoadingModList();

    public static LoadingModList get() {
        return INSTANCE;
    }

    public ModFileInfo getModFileById(String modId) {
        return ModList.get().getModContainerById(modId).map(container -> new ModFileInfo(List.of(container.getModInfo()))).orElse(null);
    }
}
