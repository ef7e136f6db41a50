// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen: widgets, focus and the input dispatch the game's
// screens inherit (clicks to the widget under the mouse, keys and characters to the focused one, Escape closes,
// Tab moves focus).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<AbstractWidget> children = new ArrayList<>();
    private final List<AbstractWidget> renderables = new ArrayList<>();
    private AbstractWidget focused;
    private boolean dragging, initialized;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    /** Called by Minecraft.setScreen: the first time builds the widgets, later times rebuild them. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (initialized) rebuildWidgets();
        else init();
        initialized = true;
    }

    protected void init() {}

    protected void rebuildWidgets() {
        clearWidgets();
        setFocused(null);
        init();
    }

    public void resize(Minecraft minecraft, int width, int height) {
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    public void removed() {}
    public void tick() {}
    public boolean shouldCloseOnEsc() { return true; }
    public boolean isPauseScreen() { return true; }
    public void onClose() { minecraft.setScreen(null); }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget widget : List.copyOf(renderables)) widget.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Minecraft draws the screen's backdrop here; this stub's body is empty, so a subclass calling
     * it gets nothing drawn.
     */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return addWidget(widget);
    }

    protected <T extends AbstractWidget> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void removeWidget(AbstractWidget widget) {
        renderables.remove(widget);
        children.remove(widget);
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    public List<AbstractWidget> children() { return Collections.unmodifiableList(children); }

    public AbstractWidget getFocused() { return focused; }

    public void setFocused(AbstractWidget widget) {
        if (focused == widget) return;
        if (focused != null) focused.setFocused(false);
        if (widget != null) widget.setFocused(true);
        focused = widget;
    }

    public boolean isDragging() { return dragging; }
    public void setDragging(boolean dragging) { this.dragging = dragging; }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : List.copyOf(children)) {
            if (widget.mouseClicked(mouseX, mouseY, button)) {
                setFocused(widget);
                if (button == 0) setDragging(true);
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) {
            setDragging(false);
            if (focused != null) return focused.mouseReleased(mouseX, mouseY, button);
        }
        AbstractWidget under = childAt(mouseX, mouseY);
        return under != null && under.mouseReleased(mouseX, mouseY, button);
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    public void mouseMoved(double mouseX, double mouseY) {}

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        AbstractWidget under = childAt(mouseX, mouseY);
        return under != null && under.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private AbstractWidget childAt(double mouseX, double mouseY) {
        for (AbstractWidget widget : children) if (widget.isMouseOver(mouseX, mouseY)) return widget;
        return null;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        if (focused != null && focused.keyPressed(keyCode, scanCode, modifiers)) return true;
        // Unlike Minecraft, the arrow keys move no focus here; only Tab does, and the method still
        // returns false afterwards.
        if (keyCode == GLFW.GLFW_KEY_TAB) focusNext((modifiers & GLFW.GLFW_MOD_SHIFT) == 0);
        return false;
    }

    public boolean charTyped(char codePoint, int modifiers) { return focused != null && focused.charTyped(codePoint, modifiers); }

    /** Tab order: the next (or previous) active, visible widget after the focused one, wrapping around. */
    private void focusNext(boolean forward) {
        int count = children.size(), start = children.indexOf(focused);
        for (int step = 1; step <= count; step++) {
            int index = start < 0 ? (forward ? step - 1 : count - step) : Math.floorMod(start + (forward ? step : -step), count);
            AbstractWidget candidate = children.get(index);
            if (candidate.active && candidate.visible && candidate != focused) {
                setFocused(candidate);
                return;
            }
        }
    }
}
