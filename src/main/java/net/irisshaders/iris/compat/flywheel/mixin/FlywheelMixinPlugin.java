/*
 * Mixin config plugin that gates its config's mixins on FlywheelCompat.LOADED; all the other hooks
 * do nothing.
 */
package net.irisshaders.iris.compat.flywheel.mixin;

import java.util.List;
import java.util.Set;

import net.irisshaders.iris.compat.flywheel.FlywheelCompat;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/** Applies the Flywheel mixins only when Flywheel 1.x is loaded. */
public class FlywheelMixinPlugin implements IMixinConfigPlugin {
	@Override
	public void onLoad(String mixinPackage) {
	}

	@Override
	public String getRefMapperConfig() {
		// Null leaves the refmap named in the mixin config in effect.
		return null;
	}

	@Override
	public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
		// The answer is the same for every target and mixin, so the whole set applies or none
		// does; LOADED must be settled before mixins are considered.
		return FlywheelCompat.LOADED;
	}

	@Override
	public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
	}

	@Override
	public List<String> getMixins() {
		// Null adds no mixins beyond those listed in the config.
		return null;
	}

	@Override
	public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
	}

	@Override
	public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
	}
}
