// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: draws nothing; keeps every string drawn and every widget
// rendered, with the place on screen the pose puts them, in lists the host can print.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Vector3f;

public class GuiGraphics {
    /** A drawn string: its text, where it lands on screen (GUI pixels, after the pose), its ARGB color, and the widget drawing it (or null). */
    public record Text(String text, int x, int y, int color, AbstractWidget widget) {}

    /** A rendered widget and the rectangle it covers on screen (GUI pixels, after the pose), so a host can click it. */
    public record Placed(AbstractWidget widget, int x, int y, int width, int height) {}

    public final List<Text> texts = new ArrayList<>();
    public final List<Placed> widgets = new ArrayList<>();
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private AbstractWidget drawing;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public PoseStack pose() { return pose; }
    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }
    public void flush() { bufferSource.endBatch(); }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {}
    public void setColor(float red, float green, float blue, float alpha) {}

    public void enableScissor(int minX, int minY, int maxX, int maxY) { scissors.push(new int[]{minX, minY, maxX, maxY}); }
    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    /** Called by AbstractWidget.render: keeps where the widget is drawn, and the text it draws as its own. */
    public void placed(AbstractWidget widget, Runnable draw) {
        Vector3f from = pose.last().transform(widget.getX(), widget.getY(), 0);
        Vector3f to = pose.last().transform(widget.getRight(), widget.getBottom(), 0);
        int x = Math.round(Math.min(from.x, to.x)), y = Math.round(Math.min(from.y, to.y));
        widgets.add(new Placed(widget, x, y, Math.round(Math.max(from.x, to.x)) - x, Math.round(Math.max(from.y, to.y)) - y));
        drawing = widget;
        try { draw.run(); } finally { drawing = null; }
    }

    public int drawString(Font font, String text, float x, float y, int color, boolean dropShadow) {
        if (text == null) return 0;
        Vector3f at = pose.last().transform(x, y, 0);
        texts.add(new Text(text, Math.round(at.x), Math.round(at.y), color, drawing));
        return (int) x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) { return drawString(font, text, (float) x, (float) y, color, dropShadow); }
    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) { return drawString(font, text.getString(), x, y, color, dropShadow); }
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) { return drawString(font, Font.plain(text), x, y, color, dropShadow); }

    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawCenteredString(font, text.getString(), x, y, color); }
}
