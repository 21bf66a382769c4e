/*
 * Collects capture timings under one lock: the longest time spent submitting a screenshot, called
 * from endFrame, and a rolling window of the last 64 encode-and-write samples, called from the
 * encoder queue. Readers get a copy of the window.
 */
package it.lansaza.betterscreens.capture;

import java.util.ArrayDeque;
import java.util.List;

public final class PipelineMetrics {
    public record Sample(int width, int height, double encodeAndWriteMillis) {}
    private final ArrayDeque<Sample> samples = new ArrayDeque<>();
    private double maxSubmissionMillis;

    public synchronized void submitted(long nanos) {
        maxSubmissionMillis = Math.max(maxSubmissionMillis, nanos / 1_000_000.0);
    }
    public synchronized void completed(int width, int height, long nanos) {
        samples.addLast(new Sample(width, height, nanos / 1_000_000.0));
        while (samples.size() > 64) samples.removeFirst();
    }
    public synchronized List<Sample> samples() { return List.copyOf(samples); }
    public synchronized double maxSubmissionMillis() { return maxSubmissionMillis; }
}
