// Stand-in for Flywheel 1.x's VisualizationManager: one per level, owning the instancing engine and its draws.
package dev.engine_room.flywheel.api.visualization;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import dev.engine_room.flywheel.api.instance.InstanceType;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.backend.compile.InstancingPrograms;
import dev.engine_room.flywheel.backend.compile.PipelineCompiler;
import dev.engine_room.flywheel.backend.engine.instancing.InstancedDraw;
import dev.engine_room.flywheel.backend.engine.instancing.InstancedDrawManager;
import dev.engine_room.flywheel.impl.event.RenderContextImpl;
import net.minecraft.client.multiplayer.ClientLevel;
import org.lwjgl.opengl.GL20;

public final class VisualizationManager {
    public interface RenderDispatcher {
        void afterEntities(RenderContextImpl context);
    }

    private static final Map<ClientLevel, VisualizationManager> MANAGERS = new WeakHashMap<>();
    private final PipelineCompiler pipeline = new PipelineCompiler();
    private final InstancingPrograms programs = new InstancingPrograms(pipeline);
    private final InstancedDrawManager drawManager = new InstancedDrawManager(programs);
    private final Set<Integer> drawnPrograms = new LinkedHashSet<>();

    private VisualizationManager() {
        drawManager.add(new InstancedDraw(new InstanceType<>("transformed"), () -> Transparency.OPAQUE, 3, drawnPrograms));
        drawManager.add(new InstancedDraw(new InstanceType<>("oriented"), () -> Transparency.ORDER_INDEPENDENT, 2, drawnPrograms));
    }

    public static VisualizationManager get(ClientLevel level) {
        // Any non-null level gets a manager here; Flywheel instead returns null for a level that
        // does not support visualization, such as when the backend is off.
        return level == null ? null : MANAGERS.computeIfAbsent(level, key -> new VisualizationManager());
    }

    public RenderDispatcher renderDispatcher() {
        return context -> drawManager.render(context.viewProjection());
    }

    public InstancedDrawManager drawManager() {
        return drawManager;
    }

    /** Deletes the instancing pipeline, then tells which programs that were drawn with still exist. */
    public void deletePipeline() {
        pipeline.delete();
        drawnPrograms.removeIf(program -> !GL20.glIsProgram(program));
        System.out.println("[flywheel] pipeline deleted; programs drawn with that still exist: " + drawnPrograms);
    }
}
