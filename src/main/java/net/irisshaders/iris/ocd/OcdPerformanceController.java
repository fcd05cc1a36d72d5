/*
 * Measures frame rate in one-second windows and uses it for a ten-second benchmark and for
 * adaptive preset switching. onFrameRendered must be called once per rendered frame. Each time a
 * window closes it updates currentFps, records benchmark low and high values, and feeds
 * runAdaptiveSample. It also ends a running benchmark after ten seconds. All state lives in static
 * fields without synchronization, and the getters expose the latest figures for display.
 */
package net.irisshaders.iris.ocd;

import net.irisshaders.iris.Iris;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class OcdPerformanceController {
	/**
	 * Start of the current sampling window; renderedFrames counts the frames inside it.
	 */
	private static long secondStartNanos = System.nanoTime();
	private static int renderedFrames;
	private static int currentFps;
	/**
	 * Streaks of one-second samples below or above the target band; they decide when the preset
	 * steps down or up.
	 */
	private static int belowTargetSeconds;
	private static int aboveTargetSeconds;

	private static boolean benchmarkRunning;
	private static long benchmarkStartNanos;
	private static int benchmarkFrames;
	/**
	 * MAX_VALUE means no one-second sample has been taken yet; getBenchmarkLowFps reports that as
	 * 0.
	 */
	private static int benchmarkLowFps = Integer.MAX_VALUE;
	private static int benchmarkHighFps;
	private static int benchmarkAverage;
	private static OcdPreset benchmarkRecommendation = OcdPreset.BALANCED;

	private OcdPerformanceController() {
	}

	public static void onFrameRendered() {
		renderedFrames++;
		if (benchmarkRunning) benchmarkFrames++;
		long now = System.nanoTime();
		long elapsed = now - secondStartNanos;
		if (elapsed >= 1_000_000_000L) {
			// Frames are scaled by the real window length, e.g. 72 frames over 1.2 s gives
			// round(60.0) = 60.
			currentFps = (int) Math.round(renderedFrames * 1_000_000_000D / elapsed);
			renderedFrames = 0;
			secondStartNanos = now;
			if (benchmarkRunning) {
				benchmarkLowFps = Math.min(benchmarkLowFps, currentFps);
				benchmarkHighFps = Math.max(benchmarkHighFps, currentFps);
			}
			runAdaptiveSample(currentFps);
		}
		// Checked on every frame, not only when a window closes, so the benchmark ends within one
		// frame of ten seconds.
		if (benchmarkRunning && now - benchmarkStartNanos >= 10_000_000_000L) {
			finishBenchmark(now);
		}
	}

	public static void startBenchmark() {
		benchmarkRunning = true;
		benchmarkStartNanos = System.nanoTime();
		benchmarkFrames = 0;
		benchmarkLowFps = Integer.MAX_VALUE;
		benchmarkHighFps = 0;
		benchmarkAverage = 0;
	}

	private static void finishBenchmark(long now) {
		// Clamped to 1 ms so the division below can never be by zero.
		double seconds = Math.max(0.001, (now - benchmarkStartNanos) / 1_000_000_000D);
		// For example, 600 frames in 10.0 s averages 60, which falls in the 60–94 band and
		// recommends HIGH.
		benchmarkAverage = (int) Math.round(benchmarkFrames / seconds);
		// If no one-second sample landed during the run, the low value falls back to the average.
		if (benchmarkLowFps == Integer.MAX_VALUE) benchmarkLowFps = benchmarkAverage;
		benchmarkRunning = false;
		if (benchmarkAverage < 35) benchmarkRecommendation = OcdPreset.POTATO;
		else if (benchmarkAverage < 60) benchmarkRecommendation = OcdPreset.BALANCED;
		else if (benchmarkAverage < 95) benchmarkRecommendation = OcdPreset.HIGH;
		else if (benchmarkAverage < 145) benchmarkRecommendation = OcdPreset.ULTRA;
		else benchmarkRecommendation = OcdPreset.CINEMATIC;
		Minecraft minecraft = Minecraft.m_91087_();
		// When f_91074_ is null, the result is only stored in the fields and no message is sent.
		if (minecraft.f_91074_ != null) {
			minecraft.f_91074_.m_5661_(Component.m_237113_("OCD benchmark: " + benchmarkAverage
				+ " average FPS. Recommended: " + benchmarkRecommendation.getDisplayName()), false);
		}
	}

	private static void runAdaptiveSample(int fps) {
		OcdSettings settings = OcdSettings.get();
		// While adaptive mode is off, a benchmark is running or f_91080_ is non-null, samples are
		// ignored and both streaks reset.
		if (!settings.adaptiveFps || benchmarkRunning || Minecraft.m_91087_().f_91080_ != null) {
			belowTargetSeconds = 0;
			aboveTargetSeconds = 0;
			return;
		}
		// The target is at least 20. With a target of 60, samples under 55 count as low and
		// samples over 75 count as high.
		int target = Math.max(20, settings.targetFps);
		if (fps < target - 5) {
			belowTargetSeconds++;
			aboveTargetSeconds = 0;
		} else if (fps > target + 15) {
			aboveTargetSeconds++;
			belowTargetSeconds = 0;
		} else {
			// Inside the band both streaks decay by one per second instead of resetting, so a
			// short recovery only slows a pending change.
			belowTargetSeconds = Math.max(0, belowTargetSeconds - 1);
			aboveTargetSeconds = Math.max(0, aboveTargetSeconds - 1);
		}
		OcdPreset current = settings.getPreset();
		// Lowering needs 10 low seconds and raising needs 30 high seconds; the ends of the preset
		// ladder block any further step.
		if (belowTargetSeconds >= 10 && current != OcdPreset.POTATO) {
			OcdPreset lowered = current.lower();
			settings.setPreset(lowered);
			// apply(true) also saves the Iris config and reloads shaders, so every adaptive step
			// triggers a shader reload.
			lowered.apply(true);
			belowTargetSeconds = 0;
			announce("Adaptive FPS lowered quality to " + lowered.getDisplayName());
		} else if (aboveTargetSeconds >= 30 && current != OcdPreset.CINEMATIC) {
			OcdPreset raised = current.higher();
			settings.setPreset(raised);
			raised.apply(true);
			aboveTargetSeconds = 0;
			announce("Adaptive FPS raised quality to " + raised.getDisplayName());
		}
	}

	private static void announce(String message) {
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91074_ != null) {
			minecraft.f_91074_.m_5661_(Component.m_237113_("OCD Shaders: " + message), true);
		} else {
			Iris.logger.info(message);
		}
	}

	public static int getCurrentFps() { return currentFps; }
	public static boolean isBenchmarkRunning() { return benchmarkRunning; }
	public static int getBenchmarkSecondsRemaining() {
		if (!benchmarkRunning) return 0;
		long elapsed = System.nanoTime() - benchmarkStartNanos;
		// Whole seconds are counted with integer division, so 9.9 s elapsed still shows 1
		// remaining.
		return Math.max(0, 10 - (int) (elapsed / 1_000_000_000L));
	}
	public static int getBenchmarkAverage() { return benchmarkAverage; }
	public static int getBenchmarkLowFps() { return benchmarkLowFps == Integer.MAX_VALUE ? 0 : benchmarkLowFps; }
	public static int getBenchmarkHighFps() { return benchmarkHighFps; }
	public static OcdPreset getBenchmarkRecommendation() { return benchmarkRecommendation; }
}
