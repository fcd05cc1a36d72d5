/*
 * Writes diagnostic logs for a render driven by DhApiRenderParam while a flag file exists.
 * afterUniforms runs at most once every three seconds, for up to twelve samples. Each sample logs
 * camera and combined matrices and allows four vertex-buffer dumps. afterVertexBuffer spends that
 * allowance, once per distinct VBO, logging attribute and draw state and keeping a read-back of
 * the buffer. The next beforeIndexedDraw takes that read-back and audits its indices and quads.
 * All state is static and shared, and every GL query needs the current context's thread.
 */
package org.meldarix.celeritas.impl.compat.distanthorizons;

import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiRenderParam;
import com.seibel.distanthorizons.api.objects.math.DhApiMat4f;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL15C;
import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.opengl.GL43C;

public final class DhRenderDiagnostics {
    private static final Logger LOGGER = LogManager.getLogger("Pintonium-DH-Diagnostic");
    private static final Path FLAG = Path.of("config", "pintonium-dh-diagnostics.flag");
    /**
     * Earliest System.nanoTime value at which afterUniforms samples again; starts at zero.
     */
    private static long nextSample;
    /**
     * Matrix captures taken since the flag file was last seen missing, capped at 12.
     */
    private static int samples;
    /**
     * Vertex-buffer dumps still allowed; set to 4 by each capture and decremented for each newly
     * seen VBO.
     */
    private static int pendingVertexSamples;
    /**
     * VBO of the last read-back; beforeIndexedDraw requires it to still be the bound array buffer.
     */
    private static int pendingDrawVbo;
    /**
     * Read-back handed to exactly one following indexed draw, then cleared.
     */
    private static ByteBuffer pendingDrawVertices;
    /**
     * VBO names already dumped; each is dumped at most once until the flag's removal clears the
     * set.
     */
    private static final Set<Integer> sampledVbos = new HashSet<>();

    private DhRenderDiagnostics() {}

    public static void afterUniforms(DhApiRenderParam params) {
        long now = System.nanoTime();
        if (now < nextSample) return;
        // The throttle advances before the flag check, so a newly created flag is noticed within
        // about three seconds.
        nextSample = now + 3_000_000_000L;

        // With no flag file, capture state resets so that recreating the flag starts a fresh run
        // of 12; pendingDrawVbo stays set but goes unused while the stashed vertices are null.
        if (!Files.isRegularFile(FLAG)) {
            samples = 0;
            sampledVbos.clear();
            pendingVertexSamples = 0;
            pendingDrawVertices = null;
            return;
        }
        // After the twelfth capture nothing more is logged until the flag is seen missing by a
        // later check.
        if (samples >= 12) return;
        ++samples;
        pendingVertexSamples = 4;

        FloatBuffer liveProjectionBuffer = BufferUtils.createFloatBuffer(16);
        FloatBuffer liveViewBuffer = BufferUtils.createFloatBuffer(16);
        // GL returns the fixed-function matrices in column-major order, the same layout the
        // Matrix4f(FloatBuffer) constructor reads.
        GL11C.glGetFloatv(GL11.GL_PROJECTION_MATRIX, liveProjectionBuffer);
        GL11C.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, liveViewBuffer);
        Matrix4f liveProjection = new Matrix4f(liveProjectionBuffer);
        Matrix4f liveView = new Matrix4f(liveViewBuffer);

        Matrix4f mcProjection = toJoml(params.mcProjectionMatrix);
        Matrix4f mcView = toJoml(params.mcModelViewMatrix);
        Matrix4f dhProjection = toJoml(params.dhProjectionMatrix);
        Matrix4f dhView = toJoml(params.dhModelViewMatrix);
        // Projection times view, the product expected in uCombinedMatrix; it is compared against
        // the GPU value below.
        Matrix4f expected = new Matrix4f(dhProjection).mul(dhView);

        int program = GL11C.glGetInteger(GL20C.GL_CURRENT_PROGRAM);
        // Location is -1 when no program is bound or the uniform is not active, and the GPU
        // read-back below is then skipped.
        int location = program == 0 ? -1 : GL20C.glGetUniformLocation(program, "uCombinedMatrix");
        LOGGER.info("Sample {}/12: pass={}, worldYOffset={}, clip={}..{}, program={}, combinedLocation={}, GPU={}",
                samples, params.renderPass, params.worldYOffset, params.nearClipPlane, params.farClipPlane,
                program, location, GL11C.glGetString(GL11C.GL_RENDERER));
        LOGGER.info("Forward-depth test flag={}", DhDepthMode.useForwardDepth());
        // Missing uniforms show as -1 for integers and NaN for floats.
        LOGGER.info("Terrain uniforms: whiteWorld={}, worldYOffset={}, clipDistance={}, earthRadius={}",
                integerUniform(program, "uIsWhiteWorld"),
                floatUniform(program, "uWorldYOffset"),
                floatUniform(program, "uClipDistance"),
                floatUniform(program, "uEarthRadius"));
        LOGGER.info("DH mc projection={}, view={}", values(mcProjection), values(mcView));
        LOGGER.info("Live GL projection={}, view={}", values(liveProjection), values(liveView));
        // Each difference is the largest absolute per-element gap; 0 means DH's Minecraft matrices
        // equal the live GL ones.
        LOGGER.info("Camera differences: projection={}, view={}",
                maxDifference(mcProjection, liveProjection), maxDifference(mcView, liveView));
        LOGGER.info("DH projection={}, view={}, expectedCombined={}", values(dhProjection), values(dhView), values(expected));
        if (location >= 0) {
            FloatBuffer uniform = BufferUtils.createFloatBuffer(16);
            GL20C.glGetUniformfv(program, location, uniform);
            Matrix4f actual = new Matrix4f(uniform);
            LOGGER.info("GPU combined={}, uploadDifference={}", values(actual), maxDifference(expected, actual));
        }
        // Logged only on the twelfth capture.
        if (samples == 12) LOGGER.info("Matrix capture complete. Remove the flag or restart to capture again.");
    }

    /**
     * HashSet.add returns false for an already-dumped VBO, so repeats return without spending the
     * allowance set by afterUniforms.
     */
    public static void afterVertexBuffer(int vbo) {
        if (pendingVertexSamples == 0 || !sampledVbos.add(vbo)) return;
        --pendingVertexSamples;
        LOGGER.info("Vertex setup: requestedVbo={}, vao={}, arrayBuffer={}",
                vbo, GL11C.glGetInteger(GL30C.GL_VERTEX_ARRAY_BINDING), GL11C.glGetInteger(GL15C.GL_ARRAY_BUFFER_BINDING));
        // Only attributes 0 to 2 are inspected.
        for (int i = 0; i < 3; ++i) {
            LOGGER.info("Attribute {}: enabled={}, size={}, type={}, stride={}, integer={}, normalized={}, buffer={}",
                    i,
                    GL20C.glGetVertexAttribi(i, GL20C.GL_VERTEX_ATTRIB_ARRAY_ENABLED),
                    GL20C.glGetVertexAttribi(i, GL20C.GL_VERTEX_ATTRIB_ARRAY_SIZE),
                    GL20C.glGetVertexAttribi(i, GL20C.GL_VERTEX_ATTRIB_ARRAY_TYPE),
                    GL20C.glGetVertexAttribi(i, GL20C.GL_VERTEX_ATTRIB_ARRAY_STRIDE),
                    GL20C.glGetVertexAttribi(i, GL30C.GL_VERTEX_ATTRIB_ARRAY_INTEGER),
                    GL20C.glGetVertexAttribi(i, GL20C.GL_VERTEX_ATTRIB_ARRAY_NORMALIZED),
                    GL20C.glGetVertexAttribi(i, GL15C.GL_VERTEX_ATTRIB_ARRAY_BUFFER_BINDING));
            // Separate attribute bindings only exist from OpenGL 4.3, so the query is skipped on
            // older contexts.
            if (GL.getCapabilities().OpenGL43) {
                int binding = GL20C.glGetVertexAttribi(i, GL43C.GL_VERTEX_ATTRIB_BINDING);
                LOGGER.info("Attribute {} separate binding={}, relativeOffset={}, bindingStride={}, bindingBuffer={}",
                        i,
                        binding,
                        GL20C.glGetVertexAttribi(i, GL43C.GL_VERTEX_ATTRIB_RELATIVE_OFFSET),
                        GL30C.glGetIntegeri(GL43C.GL_VERTEX_BINDING_STRIDE, binding),
                        GL30C.glGetIntegeri(GL43C.GL_VERTEX_BINDING_BUFFER, binding));
            }
        }
        int program = GL11C.glGetInteger(GL20C.GL_CURRENT_PROGRAM);
        int modelLocation = program == 0 ? -1 : GL20C.glGetUniformLocation(program, "uModelOffset");
        // Tries uModelOffset first, then modelOffset; if neither exists the freshly allocated
        // buffer stays zeroed and the offset logs as (0,0,0).
        if (modelLocation < 0 && program != 0) modelLocation = GL20C.glGetUniformLocation(program, "modelOffset");
        FloatBuffer model = BufferUtils.createFloatBuffer(16);
        if (modelLocation >= 0) GL20C.glGetUniformfv(program, modelLocation, model);
        LOGGER.info("Draw state: depthFunc={}, depthTest={}, depthMask={}, framebuffer={}, modelOffset=({},{},{})",
                GL11C.glGetInteger(GL11C.GL_DEPTH_FUNC), GL11C.glIsEnabled(GL11C.GL_DEPTH_TEST),
                GL11C.glGetBoolean(GL11C.GL_DEPTH_WRITEMASK),
                GL11C.glGetInteger(GL30C.GL_DRAW_FRAMEBUFFER_BINDING),
                model.get(0), model.get(1), model.get(2));
        // The read-back needs the requested VBO bound as the array buffer and at least 48 bytes,
        // which is three 16-byte vertices for the per-vertex dump below.
        if (GL11C.glGetInteger(GL15C.GL_ARRAY_BUFFER_BINDING) != vbo || vbo == 0
                || GL15C.glGetBufferParameteri(GL15C.GL_ARRAY_BUFFER, GL15C.GL_BUFFER_SIZE) < 48) return;
        int bufferBytes = GL15C.glGetBufferParameteri(GL15C.GL_ARRAY_BUFFER, GL15C.GL_BUFFER_SIZE);
        // Vertices are 16 bytes: unsigned short x, y, z and meta, then RGBA bytes at offset 8
        int readBytes = Math.min(bufferBytes, 256 * 1024) & ~0xf;
        ByteBuffer vertices = BufferUtils.createByteBuffer(readBytes);
        GL15C.glGetBufferSubData(GL15C.GL_ARRAY_BUFFER, 0, vertices);
        // Sentinels: if no vertex is green, greenY logs as 65535..-1.
        int minY = 0xffff, maxY = 0, extremeY = 0, greenMinY = 0xffff, greenMaxY = -1;
        for (int offset = 0; offset < readBytes; offset += 16) {
            int y = Short.toUnsignedInt(vertices.getShort(offset + 2));
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
            if (y > 4096) ++extremeY;
            int r = Byte.toUnsignedInt(vertices.get(offset + 8));
            int g = Byte.toUnsignedInt(vertices.get(offset + 9));
            int b = Byte.toUnsignedInt(vertices.get(offset + 10));
            // A vertex is green when G exceeds 1.3 times both R and B; for example, (100,140,100)
            // counts since 140 > 130, while (100,130,100) does not.
            if (g > r * 1.3F && g > b * 1.3F) {
                greenMinY = Math.min(greenMinY, y);
                greenMaxY = Math.max(greenMaxY, y);
            }
        }
        LOGGER.info("Mesh bounds: vbo={}, bytesRead={}/{}, vertices={}, y={}..{}, yAbove4096={}, greenY={}..{}",
                vbo, readBytes, bufferBytes, readBytes / 16, minY, maxY, extremeY, greenMinY, greenMaxY);
        // Kept for the next beforeIndexedDraw; a later dump of another VBO replaces it.
        pendingDrawVbo = vbo;
        pendingDrawVertices = vertices;
        // The 48-byte check above keeps these three vertex reads in range.
        for (int vertex = 0; vertex < 3; ++vertex) {
            int offset = vertex * 16;
            LOGGER.info("Vertex {}: position=({},{},{}), meta={}, rgba=({},{},{},{})", vertex,
                    Short.toUnsignedInt(vertices.getShort(offset)),
                    Short.toUnsignedInt(vertices.getShort(offset + 2)),
                    Short.toUnsignedInt(vertices.getShort(offset + 4)),
                    Short.toUnsignedInt(vertices.getShort(offset + 6)),
                    Byte.toUnsignedInt(vertices.get(offset + 8)),
                    Byte.toUnsignedInt(vertices.get(offset + 9)),
                    Byte.toUnsignedInt(vertices.get(offset + 10)),
                    Byte.toUnsignedInt(vertices.get(offset + 11)));
        }
    }

    public static void beforeIndexedDraw(int mode, int count, int type, int offset) {
        // The read-back is cleared before any check, so each read-back is audited by at most one
        // draw, even when the audit cannot run.
        ByteBuffer vertices = pendingDrawVertices;
        pendingDrawVertices = null;
        if (vertices == null) return;
        int vbo = GL11C.glGetInteger(GL15C.GL_ARRAY_BUFFER_BINDING);
        int ibo = GL11C.glGetInteger(GL15C.GL_ELEMENT_ARRAY_BUFFER_BINDING);
        int width = indexWidth(type);
        // Audits only when the dumped VBO is still bound, an index buffer is bound, the index type
        // is byte, short or int, the count is positive and the offset is not negative; otherwise
        // it logs the reason.
        if (vbo != pendingDrawVbo || ibo == 0 || width == 0 || count <= 0 || offset < 0) {
            LOGGER.info("Draw audit unavailable: expectedVbo={}, vbo={}, ibo={}, mode={}, count={}, type={}, offset={}",
                    pendingDrawVbo, vbo, ibo, mode, count, type, offset);
            return;
        }
        int vboBytes = GL15C.glGetBufferParameteri(GL15C.GL_ARRAY_BUFFER, GL15C.GL_BUFFER_SIZE);
        int iboBytes = GL15C.glGetBufferParameteri(GL15C.GL_ELEMENT_ARRAY_BUFFER, GL15C.GL_BUFFER_SIZE);
        // Long arithmetic avoids int overflow; for example, a count of 6000 with 2-byte indices
        // needs 12000 bytes.
        long needed = (long) count * width;
        long available = Math.max(0L, (long) iboBytes - offset);
        // Reads the smallest of the needed bytes, the available bytes and 256 KiB, trimmed to
        // whole indices; for example, 10 available bytes of 4-byte indices read 8.
        int readBytes = (int) Math.min(Math.min(needed, available), 256L * 1024L);
        readBytes -= readBytes % width;
        if (readBytes == 0) {
            LOGGER.info("Draw audit: empty index buffer, ibo={}, count={}, type={}, offset={}, bufferBytes={}",
                    ibo, count, type, offset, iboBytes);
            return;
        }
        ByteBuffer indices = BufferUtils.createByteBuffer(readBytes);
        // The offset is a byte offset into the bound element buffer, as glDrawElements uses it
        // when an index buffer is bound.
        GL15C.glGetBufferSubData(GL15C.GL_ELEMENT_ARRAY_BUFFER, offset, indices);
        // Quads drawn as triangles use 6 indices for every 4 vertices
        int liveVertices = mode == GL11C.GL_TRIANGLES && count % 6 == 0
                ? (int) Math.min(count / 6L * 4L, vboBytes / 16) : vboBytes / 16;
        // For example, 600 triangle indices give 400 live vertices, capped by the VBO size; other
        // draws count every vertex in the VBO.
        long[] audit = auditIndices(indices, type, liveVertices);
        // ByteBuffer.duplicate shares the contents but resets byte order to big-endian, so the
        // original order is set again.
        ByteBuffer liveSample = vertices.duplicate().order(vertices.order());
        // Limits the quad audit to the drawn vertices; for example, 400 vertices give 6400 bytes,
        // which is 100 quads.
        liveSample.limit((int) Math.min(vertices.limit(), liveVertices * 16L));
        int[] quads = auditQuads(liveSample);
        LOGGER.info("Quad audit: checked={}, nonAxisAligned={}, degenerate={}, maxVerticalSpan={}",
                quads[0], quads[1], quads[2], quads[3]);
        LOGGER.info("Draw audit: vbo={}, ibo={}, mode={}, count={}, type={}, offset={}, liveVertices={}, neededBytes={}, availableBytes={}, checked={}, minIndex={}, maxIndex={}, outOfRange={}, program={}",
                vbo, ibo, mode, count, type, offset, liveVertices, needed, available,
                audit[0], audit[1], audit[2], audit[3], GL11C.glGetInteger(GL20C.GL_CURRENT_PROGRAM));
    }

    /**
     * Returns -1 when no program is bound or the name has no active location.
     */
    private static int integerUniform(int program, String name) {
        int location = program == 0 ? -1 : GL20C.glGetUniformLocation(program, name);
        return location < 0 ? -1 : GL20C.glGetUniformi(program, location);
    }

    /**
     * NaN marks a missing program or uniform, so it cannot be confused with a real value.
     */
    private static float floatUniform(int program, String name) {
        int location = program == 0 ? -1 : GL20C.glGetUniformLocation(program, name);
        if (location < 0) return Float.NaN;
        FloatBuffer value = BufferUtils.createFloatBuffer(1);
        GL20C.glGetUniformfv(program, location, value);
        return value.get(0);
    }

    /**
     * Gives 0 for unsupported types; callers treat 0 as unusable.
     */
    private static int indexWidth(int type) {
        return switch (type) {
            case GL11C.GL_UNSIGNED_BYTE -> 1;
            case GL11C.GL_UNSIGNED_SHORT -> 2;
            case GL11C.GL_UNSIGNED_INT -> 4;
            default -> 0;
        };
    }

    /**
     * Returns the number of indices read, the smallest and largest index, and how many
     * indices point past {@code vertexCount}.
     */
    public static long[] auditIndices(ByteBuffer source, int type, int vertexCount) {
        int width = indexWidth(type);
        if (width == 0) throw new IllegalArgumentException("Unsupported index type " + type);
        // Uses absolute reads from position to limit, so the buffer's position is unchanged and a
        // trailing fragment shorter than one index is ignored; min is reported as -1 when nothing
        // was read.
        long count = 0, min = Long.MAX_VALUE, max = -1, invalid = 0;
        for (int pos = source.position(); pos + width <= source.limit(); pos += width) {
            long index = switch (width) {
                case 1 -> Byte.toUnsignedInt(source.get(pos));
                case 2 -> Short.toUnsignedInt(source.getShort(pos));
                // Read as unsigned into a long, so indices above 2^31-1 stay positive.
                default -> Integer.toUnsignedLong(source.getInt(pos));
            };
            ++count;
            min = Math.min(min, index);
            max = Math.max(max, index);
            if (index >= vertexCount) ++invalid;
        }
        return new long[] { count, count == 0 ? -1 : min, max, invalid };
    }

    /**
     * Returns the number of quads checked, quads spanning all three axes, quads spanning
     * fewer than two axes, and the largest vertical extent of a quad.
     */
    public static int[] auditQuads(ByteBuffer source) {
        // Each 64 bytes are one quad of four 16-byte vertices, with unsigned short x, y and z at
        // byte offsets 0, 2 and 4; a partial final quad is skipped.
        int count = 0, skew = 0, degenerate = 0, maxHeight = 0;
        for (int base = source.position(); base + 64 <= source.limit(); base += 64) {
            int dimensions = 0;
            for (int axis = 0; axis < 3; ++axis) {
                int min = 0xffff, max = 0;
                for (int vertex = 0; vertex < 4; ++vertex) {
                    int coordinate = Short.toUnsignedInt(source.getShort(base + vertex * 16 + axis * 2));
                    min = Math.min(min, coordinate);
                    max = Math.max(max, coordinate);
                }
                // An axis counts when the four vertices differ on it; for example, a flat floor
                // quad varies in x and z only, so it counts two and is neither skewed nor
                // degenerate.
                if (max != min) ++dimensions;
                // Axis 1 is Y, so maxHeight is the largest Y range of any quad.
                if (axis == 1) maxHeight = Math.max(maxHeight, max - min);
            }
            ++count;
            if (dimensions == 3) ++skew;
            if (dimensions < 2) ++degenerate;
        }
        return new int[] { count, skew, degenerate, maxHeight };
    }

    /**
     * JOML's 16-float constructor fills column by column, so the fields go in column by column,
     * starting with m00, m10, m20 and m30.
     */
    public static Matrix4f toJoml(DhApiMat4f m) {
        return new Matrix4f(
                m.m00, m.m10, m.m20, m.m30,
                m.m01, m.m11, m.m21, m.m31,
                m.m02, m.m12, m.m22, m.m32,
                m.m03, m.m13, m.m23, m.m33);
    }

    /**
     * Compares in JOML's column-major array order; a NaN in either matrix makes the result NaN,
     * since Math.max keeps NaN.
     */
    public static float maxDifference(Matrix4f first, Matrix4f second) {
        float[] a = first.get(new float[16]);
        float[] b = second.get(new float[16]);
        float result = 0;
        for (int i = 0; i < 16; ++i) result = Math.max(result, Math.abs(a[i] - b[i]));
        return result;
    }

    private static String values(Matrix4f matrix) {
        return Arrays.toString(matrix.get(new float[16]));
    }
}
