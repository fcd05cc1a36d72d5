/*
 * Decides whether the terrain depth prepass should run by timing terrain drawing on the GPU, with
 * the prepass switched on and off in turn, and then keeping the faster mode. begin() is called
 * before each draw and returns the mode to use. end() is called after the draw, and it closes the
 * timestamp pair that begin() opened in the current ring slot. Results are read back without
 * blocking at the start of the next begin(), so up to RING pairs can be waiting at once. All state
 * is static, and each begin() must be paired with one end().
 */
package net.irisshaders.iris.compat.sodium.impl.shader_overrides;

import net.irisshaders.iris.Iris;

import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL33;

public final class DepthPrepassTuner {

    private DepthPrepassTuner() {
    }

    /**
     * When false, begin() always returns true without any timing or GPU queries, so the prepass is
     * always used.
     */
    public static boolean auto = true;

    /**
     * The mode used between evaluations; it is replaced with the result of each completed
     * evaluation.
     */
    public static boolean decided = true;

    private static final int RING = 8;
    private static final int BLOCK = 4;
    private static final int SAMPLES = 16;
    /**
     * An evaluation that has not gathered SAMPLES results for both modes within this many frames
     * ends without changing the decision.
     */
    private static final int MAX_EVAL_FRAMES = 400;
    /**
     * Bounds for the delay between evaluations, which doubles from 8 s up to 64 s while results
     * stay stable.
     */
    private static final long MIN_INTERVAL_NANOS = 8000000000L;
    private static final long MAX_INTERVAL_NANOS = 64000000000L;
    /**
     * The prepass must save more than this many nanoseconds (0.05 ms) of terrain time, in addition
     * to the relative threshold, before it is chosen.
     */
    private static final long MIN_SAVING_NANOS = 50000L;

    /**
     * Timestamp query names are allocated lazily, on the first begin() that runs with auto on.
     */
    private static int[] begins;
    private static int[] ends;
    /**
     * For each ring slot, the mode it timed and the evaluation it belongs to, so collect() can
     * sort results and drop stale ones.
     */
    private static final boolean[] slotMode = new boolean[RING];
    private static final int[] slotEpoch = new int[RING];
    /**
     * head is the next slot to write, tail is the oldest unread slot, and pending (0..RING) counts
     * the slots in between.
     */
    private static int head;
    private static int tail;
    private static int pending;

    private static int epoch;
    private static boolean evaluating;
    private static boolean measuring;
    private static boolean current;
    private static int evalFrame;
    private static long sumOn;
    private static long sumOff;
    private static int samplesOn;
    private static int samplesOff;
    private static long nextEval;
    private static long interval = MIN_INTERVAL_NANOS;

    public static boolean begin() {
        if (!auto) {
            return true;
        }
        if (begins == null) {
            begins = new int[RING];
            ends = new int[RING];
            GL15.glGenQueries(begins);
            GL15.glGenQueries(ends);
        }
        // Collecting first lets results from earlier frames count toward the decision made below.
        collect();
        long now = System.nanoTime();
        // Comparing by subtraction keeps the check correct even if System.nanoTime() wraps.
        if (!evaluating && now - nextEval >= 0L) {
            evaluating = true;
            epoch++;
            evalFrame = 0;
            sumOn = 0L;
            sumOff = 0L;
            samplesOn = 0;
            samplesOff = 0;
        }
        if (evaluating) {
            if (samplesOn >= SAMPLES && samplesOff >= SAMPLES) {
                double on = (double) sumOn / samplesOn;
                double off = (double) sumOff / samplesOff;

                // Example: with 1.90 ms on and 2.00 ms off, 1.90 < 1.94 and the gap of 100000 ns
                // is greater than 50000 ns, so the prepass is chosen.
                boolean use = on < off * 0.97 && off - on > MIN_SAVING_NANOS;
                if (use != decided) {
                    Iris.logger.info("Depth prepass " + (use ? "on" : "off")
                            + String.format(" (terrain %.3f ms with, %.3f ms without)", on / 1.0E6, off / 1.0E6));
                }
                // When the mode holds and the gap is more than 10% of off, the interval doubles
                // (8, 16, 32, 64 s). Otherwise it drops back to 8 s so the choice is checked again
                // soon.
                interval = use == decided && Math.abs(off - on) > off * 0.1
                        ? Math.min(interval * 2L, MAX_INTERVAL_NANOS)
                        : MIN_INTERVAL_NANOS;
                decided = use;
                finish(now);
            } else if (evalFrame >= MAX_EVAL_FRAMES) {
                finish(now);
            }
        }
        // While evaluating, the prepass is toggled on and off in blocks of BLOCK frames
        current = evaluating ? ((evalFrame++ / BLOCK) & 1) == 0 : decided;
        // Frames are timed only when a ring slot is free, and that is true for both modes, so
        // end() must also run on frames without the prepass.
        measuring = evaluating && pending < RING;
        if (measuring) {
            GL33.glQueryCounter(begins[head], GL33.GL_TIMESTAMP);
        }
        return current;
    }

    public static void end() {
        if (!measuring) {
            return;
        }
        measuring = false;
        GL33.glQueryCounter(ends[head], GL33.GL_TIMESTAMP);
        // The slot is tagged with its mode and epoch only here, after both timestamps have been
        // issued.
        slotMode[head] = current;
        slotEpoch[head] = epoch;
        head = (head + 1) % RING;
        pending++;
    }

    private static void finish(long now) {
        evaluating = false;
        // Ending an evaluation, with or without a decision, always schedules the next one.
        nextEval = now + interval;
    }

    // Drains finished timestamp query pairs, counting only those from the current evaluation
    private static void collect() {
        // The loop stops at the first slot whose end query is not ready, so results are read in
        // issue order and the GPU is never waited on.
        while (pending > 0 && GL15.glGetQueryObjecti(ends[tail], GL15.GL_QUERY_RESULT_AVAILABLE) != 0) {
            long elapsed = GL33.glGetQueryObjecti64(ends[tail], GL15.GL_QUERY_RESULT)
                    - GL33.glGetQueryObjecti64(begins[tail], GL15.GL_QUERY_RESULT);
            // Results from an earlier epoch, or taken outside an evaluation, are dropped. So are
            // zero or negative spans.
            if (evaluating && slotEpoch[tail] == epoch && elapsed > 0L) {
                if (slotMode[tail]) {
                    sumOn += elapsed;
                    samplesOn++;
                } else {
                    sumOff += elapsed;
                    samplesOff++;
                }
            }
            tail = (tail + 1) % RING;
            pending--;
        }
    }
}
