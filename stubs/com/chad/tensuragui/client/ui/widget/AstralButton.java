// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.widget.AstralButton: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.AstralSkin;
import com.chad.tensuragui.client.ui.RunicIcons;
import com.chad.tensuragui.client.ui.ToggleMotion;

import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * A Tensura GUI button: runs its action when pressed if active, by Enter/Space while focused or by a click, which acts
 * on release over the button (so focus that the action sets, e.g. on a dialog field it opens, is not taken back).
 */
public class AstralButton extends net.minecraft.client.gui.components.AbstractWidget {
    public enum Kind {
        PRIMARY, QUIET, LAKE, LAKE_PRIMARY, DANGER, PILL, FILTER, COVENANT, SLANTED, SURFACE,
        DEPTH_ACTION, DEPTH_DANGER, DEPTH_TOGGLE, DEPTH_FILTER, DEPTH_NAV
    }

    private final Kind kind;
    private final Supplier<Float> alpha;
    private final Runnable action;
    private String detail = "", note = "";
    private BooleanSupplier chosen = () -> false;
    private IntSupplier attention = () -> 0;
    private RunicIcons.Symbol symbol;
    private ToggleMotion toggle;
    private boolean pressed;

    public AstralButton(Rect rect, Component label, Kind kind, Supplier<Float> alpha, Runnable action) {
        super(rect.x(), rect.y(), rect.w(), rect.h(), label);
        this.kind = kind;
        this.alpha = alpha;
        this.action = action;
    }

    /** A small index text before the label and a note after it. */
    public AstralButton detail(String detail, String note) {
        this.detail = detail == null ? "" : detail;
        this.note = note == null ? "" : note;
        return this;
    }

    public AstralButton chosen(BooleanSupplier chosen) { this.chosen = chosen; return this; }

    public AstralButton attention(IntSupplier attention) { this.attention = attention; return this; }

    public AstralButton symbol(RunicIcons.Symbol symbol) { this.symbol = symbol; return this; }

    public AstralButton toggleMotion(ToggleMotion toggle) { this.toggle = toggle; return this; }

    public void onPress() {
        if (active) action.run();
    }

    @Override
    public void onClick(double mouseX, double mouseY) { pressed = true; }

    @Override
    public void onRelease(double mouseX, double mouseY) {
        boolean click = pressed;
        pressed = false;
        if (click && clicked(mouseX, mouseY)) onPress();
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (!active || !visible || !isFocused()) return false;
        if (key != GLFW.GLFW_KEY_ENTER && key != GLFW.GLFW_KEY_SPACE && key != GLFW.GLFW_KEY_KP_ENTER) return false;
        onPress();
        return true;
    }

    /**
     * Draws the label (dimmed when inactive) with the toggle state and the attention count; surfaces (hit areas over
     * cards the page draws itself) draw no text. Shapes are plain.
     */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        float opacity = alpha.get();
        int color = AstralSkin.color(active ? 0xfff4f1e8 : 0xff788398, opacity);
        if ((color >>> 24) < 4 || kind == Kind.SURFACE || kind == Kind.SLANTED) return;
        var font = Minecraft.getInstance().font;
        boolean isToggle = kind == Kind.PILL || kind == Kind.DEPTH_TOGGLE;
        boolean on = chosen.getAsBoolean();
        if (toggle != null) toggle.update(on);
        String text = (detail.isEmpty() ? "" : detail + " ") + getMessage().getString()
                + (isToggle ? on ? " [on]" : " [off]" : on ? " [chosen]" : "")
                + (attention.getAsInt() > 0 ? " (" + attention.getAsInt() + ")" : "")
                + (note.isEmpty() ? "" : " " + note);
        graphics.drawString(font, text, getX() + 4, getY() + Math.max(0, (getHeight() - 8) / 2), color, false);
    }
}
