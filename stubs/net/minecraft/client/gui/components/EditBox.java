// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: a one-line text field with a cursor, length
// limit, filter, responder and hint; it edits when visible, focused and editable, and draws its text through GuiGraphics.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true, isEditable = true;
    private int displayPos, cursorPos;
    private int textColor = 0xE0E0E0, textColorUneditable = 0x707070;
    private Component hint;
    private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;
    private BiFunction<String, Integer, FormattedCharSequence> formatter = (text, offset) -> FormattedCharSequence.forward(text, Style.EMPTY);

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setFormatter(BiFunction<String, Integer, FormattedCharSequence> formatter) { this.formatter = formatter; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setTextColor(int color) { textColor = color; }
    public void setTextColorUneditable(int color) { textColorUneditable = color; }
    public void setEditable(boolean editable) { isEditable = editable; }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isVisible() { return visible; }
    public String getValue() { return value; }
    public int getCursorPosition() { return cursorPos; }
    public int getInnerWidth() { return bordered ? width - 8 : width; }
    public boolean canConsumeInput() { return isVisible() && isFocused() && isEditable; }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd();
        onValueChange(text);
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    private void onValueChange(String text) { if (responder != null) responder.accept(text); }

    public void setCursorPosition(int position) {
        cursorPos = Math.clamp(position, 0, value.length());
        scrollToCursor();
    }

    public void moveCursor(int delta) { setCursorPosition(cursorPos + delta); }
    public void moveCursorToStart() { setCursorPosition(0); }
    public void moveCursorToEnd() { setCursorPosition(value.length()); }

    private void scrollToCursor() {
        displayPos = Math.min(displayPos, Math.min(cursorPos, value.length()));
        while (displayPos < cursorPos && font.width(value.substring(displayPos, cursorPos)) > getInnerWidth()) displayPos++;
    }

    /** Inserts at the cursor, cut to the length limit; the filter may refuse the result. */
    public void insertText(String text) {
        // Minecraft's insertText replaces any selected text; this stub has no selection and
        // inserts at the cursor.
        StringBuilder allowed = new StringBuilder();
        for (char c : text.toCharArray()) if (isAllowedChatCharacter(c)) allowed.append(c);
        String insert = allowed.toString();
        int room = maxLength - value.length();
        if (room <= 0) return;
        if (insert.length() > room) insert = insert.substring(0, room);
        String next = value.substring(0, cursorPos) + insert + value.substring(cursorPos);
        if (!filter.test(next)) return;
        value = next;
        setCursorPosition(cursorPos + insert.length());
        onValueChange(value);
    }

    /** Deletes count characters after the cursor, or before it when count is negative. */
    public void deleteChars(int count) {
        if (value.isEmpty()) return;
        int from = Math.clamp(Math.min(cursorPos, cursorPos + count), 0, value.length());
        int to = Math.clamp(Math.max(cursorPos, cursorPos + count), 0, value.length());
        if (from == to) return;
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        setCursorPosition(from);
        onValueChange(value);
    }

    private static boolean isAllowedChatCharacter(char c) { return c != '\u00a7' && c >= ' ' && c != 127; }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Unlike Minecraft, modifiers are ignored. Shift does not select, Control does not move or
        // delete by word, and there is no select-all, copy, cut or paste, so any other key returns
        // false.
        if (!canConsumeInput()) return false;
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> deleteChars(-1);
            case GLFW.GLFW_KEY_DELETE -> deleteChars(1);
            case GLFW.GLFW_KEY_LEFT -> moveCursor(-1);
            case GLFW.GLFW_KEY_RIGHT -> moveCursor(1);
            case GLFW.GLFW_KEY_HOME -> moveCursorToStart();
            case GLFW.GLFW_KEY_END -> moveCursorToEnd();
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || !isAllowedChatCharacter(codePoint)) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    /** A click puts the cursor under the mouse. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        int offset = (int) Math.floor(mouseX) - getX() - (bordered ? 4 : 0);
        String shown = font.plainSubstrByWidth(value.substring(displayPos), getInnerWidth());
        // Minecraft extends a selection from this click when Shift is held; this stub only moves
        // the cursor.
        setCursorPosition(displayPos + font.plainSubstrByWidth(shown, offset).length());
    }

    /** Shows the visible part of the value through the formatter, or the hint while empty and unfocused. */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Minecraft also draws the border and background, the blinking cursor, the selection
        // highlight and any suggestion; this stub draws only the value or the hint, so only
        // strings reach GuiGraphics.
        int textX = bordered ? getX() + 4 : getX(), textY = bordered ? getY() + (height - 8) / 2 : getY();
        String shown = font.plainSubstrByWidth(value.substring(displayPos), getInnerWidth());
        if (!shown.isEmpty())
            graphics.drawString(font, formatter.apply(shown, displayPos), textX, textY, isEditable ? textColor : textColorUneditable, true);
        else if (hint != null && !isFocused())
            graphics.drawString(font, hint, textX, textY, textColor, true);
    }
}
