// Stand-in for the Minecraft client (not the game's code): a loop of frames, each with a tick, drawing into one
// 854x480 framebuffer (GUI scale 2); commands from a script or standard input are applied between frames.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    public static final int WIDTH = 854, HEIGHT = 480, SCALE = 2, KEY_SCREENSHOT = 291;
    private static Minecraft instance;
    public final Path gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final RenderTarget mainRenderTarget = new RenderTarget(WIDTH, HEIGHT);
    private final LevelRenderer levelRenderer = new LevelRenderer();
    private final TextureManager textures = new TextureManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /** Texts drawn in the frame being drawn, and in the last whole frame. */
    public final List<String> texts = new ArrayList<>();
    private List<String> lastTexts = List.of();
    public Screen screen;
    public volatile ClientLevel level;
    public volatile Player player;
    private volatile IntegratedServer singleplayer;
    private volatile ServerData server;
    private int mouseX, mouseY;
    private boolean running = true, clickPending;
    private long waitUntil;

    public Minecraft(Path gameDirectory) { this.gameDirectory = gameDirectory; instance = this; }
    public static Minecraft getInstance() { return instance; }
    public void execute(Runnable task) { tasks.add(task); }
    public IntegratedServer getSingleplayerServer() { return singleplayer; }
    public ServerData getCurrentServer() { return server; }
    public TextureManager getTextureManager() { return textures; }

    /**
     * A null screen stays null here, whereas Minecraft's setScreen opens the title screen when no
     * world is loaded.
     */
    public void setScreenAndShow(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) {
            // Screens always get the fixed GUI size 427x240 here (854/2 by 480/2), not the
            // window's scaled size as in Minecraft.
            next.init(this, WIDTH / SCALE, HEIGHT / SCALE);
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, next, next.width, next.height);
        }
    }

    /** Runs frames until quit, about 30 a second, applying at most one command before each. */
    public void run(BlockingQueue<String> commands) throws InterruptedException {
        while (running) {
            long start = System.nanoTime();
            String command = System.nanoTime() >= waitUntil ? commands.poll() : null;
            if (command != null) {
                System.out.println("> " + command);
                try { handle(command); } catch (RuntimeException e) { System.out.println("error: " + e); }
            }
            if (!running) break;
            renderFrame(true);
            if (clickPending) { clickPending = false; click(); }
            Thread.sleep(Math.max(0, 33 - (System.nanoTime() - start) / 1_000_000));
        }
    }

    public void renderFrame(boolean tick) {
        // Ticks are tied one to a frame here, at about 30 a second, whereas Minecraft ticks 20
        // times a second whatever the frame rate.
        if (tick) {
            for (Runnable task; (task = tasks.poll()) != null; ) task.run();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        }
        texts.clear();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(this);
        if (level != null) {
            levelRenderer.renderLevel(level, graphics);
            gui.render(graphics);
        } else {
            graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), 0xFF2E2A26);
        }
        HudElementRegistry.render(graphics);
        Screen current = screen;
        if (current != null) {
            current.extractRenderState(graphics, mouseX, mouseY, 1f);
            current.afterExtract.invoker().afterExtract(current, graphics, mouseX, mouseY, 1f);
        }
        lastTexts = List.copyOf(texts);
    }

    private void handle(String line) {
        String[] words = line.trim().split("\\s+", 2);
        String argument = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "key" -> press(InputConstants.code(argument));
            case "bind" -> {
                String[] parts = argument.split("\\s+");
                KeyMapping.ALL.stream().filter(k -> k.getName().equals(parts[0])).forEach(k -> k.setKey(InputConstants.code(parts[1])));
            }
            case "click" -> {
                String[] parts = argument.split("\\s+");
                mouseX = Integer.parseInt(parts[0]);
                mouseY = Integer.parseInt(parts[1]);
                clickPending = true;
            }
            case "type" -> {
                if (screen == null) throw new IllegalStateException("no screen");
                screen.widgets.stream().filter(w -> w instanceof EditBox && w.isFocused()).map(w -> (EditBox) w).findFirst()
                    .orElseThrow(() -> new IllegalStateException("no focused edit box")).setValue(argument);
            }
            case "screen" -> print();
            case "world" -> join(new IntegratedServer(gameDirectory.resolve("saves").resolve(argument), argument), null);
            case "server" -> join(null, new ServerData(argument));
            case "leave" -> disconnect();
            case "lang" -> options.languageCode = argument;
            case "wait" -> waitUntil = System.nanoTime() + Long.parseLong(argument) * 1_000_000L;
            case "quit" -> {
                ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
                running = false;
            }
            default -> throw new IllegalArgumentException("unknown command " + words[0]);
        }
    }

    /** F2 takes the vanilla screenshot, ESCAPE closes the screen or opens the pause menu; each mapping bound to the key is clicked. */
    private void press(int code) {
        if (code == KEY_SCREENSHOT) {
            Screenshot.grab(gameDirectory.toFile(), mainRenderTarget, 1, message -> System.out.println("chat: " + message.getString()));
        } else if (code == InputConstants.KEY_ESCAPE) {
            if (screen != null) screen.onClose(); else if (level != null) setScreenAndShow(new PauseScreen());
        }
        // Mappings are clicked whether or not a screen is open, while Minecraft normally sends
        // keys to an open screen instead.
        KeyMapping.ALL.stream().filter(k -> k.getKey() == code).forEach(KeyMapping::click);
    }

    private void click() {
        if (screen == null) return;
        MouseButtonEvent event = new MouseButtonEvent(mouseX, mouseY, 0);
        if (screen.allowMouseClick.invoker().allowMouseClick(screen, event)) screen.mouseClicked(event, false);
    }

    private void join(IntegratedServer world, ServerData address) {
        singleplayer = world;
        server = address;
        level = new ClientLevel();
        player = new Player(0.5, 64, 0.5);
        setScreenAndShow(null);
    }

    public void disconnect() {
        level = null;
        player = null;
        singleplayer = null;
        server = null;
        setScreenAndShow(null);
    }

    private void print() {
        StringBuilder out = new StringBuilder("screen: ");
        out.append(screen == null ? "none" : screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"").append('\n');
        if (screen != null) for (AbstractWidget widget : screen.widgets) out.append("  ").append(widget).append('\n');
        for (String text : lastTexts) out.append("  text \"").append(text).append("\"\n");
        System.out.print(out);
        System.out.flush();
    }
}
