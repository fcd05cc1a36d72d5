/*
 * Decides, for each mixin, whether it applies. It passes the mixin class name and whether
 * Nothirium is present to NothiriumCompatibility, and the target class plays no part in that
 * choice. The other hooks do nothing. Returning null from getRefMapperConfig and getMixins leaves
 * the default refmap in place and adds no mixins.
 */
package org.meldarix.celeritas.mixin;

import java.util.List;
import java.util.Set;

import org.meldarix.celeritas.impl.compat.nothirium.NothiriumCompatibility;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/** Leaves out the mixins that Nothirium conflicts with when it is present. */
public class CeleritasMixinPlugin implements IMixinConfigPlugin {
    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Nothirium's presence is queried again on every call rather than cached here.
        return NothiriumCompatibility.shouldApplyMixin(mixinClassName, NothiriumCompatibility.isPresent());
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
