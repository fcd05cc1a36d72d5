/*
 * Drives a GameClient through entity vertex commands and reads its printed buffer dump to check
 * that one quad gives the same bytes whether written through the fast path or element by element.
 * The three commands in one run choose between the paths, and a second run turns the fast path off
 * with a flag. The second test checks ExtendedVertexLayout's offsets and that its private
 * constructor refuses a format lacking a needed element.
 */
package net.irisshaders.iris.vertices;

import static net.irisshaders.iris.GameClient.after;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.junit.jupiter.api.Test;

import net.irisshaders.iris.GameClient;

class EntityVertexTest {
	/**
	 * The first vertex as printed; both paths must produce exactly this line.
	 */
	private static final String VERTEX = "pos 0.00 0.00 0.00 colour 255 127 63 255 uv 0.000 0.000 overlay 10 3 light 240 96 normal -127 0 127"
		+ " ids 5 6 7 midtex 0.250 0.125 tangent 127 0 0 127";

	@Test
	void fastPathPacksTheQuadAndTheOwnPathWritesTheRest() throws Exception {
		GameClient client = new GameClient();
		String out = client.run(null, "entity 5 6 7", "entity 5 6 7 256 default-colour", "entity 5 6 7 8");
		String fast = after(out, "entity 5 6 7", 1);
		// 224 bytes over 4 vertices is 56 bytes per vertex, and zero element steps means the
		// element-by-element path was never entered.
		assertTrue(fast.contains("[buffer] 4 vertices, 224 bytes, 0 element steps"), "all four through the fast path");
		assertTrue(fast.contains("[vertex 0] " + VERTEX));
		assertTrue(fast.contains("[vertex 3] pos 0.00 1.00 0.00") && fast.contains("uv 0.000 0.250"));
		// Splitting on the mid-texture and tangent text gives 5 pieces only if it occurs 4 times,
		// once per vertex.
		assertTrue(fast.contains("[vertex 3] ") && fast.split("midtex 0.250 0.125 tangent 127 0 0 127").length == 5);
		String defaultColour = after(out, "entity 5 6 7 256 default-colour", 1);
		// 44 steps over 4 vertices is 11 element advances per vertex, so with a default colour the
		// quad goes element by element.
		assertTrue(defaultColour.contains("44 element steps") && defaultColour.contains("colour 255 128 0 255"));
		String fullBuffer = after(out, "entity 5 6 7 8", 1);
		// The bytes match the fast path, but some element steps were taken, so at least part of
		// this quad left the fast path.
		assertTrue(fullBuffer.contains("[buffer] 4 vertices, 224 bytes") && !fullBuffer.contains(" 0 element steps"));
		assertTrue(fullBuffer.contains("[vertex 0] " + VERTEX), "the own path writes the same vertex");

		// With the fast path turned off by flag, the plain command also takes 44 steps yet writes
		// the same first vertex.
		out = client.run("--no-fast-entity-vertices", "entity 5 6 7");
		assertTrue(after(out, "entity 5 6 7", 1).contains("44 element steps") && out.contains("[vertex 0] " + VERTEX));
	}

	@Test
	void layoutsHoldAndAFormatMissingAnElementIsRefused() throws Exception {
		assertTrue(ExtendedVertexLayout.ENTITY_FAST_LAYOUT);
		assertEquals(52, ExtendedVertexLayout.TERRAIN.vertexSize);
		// The mid-block value fills the last 4 bytes of the 52-byte terrain vertex.
		assertEquals(48, ExtendedVertexLayout.TERRAIN.midBlockOffset);
		assertEquals(ExtendedVertexLayout.ENTITY.midTextureOffset, ExtendedVertexLayout.ENTITY.midBlockOffset, "no mid-block outside terrain");
		// In the glyph layout the first element still to be written sits where the normal begins.
		assertEquals(ExtendedVertexLayout.GLYPH.normalOffset, ExtendedVertexLayout.GLYPH.elementOffsets[ExtendedVertexLayout.GLYPH.firstPendingElement]);

		// The constructor is reached through reflection, so a refusal arrives wrapped in
		// InvocationTargetException and its cause must be unwrapped.
		Constructor<ExtendedVertexLayout> constructor = ExtendedVertexLayout.class.getDeclaredConstructor(
			VertexFormat.class, VertexFormatElement.class, boolean.class, boolean.class);
		constructor.setAccessible(true);
		// Position, normal, entity id and mid-texture, but no tangent, which must be refused with
		// IllegalStateException.
		VertexFormat noTangent = new VertexFormat(ImmutableMap.of("Position", DefaultVertexFormat.f_85804_, "Normal", DefaultVertexFormat.f_85809_,
			"iris_Entity", IrisVertexFormats.ENTITY_ID_ELEMENT, "mc_midTexCoord", IrisVertexFormats.MID_TEXTURE_ELEMENT));
		InvocationTargetException refused = assertThrows(InvocationTargetException.class,
			() -> constructor.newInstance(noTangent, IrisVertexFormats.ENTITY_ID_ELEMENT, false, false));
		assertTrue(refused.getCause() instanceof IllegalStateException);
		// With the first boolean set, even the full ENTITY format is refused; the message ties
		// this to the mid-block element.
		assertThrows(InvocationTargetException.class, () -> constructor.newInstance(IrisVertexFormats.ENTITY, IrisVertexFormats.ENTITY_ID_ELEMENT, true, false),
			"a terrain layout needs the mid-block element");
	}
}
