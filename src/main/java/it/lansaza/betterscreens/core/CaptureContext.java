package it.lansaza.betterscreens.core;

import java.time.LocalDateTime;
import java.util.Map;

/**
 * Where and when a screenshot is taken: the profile key is "global", "world:" plus the save path, or
 * "server:" plus the address; details hold versions, position and biome for the sidecar.
 */
public record CaptureContext(LocalDateTime time, String server, String world, String dimension, String profile,
                             String source, Map<String, Object> details) {}
