/*
 * Exercises the Distant Horizons bridge from two sides. End to end, a GameClient with a folder
 * pack runs commands in which flag files under config switch the depth mode and per-frame
 * diagnostics, and a later run without a pack checks the alpha test around the fades. Directly, it
 * pins the arrays that DhRenderDiagnostics' audits return, the matrix conversion, restoring alpha
 * state in DhFadeAlphaState, and the proxy that DhShaderAccessor registers. The client part shows
 * the accessor appears only after the first init, and removing a flag takes effect after the
 * following frames.
 */
package org.meldarix.celeritas.impl.compat.distanthorizons;

import static net.irisshaders.iris.GameClient.after;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seibel.distanthorizons.api.objects.math.DhApiMat4f;
import com.seibel.distanthorizons.core.dependencyInjection.ModAccessorInjector;
import com.seibel.distanthorizons.core.wrapperInterfaces.modAccessor.IIrisAccessor;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

import net.irisshaders.iris.GameClient;

class DistantHorizonsCompatTest {
	@Test
	void bridgeDepthModeFadesAndDiagnostics() throws Exception {
		GameClient client = new GameClient();
		client.folderPack("Good");
		client.selectPack("Good", true);
		String out = client.run("--mods distanthorizons=2.3.0", "dh accessor", "dh init", "dh init", "dh accessor", "dh depth",
			"touch config/pintonium-dh-forward-depth.flag", "frames 10 0.6", "dh depth", "rm config/pintonium-dh-forward-depth.flag",
			"frames 10 0.6", "dh depth", "touch config/pintonium-dh-diagnostics.flag", "dh frame 3", "rm config/pintonium-dh-diagnostics.flag",
			"frames 10 3.1", "dh frame", "touch config/pintonium-dh-diagnostics.flag", "frames 10 3.1", "dh frame");
		// Before any init no shader accessor is registered.
		assertTrue(after(out, "dh accessor", 1).contains("no shader accessor"));
		assertTrue(after(out, "dh init", 1).contains("Connected Distant Horizons to Pintonium's shader pipeline."));
		// The second init prints nothing, so the binding made by the first stays.
		assertFalse(after(out, "dh init", 2).contains("Connected"), "a second initialisation keeps the first binding");
		// The depth texture id must be positive, matched by [1-9]\d*.
		assertTrue(after(out, "dh accessor", 2).matches("(?s).*Pintonium: pack in use true, shadow pass false, depth texture [1-9]\\d*\n.*"));
		// Reverse Z is the default; once the forward-depth flag exists and frames have run,
		// forward Z is reported, and reverse Z returns when it is removed.
		assertTrue(after(out, "dh depth", 1).contains("REVERSE_Z") && after(out, "dh depth", 2).contains("FORWARD_Z")
			&& after(out, "dh depth", 3).contains("REVERSE_Z"));
		// vertices=12 and checked=3 are three quads of four corners, and count=18 is six indices
		// per quad; 5125 is GL_UNSIGNED_INT.
		String sampled = after(out, "dh frame 3", 1);
		assertTrue(sampled.contains("fade opaque drawn with alpha test on"), "with a pack the alpha test is left alone");
		for (String line : new String[] {"Sample 1/12: pass=opaque", "Vertex setup: requestedVbo=", "Mesh bounds: vbo=", "vertices=12, y=64..66",
			"Quad audit: checked=3, nonAxisAligned=0, degenerate=0", "Draw audit: ", "count=18, type=5125", "outOfRange=0"}) {
			assertTrue(sampled.contains(line), line);
		}
		assertFalse(after(out, "dh frame", 1).contains("Diagnostic"));
		// Re-creating the flag starts again at sample 1, so the counters were reset while it was
		// absent.
		assertTrue(after(out, "dh frame", 2).contains("Sample 1/12"), "counters reset when the flag went");

		// A fresh client with no shader pack selected.
		out = new GameClient().run("--mods distanthorizons=2.3.0", "dh frame");
		assertTrue(after(out, "dh frame", 1).contains("fade opaque drawn with alpha test off\n[distanthorizons] fade transparent drawn with alpha test off\n"
			+ "[distanthorizons] alpha test after the fades on"), "without a pack the fades run without the alpha test, then it is restored");
	}

	@Test
	void indexAuditReadsEachWidthAndCountsOutOfRange() {
		// Five bytes read as unsigned shorts give 3 and 9, and the odd fifth byte is dropped; the
		// result is count 2, min 3, max 9 and one out of range, since 9 is not below 9.
		ByteBuffer bytes = ByteBuffer.wrap(new byte[] {3, 0, 9, 0, 1}).order(ByteOrder.LITTLE_ENDIAN);
		assertArrayEquals(new long[] {2, 3, 9, 1}, DhRenderDiagnostics.auditIndices(bytes, GL11.GL_UNSIGNED_SHORT, 9), "partial index left out");
		// Read as bytes, the values are 3,0,9,0,1: count 5, min 0, max 9, and only 9 reaches the
		// limit 4.
		assertArrayEquals(new long[] {5, 0, 9, 1}, DhRenderDiagnostics.auditIndices(bytes, GL11.GL_UNSIGNED_BYTE, 4));
		ByteBuffer ints = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(0, -1).putInt(4, 2);
		// -1 is read unsigned as 4294967295, which is the max and the one value not below 3.
		assertArrayEquals(new long[] {2, 2, 4294967295L, 1}, DhRenderDiagnostics.auditIndices(ints, GL11.GL_UNSIGNED_INT, 3));
		// With no indices, min and max come back as -1.
		assertArrayEquals(new long[] {0, -1, -1, 0}, DhRenderDiagnostics.auditIndices(ByteBuffer.allocate(0), GL11.GL_UNSIGNED_INT, 3));
		// Any index type other than unsigned byte, short or int is refused.
		assertThrows(IllegalArgumentException.class, () -> DhRenderDiagnostics.auditIndices(bytes, GL11.GL_FLOAT, 3));
	}

	@Test
	void quadAuditFindsSkewedAndDegenerateQuads() {
		// Each quad is 64 bytes, four vertices of 16 with the position as three shorts first; the
		// extra 16 bytes do not make a quad, so only 3 are checked.
		ByteBuffer quads = ByteBuffer.allocate(64 * 3 + 16).order(ByteOrder.LITTLE_ENDIAN);
		// Flat at y=0, then a quad whose corners climb to y=9, then one collapsed to a point.
		int[][][] corners = {
			{{0, 0, 0}, {16, 0, 0}, {16, 0, 16}, {0, 0, 16}},
			{{0, 0, 0}, {16, 5, 0}, {16, 9, 16}, {0, 0, 16}},
			{{0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}}};
		for (int quad = 0; quad < 3; quad++) {
			for (int vertex = 0; vertex < 4; vertex++) {
				for (int axis = 0; axis < 3; axis++) {
					quads.putShort(quad * 64 + vertex * 16 + axis * 2, (short) corners[quad][vertex][axis]);
				}
			}
		}
		assertArrayEquals(new int[] {3, 1, 1, 9}, DhRenderDiagnostics.auditQuads(quads));
	}

	@Test
	void matricesConvertAndCompare() {
		// Values 0 to 15 in column order, so element 4 is column 1, row 0.
		float[] columns = new float[16];
		for (int i = 0; i < 16; i++) {
			columns[i] = i;
		}
		Matrix4f matrix = DhRenderDiagnostics.toJoml(new DhApiMat4f(columns));
		assertEquals(4.0F, matrix.m10(), "column 1, row 0");
		assertEquals(0.0F, DhRenderDiagnostics.maxDifference(matrix, new Matrix4f().set(columns)));
		// Against a zero matrix the largest difference is the largest entry, 15.
		assertEquals(15.0F, DhRenderDiagnostics.maxDifference(matrix, new Matrix4f().zero()));
		// A NaN entry makes the difference NaN rather than being skipped.
		assertTrue(Float.isNaN(DhRenderDiagnostics.maxDifference(new Matrix4f().m00(Float.NaN), new Matrix4f())));
	}

	@Test
	void fadeStateIsRestoredWhenTheRenderThrows() {
		// A fake alpha state that records each change, starting enabled.
		List<Boolean> changes = new ArrayList<>();
		boolean[] enabled = {true};
		DhFadeAlphaState.AlphaState alpha = new DhFadeAlphaState.AlphaState() {
			@Override
			public boolean isEnabled() {
				return enabled[0];
			}

			@Override
			public void setEnabled(boolean value) {
				changes.add(value);
				enabled[0] = value;
			}
		};
		// Without a pack the alpha test is switched off for the render and back on even though the
		// render throws.
		assertThrows(IllegalStateException.class, () -> DhFadeAlphaState.run(false, alpha, () -> {
			throw new IllegalStateException("render failed");
		}));
		assertEquals(List.of(false, true), changes);
		// With a pack, run calls no setter and the render sees the alpha test still enabled.
		DhFadeAlphaState.run(true, alpha, () -> changes.add(enabled[0]));
		assertEquals(List.of(false, true, true), changes, "left alone with a pack");
	}

	@Test
	void accessorAnswersEqualsAndRefusesUnknownMethods() throws Throwable {
		// The first registration succeeds; the second returns false and the answers of the first,
		// true and 42, stay.
		assertTrue(DhShaderAccessor.register(getClass().getClassLoader(), () -> true, () -> false, framebuffer -> 42));
		assertFalse(DhShaderAccessor.register(getClass().getClassLoader(), () -> false, () -> true, framebuffer -> 0));
		IIrisAccessor accessor = (IIrisAccessor) ModAccessorInjector.INSTANCE.get(IIrisAccessor.class);
		assertTrue(accessor.isShaderPackInUse());
		assertEquals(42, accessor.getFramebufferDepthTextureId(new Object()));
		// The proxy answers equals by identity.
		assertEquals(accessor, accessor);
		assertNotEquals(accessor, new Object());
		// A method the accessor does not know is refused with UnsupportedOperationException.
		assertThrows(UnsupportedOperationException.class,
			() -> Proxy.getInvocationHandler(accessor).invoke(accessor, Runnable.class.getMethod("run"), null));
	}
}
