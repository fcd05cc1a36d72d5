/*
 * Checks two rules: how ShaderFluidSprite.classify maps a sprite name to water, lava or none, and
 * which mixin class names NothiriumCompatibility.shouldApplyMixin lets through depending on its
 * boolean argument.
 */
package org.meldarix.celeritas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.meldarix.celeritas.impl.compat.nothirium.NothiriumCompatibility;
import org.mibevia.embeddium.impl.model.quad.properties.ShaderFluidSprite;

class CeleritasRulesTest {
	@Test
	void fluidSpritesAreClassifiedByNamespaceAndPath() {
		// An upper-case namespace and backslash separators still count as water.
		assertEquals(ShaderFluidSprite.WATER, ShaderFluidSprite.classify("Minecraft:blocks\\water_still"));
		// A name with no namespace is accepted too.
		assertEquals(ShaderFluidSprite.WATER, ShaderFluidSprite.classify("blocks/water_flow"));
		assertEquals(ShaderFluidSprite.WATER, ShaderFluidSprite.classify("aquaacrobatics:blocks/water_still"));
		// Another namespace's water counts, even with a prefix such as modern_ before water_flow.
		assertEquals(ShaderFluidSprite.WATER, ShaderFluidSprite.classify("farmers_future_delight:blocks/modern_water_flow"));
		assertEquals(ShaderFluidSprite.LAVA, ShaderFluidSprite.classify("minecraft:blocks/lava_flow"));
		// The same namespace that gives water yields NONE for lava, so lava is matched more
		// narrowly than water.
		assertEquals(ShaderFluidSprite.NONE, ShaderFluidSprite.classify("aquaacrobatics:blocks/lava_still"));
		// A null name gives NONE rather than an exception.
		assertEquals(ShaderFluidSprite.NONE, ShaderFluidSprite.classify(null));
	}

	@Test
	void withNothiriumOnlyTheListedMixinsApply() {
		assertTrue(NothiriumCompatibility.shouldApplyMixin("org.meldarix.celeritas.mixin.compat.mekanism.MixinOre", false));
		// Passing true drops a compat mixin that is not listed; with false every name applies.
		assertFalse(NothiriumCompatibility.shouldApplyMixin("org.meldarix.celeritas.mixin.compat.mekanism.MixinOre", true));
		assertTrue(NothiriumCompatibility.shouldApplyMixin("org.meldarix.celeritas.mixin.core.MixinDirection", true));
		assertTrue(NothiriumCompatibility.shouldApplyMixin("org.meldarix.celeritas.mixin.core.collections.MixinList", true));
		assertTrue(NothiriumCompatibility.shouldApplyMixin("org.meldarix.celeritas.mixin.compat.ironchest.MixinChest", true));
		// MixinDirectionExtra is refused though MixinDirection passes, so listed names match
		// exactly, not by prefix.
		assertFalse(NothiriumCompatibility.shouldApplyMixin("org.meldarix.celeritas.mixin.core.MixinDirectionExtra", true));
		assertTrue(NothiriumCompatibility.shouldApplyMixin("core.MixinDirection", true), "names outside the package compare whole");
		// Detection on null reports false rather than throwing.
		assertFalse(NothiriumCompatibility.detect(null));
	}
}
