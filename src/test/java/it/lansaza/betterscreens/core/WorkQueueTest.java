/*
 * Tests WorkQueue byte reservations, their release, and refusal once closed.
 */
package it.lansaza.betterscreens.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WorkQueueTest {
    @Test
    void reservationsAreLimitedBySlotsAndBytes() {
        WorkQueue queue = new WorkQueue("test", 2);
        long mib = 1024 * 1024;
        // Zero bytes or more than MAX_BYTES are refused outright.
        assertFalse(queue.reserve(0));
        assertFalse(queue.reserve(WorkQueue.MAX_BYTES + 1));
        assertTrue(queue.reserve(200 * mib));
        assertFalse(queue.reserve(100 * mib));
        assertEquals(200 * mib, queue.bytesInFlight());
        assertTrue(queue.reserve(10 * mib));
        assertTrue(queue.reserve(10 * mib));
        // After 200, 10 and 10 MiB even one more byte is refused; releasing the 200 MiB lets it
        // through.
        assertFalse(queue.reserve(1));
        queue.release(200 * mib);
        assertTrue(queue.reserve(1));
        queue.close();
        queue.release(1);
        // Once closed, reserve and execute both refuse.
        assertFalse(queue.reserve(1));
        assertFalse(queue.execute(() -> {}));
    }
}
