// Stand-in for Flywheel 1.x's PipelineCompiler: compiles and links the instancing programs, one per instance type and context.
package dev.engine_room.flywheel.backend.compile;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dev.engine_room.flywheel.api.instance.InstanceType;
import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.backend.compile.core.Compilation;
import dev.engine_room.flywheel.backend.compile.core.ProgramLinker;
import dev.engine_room.flywheel.backend.compile.core.ShaderResult;
import dev.engine_room.flywheel.backend.gl.shader.GlProgram;
import dev.engine_room.flywheel.backend.gl.shader.GlShader;
import dev.engine_room.flywheel.backend.gl.shader.ShaderType;
import org.lwjgl.opengl.GL20;

public class PipelineCompiler {
    public enum OitMode {
        OFF, DEPTH_RANGE, GENERATE_COEFFICIENTS, EVALUATE
    }

    private static final String[] ATTRIBUTES = {"_flw_aPos", "_flw_aColor", "_flw_aTexCoord", "_flw_aOverlay", "_flw_aLight", "_flw_aNormal"};
    private static final String VERTEX = """
            #version 150
            in vec3 _flw_aPos;
            in vec4 _flw_aColor;
            in vec2 _flw_aTexCoord;
            in vec2 _flw_aOverlay;
            in vec2 _flw_aLight;
            in vec3 _flw_aNormal;
            uniform samplerBuffer _flw_instances;
            uniform mat4 _flw_viewProjection;
            uniform vec3 flw_cameraPos;
            vec4 flw_vertexPos;
            vec4 flw_vertexColor;
            vec2 flw_vertexTexCoord;
            ivec2 flw_vertexOverlay;
            vec2 flw_vertexLight;
            vec3 flw_vertexNormal;
            out vec4 flw_color;
            void main() {
                flw_vertexPos = vec4(_flw_aPos + texelFetch(_flw_instances, gl_InstanceID).xyz, 1.0);
                flw_vertexColor = _flw_aColor;
                flw_vertexTexCoord = _flw_aTexCoord;
                flw_vertexOverlay = ivec2(_flw_aOverlay);
                flw_vertexLight = _flw_aLight;
                flw_vertexNormal = _flw_aNormal;
                flw_color = flw_vertexColor;
                gl_Position = _flw_viewProjection * flw_vertexPos;
            }
            """;
    private static final String FRAGMENT = """
            #version 150
            in vec4 flw_color;
            out vec4 flw_fragColor;
            void main() {
                flw_fragColor = flw_color;
            }
            """;

    private final Map<String, GlProgram> programs = new LinkedHashMap<>();
    private final ProgramLinker linker = new ProgramLinker();

    public GlProgram get(InstanceType<?> instanceType, ContextShader contextShader, Material material, OitMode oitMode) {
        String name = "pipeline/instancing/" + instanceType.name() + "/" + contextShader.name().toLowerCase() + "/" + oitMode.name().toLowerCase();
        return programs.computeIfAbsent(name, this::compile);
    }

    private GlProgram compile(String name) {
        GlShader vertex = shader(ShaderType.VERTEX, name + ".vert", "// " + name + "\n");
        GlShader fragment = shader(ShaderType.FRAGMENT, name + ".frag", "");
        GlProgram program = linker.link(List.of(vertex, fragment), linking -> {
            for (int i = 0; i < ATTRIBUTES.length; i++) {
                GL20.glBindAttribLocation(linking.handle(), i, ATTRIBUTES[i]);
            }
        });
        vertex.delete();
        fragment.delete();
        System.out.println("[flywheel] compiled and linked " + name + ": program " + program.handle());
        return program;
    }

    private static GlShader shader(ShaderType type, String name, String header) {
        String source = type == ShaderType.VERTEX ? VERTEX : FRAGMENT;
        int firstLineEnd = source.indexOf('\n') + 1;
        ShaderResult result = new Compilation().append(source.substring(0, firstLineEnd)).append(header)
                .append(source.substring(firstLineEnd)).compile(type, name);
        if (result instanceof ShaderResult.Success success) {
            return success.shader();
        }
        throw new IllegalStateException("Flywheel shader failed to compile: " + ((ShaderResult.Failure) result).infoLog());
    }

    public void delete() {
        programs.values().forEach(GlProgram::delete);
        programs.clear();
    }
}
