/*
 * For a buffer begun with the ENTITY format, fills the extended elements and completes each
 * polygon once its last vertex is written. When the element just finished is ENTITY_ID_ELEMENT, it
 * writes the current entity, block entity and item ids as shorts, zeroes the next two elements,
 * and counts a vertex. When the count reaches the polygon size, it averages the polygon's texture
 * coordinates and derives one packed tangent from its first three vertices, then writes both into
 * every vertex.
 */
package net.irisshaders.iris.mixin.vertices;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import java.nio.ByteBuffer;

import net.irisshaders.iris.uniforms.CapturedRenderingState;
import net.irisshaders.iris.vertices.ExtendedVertexLayout;
import net.irisshaders.iris.vertices.IrisExtendedBufferBuilder;
import net.irisshaders.iris.vertices.IrisVertexFormats;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Counts the vertices of entity polygons built with {@link IrisVertexFormats#ENTITY}, writes the extended
 * elements on the element-by-element path, and completes each polygon's mid-texture coordinate and tangent.
 */
@Mixin(BufferBuilder.class)
public abstract class MixinBufferBuilder_IrisExtended implements IrisExtendedBufferBuilder {
	@Shadow
	private ByteBuffer f_85648_;
	@Shadow
	private int f_85652_;
	@Shadow
	private VertexFormatElement f_85657_;

	/**
	 * Vertices per polygon for the ENTITY format, taken from the mode's f_166946_; 0 for any other
	 * format, which turns the hooks here off.
	 */
	@Unique
	private int iris$polygonSize;
	@Unique
	private int iris$vertexCount;
	/**
	 * Set while this injection calls m_5751_ itself, so those nested calls return at once instead
	 * of recursing.
	 */
	@Unique
	private boolean iris$filling;

	@Shadow
	public abstract void m_5751_();

	@Inject(method = "m_166779_", at = @At("TAIL"))
	private void iris$beginPolygons(VertexFormat.Mode mode, VertexFormat format, CallbackInfo ci) {
		this.iris$polygonSize = format == IrisVertexFormats.ENTITY ? mode.f_166946_ : 0;
		this.iris$vertexCount = 0;
	}

	@Inject(method = "m_5751_", at = @At("TAIL"))
	private void iris$fillExtendedElements(CallbackInfo ci) {
		if (this.iris$polygonSize == 0 || this.iris$filling || this.f_85657_ != IrisVertexFormats.ENTITY_ID_ELEMENT) {
			return;
		}
		this.iris$filling = true;
		CapturedRenderingState state = CapturedRenderingState.INSTANCE;
		// Ids are cast to short, so each keeps only its low 16 bits.
		this.f_85648_.putShort(this.f_85652_, (short) state.getCurrentRenderedEntity());
		this.f_85648_.putShort(this.f_85652_ + 2, (short) state.getCurrentRenderedBlockEntity());
		this.f_85648_.putShort(this.f_85652_ + 4, (short) state.getCurrentRenderedItem());
		this.m_5751_();
		// Zero placeholders of 8 and then 4 bytes for the next two elements, each followed by one
		// m_5751_ call.
		this.f_85648_.putLong(this.f_85652_, 0L);
		this.m_5751_();
		this.f_85648_.putInt(this.f_85652_, 0);
		this.m_5751_();
		this.iris$filling = false;

		this.iris$incrementVertexCount();
		// The count is reset before finishing, so the next polygon starts from 0; f_85652_ now
		// points just past the polygon's last vertex.
		if (this.iris$vertexCount == this.iris$polygonSize) {
			this.iris$resetVertexCount();
			this.iris$finishEntityPolygon(this.f_85652_);
		}
	}

	@Override
	public int iris$entityPolygonSize() {
		return this.iris$polygonSize;
	}

	@Override
	public int iris$vertexCount() {
		return this.iris$vertexCount;
	}

	@Override
	public void iris$incrementVertexCount() {
		this.iris$vertexCount++;
	}

	@Override
	public void iris$resetVertexCount() {
		this.iris$vertexCount = 0;
	}

	@Override
	public void iris$finishEntityPolygon(int position) {
		ExtendedVertexLayout layout = ExtendedVertexLayout.ENTITY;
		int stride = layout.vertexSize;
		// Steps back over the whole polygon: with 4 vertices and a stride of 48, position 192
		// gives first 0.
		int first = position - this.iris$polygonSize * stride;
		ByteBuffer buffer = this.f_85648_;

		float midU = 0.0F;
		float midV = 0.0F;
		// Texture coordinates are read at bytes 16 and 20 of each vertex; UVs 0, 1, 1, 0 average
		// to 0.5.
		for (int i = 0; i < this.iris$polygonSize; i++) {
			midU += buffer.getFloat(first + i * stride + 16);
			midV += buffer.getFloat(first + i * stride + 20);
		}
		midU /= this.iris$polygonSize;
		midV /= this.iris$polygonSize;

		// Only the first three vertices set the tangent: two position edges from vertex 0 and
		// their UV deltas.
		Vector3f edge1 = iris$position(buffer, first + stride).sub(iris$position(buffer, first));
		Vector3f edge2 = iris$position(buffer, first + 2 * stride).sub(iris$position(buffer, first));
		float du1 = buffer.getFloat(first + stride + 16) - buffer.getFloat(first + 16);
		float dv1 = buffer.getFloat(first + stride + 20) - buffer.getFloat(first + 20);
		float du2 = buffer.getFloat(first + 2 * stride + 16) - buffer.getFloat(first + 16);
		float dv2 = buffer.getFloat(first + 2 * stride + 20) - buffer.getFloat(first + 20);
		// A zero determinant, where the UVs are degenerate, leaves the tangent packed as 0.
		float determinant = du1 * dv2 - du2 * dv1;

		int tangent = 0;
		if (determinant != 0.0F) {
			Vector3f t = new Vector3f(edge1).mul(dv2).sub(new Vector3f(edge2).mul(dv1)).div(determinant).normalize();
			// b is not normalized, since only the sign of its dot product is used.
			Vector3f b = new Vector3f(edge2).mul(du1).sub(new Vector3f(edge1).mul(du2)).div(determinant);
			int packedNormal = buffer.getInt(first + layout.normalOffset);
			// Each byte of the packed normal is read as signed, so 0x7F gives 1.0 and 0x81 gives
			// -1.0.
			Vector3f n = new Vector3f((byte) packedNormal / 127.0F, (byte) (packedNormal >> 8) / 127.0F, (byte) (packedNormal >> 16) / 127.0F);
			// Handedness is -1 when the cross product of normal and tangent points away from b; it
			// goes in the top byte.
			float handedness = new Vector3f(n).cross(t).dot(b) < 0.0F ? -1.0F : 1.0F;
			tangent = iris$packByte(t.x) | iris$packByte(t.y) << 8 | iris$packByte(t.z) << 16 | iris$packByte(handedness) << 24;
		}

		for (int i = 0; i < this.iris$polygonSize; i++) {
			int vertex = first + i * stride;
			buffer.putFloat(vertex + layout.midTextureOffset, midU);
			buffer.putFloat(vertex + layout.midTextureOffset + 4, midV);
			buffer.putInt(vertex + layout.tangentOffset, tangent);
		}
	}

	@Unique
	private static Vector3f iris$position(ByteBuffer buffer, int vertex) {
		return new Vector3f(buffer.getFloat(vertex), buffer.getFloat(vertex + 4), buffer.getFloat(vertex + 8));
	}

	@Unique
	private static int iris$packByte(float value) {
		// Clamps to [-1, 1], scales by 127 and truncates: 0.5 gives 63 (0x3F), -1 gives 0x81, and
		// 1.3 clamps to 0x7F.
		return (int) (Math.max(-1.0F, Math.min(1.0F, value)) * 127.0F) & 0xFF;
	}
}
