// Stand-in for Minecraft's net.minecraft.client.Minecraft: the one client, created by the host, with its screen,
// local player and level, options, font, window, account, render buffers and the game thread's task queue.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;

public class Minecraft {
    private static Minecraft instance;
    public final Options options = new Options();
    public final Font font = new Font();
    public Screen screen;
    public LocalPlayer player;
    public ClientLevel level;
    private final User user;
    private final Window window = new Window(854, 480);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Thread gameThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int runningTasks;

    /** The client of this process; the constructing thread becomes the game thread. */
    public Minecraft(User user) {
        this.user = user;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public User getUser() { return user; }
    public Window getWindow() { return window; }
    public RenderBuffers renderBuffers() { return renderBuffers; }

    /** As the game: the old screen is removed, the new one is initialised at the scaled window size. */
    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null && next != old) old.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public boolean isSameThread() { return Thread.currentThread() == gameThread; }

    /** Runs now on the game thread; from other threads, or while queued tasks run, waits for runAllTasks. */
    public void execute(Runnable task) {
        if (isSameThread() && runningTasks == 0) task.run();
        else synchronized (tasks) { tasks.add(task); }
    }

    /** The game loop's turn at the queued tasks (the host calls it each frame). */
    public void runAllTasks() {
        runningTasks++;
        try {
            while (true) {
                Runnable task;
                synchronized (tasks) { task = tasks.poll(); }
                if (task == null) break;
                task.run();
            }
        } finally { runningTasks--; }
    }
}
