package net.irisshaders.iris.pipeline;

import java.io.IOException;
import java.nio.file.Path;

/** Owns the pipeline of the loaded shader pack. */
public class PipelineManager {
	private WorldRenderingPipeline pipeline;

	/** The live pipeline, or null while shaders are off or no pack is loaded. */
	public WorldRenderingPipeline getPipelineNullable() {
		return pipeline;
	}

	public void preparePipeline(Path pack) throws IOException {
		destroyPipeline();
		pipeline = new IrisRenderingPipeline(pack);
	}

	public void destroyPipeline() {
		if (pipeline != null) {
			pipeline.destroy();
			pipeline = null;
		}
	}
}
