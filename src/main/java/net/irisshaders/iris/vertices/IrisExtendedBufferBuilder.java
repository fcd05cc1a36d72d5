package net.irisshaders.iris.vertices;

/** A buffer builder that completes the extended data of each entity polygon once its last vertex is written. */
public interface IrisExtendedBufferBuilder {
	/** The vertex count of a polygon while building with {@link IrisVertexFormats#ENTITY}, else 0. */
	int iris$entityPolygonSize();

	int iris$vertexCount();

	void iris$incrementVertexCount();

	void iris$resetVertexCount();

	/** Fills in the mid-texture coordinate and the tangent of the polygon that ends at this buffer position. */
	void iris$finishEntityPolygon(int position);
}
