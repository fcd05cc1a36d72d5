// Stand-in for Flywheel 1.x's InstancedDrawManager: groups draws by transparency and submits them with their programs.
package dev.engine_room.flywheel.backend.engine.instancing;

import java.util.ArrayList;
import java.util.List;

import dev.engine_room.flywheel.backend.compile.ContextShader;
import dev.engine_room.flywheel.backend.compile.InstancingPrograms;
import dev.engine_room.flywheel.backend.compile.PipelineCompiler;
import dev.engine_room.flywheel.backend.gl.TextureBuffer;
import dev.engine_room.flywheel.backend.gl.shader.GlProgram;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

public class InstancedDrawManager {
    private final InstancingPrograms programs;
    private final List<InstancedDraw> draws = new ArrayList<>();
    private final TextureBuffer instanceTexture = new TextureBuffer();

    public InstancedDrawManager(InstancingPrograms programs) {
        this.programs = programs;
    }

    public void add(InstancedDraw draw) {
        draws.add(draw);
    }

    public void render(Matrix4f viewProjection) {
        List<InstancedDraw> solid = new ArrayList<>();
        List<InstancedDraw> translucent = new ArrayList<>();
        List<InstancedDraw> orderIndependent = new ArrayList<>();
        for (InstancedDraw draw : draws) {
            switch (draw.material().transparency()) {
                case ORDER_INDEPENDENT -> orderIndependent.add(draw);
                case TRANSLUCENT -> translucent.add(draw);
                default -> solid.add(draw);
            }
        }
        submitDraws("solid", solid, PipelineCompiler.OitMode.OFF, viewProjection);
        submitDraws("translucent", translucent, PipelineCompiler.OitMode.OFF, viewProjection);
        // Order-independent draws get only a single EVALUATE pass in this stub. Flywheel renders
        // them through depth-range, coefficient-generation and evaluate passes before compositing
        // the result.
        submitDraws("order-independent", orderIndependent, PipelineCompiler.OitMode.EVALUATE, viewProjection);
    }

    private void submitDraws(String group, List<InstancedDraw> groupDraws, PipelineCompiler.OitMode oitMode, Matrix4f viewProjection) {
        for (InstancedDraw draw : groupDraws) {
            GlProgram program = programs.get(draw.type(), ContextShader.DEFAULT, draw.material(), oitMode);
            program.bind();
            System.out.println("[flywheel] " + group + " " + draw.type().name() + ": bound program " + program.handle());
            int bound = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
            if (bound != 0) {
                GL20.glUniformMatrix4fv(GL20.glGetUniformLocation(bound, "_flw_viewProjection"), false, viewProjection.get(new float[16]));
            }
            draw.render(instanceTexture);
        }
    }

    public void renderCrumbling() {
        for (InstancedDraw draw : draws) {
            GlProgram program = programs.get(draw.type(), ContextShader.CRUMBLING, draw.material(), PipelineCompiler.OitMode.OFF);
            program.bind();
            System.out.println("[flywheel] crumbling " + draw.type().name() + ": bound program " + program.handle());
            draw.render(instanceTexture);
            program.unbind();
        }
    }
}
