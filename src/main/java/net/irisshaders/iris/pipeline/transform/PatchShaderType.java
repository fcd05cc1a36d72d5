package net.irisshaders.iris.pipeline.transform;

/** The stages of a patched pack program. */
public enum PatchShaderType {
	VERTEX, GEOMETRY, TESS_CONTROL, TESS_EVAL, FRAGMENT
}
