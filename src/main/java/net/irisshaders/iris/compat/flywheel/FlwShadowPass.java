package net.irisshaders.iris.compat.flywheel;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;
import dev.engine_room.flywheel.impl.event.RenderContextImpl;

import net.irisshaders.iris.shadows.ShadowRenderer;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;

/**
 * Draws Flywheel geometries into the shadow depth buffer.
 */
public final class FlwShadowPass {
	private FlwShadowPass() {
	}

	/**
	 * Runs Flywheel's after-entities dispatch with the shadow pass's model-view and projection
	 * matrices. Does nothing without a level, without active Flywheel programs or without a
	 * visualization manager.
	 */
	public static void render(Camera camera, float partialTicks) {
		Minecraft mc = Minecraft.m_91087_();

		if (mc.f_91073_ == null || !IrisFlwPrograms.active()) {
			return;
		}

		VisualizationManager manager = VisualizationManager.get(mc.f_91073_);

		if (manager == null) {
			return;
		}

		PoseStack modelViewStack = new PoseStack();

		modelViewStack.m_85850_().m_252922_().set(ShadowRenderer.MODELVIEW);
		modelViewStack.m_85850_().m_252943_().set(ShadowRenderer.MODELVIEW).invert().transpose();

		Matrix4f projection = new Matrix4f(ShadowRenderer.PROJECTION);

		manager.renderDispatcher().afterEntities(RenderContextImpl.create(
			mc.f_91060_, mc.f_91073_, mc.m_91269_(), modelViewStack, projection, camera, partialTicks
		));
	}
}
