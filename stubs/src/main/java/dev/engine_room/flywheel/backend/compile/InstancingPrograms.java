// Stand-in for Flywheel 1.x's InstancingPrograms: the programs the instancing backend draws with.
package dev.engine_room.flywheel.backend.compile;

import dev.engine_room.flywheel.api.instance.InstanceType;
import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.backend.gl.shader.GlProgram;

public class InstancingPrograms {
    private final PipelineCompiler pipeline;

    public InstancingPrograms(PipelineCompiler pipeline) {
        this.pipeline = pipeline;
    }

    public GlProgram get(InstanceType<?> instanceType, ContextShader contextShader, Material material, PipelineCompiler.OitMode oitMode) {
        return pipeline.get(instanceType, contextShader, material, oitMode);
    }
}
