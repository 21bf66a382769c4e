// Stand-in for Fabrishot's save event (not Fabrishot's code): told of each screenshot file it saved.
package me.ramidzkh.fabrishot.event;

import java.nio.file.Path;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public interface ScreenshotSaveCallback {
    Event<ScreenshotSaveCallback> EVENT = EventFactory.createArrayBacked(ScreenshotSaveCallback.class,
        listeners -> path -> { for (ScreenshotSaveCallback listener : listeners) listener.onSaved(path); });

    void onSaved(Path path);
}
