// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.widget.AstralField: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.layout.Rect;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** A Tensura GUI text field: an EditBox placed by a Rect, optionally in a smooth typeface (null: the game font; text is plain here). */
public class AstralField extends EditBox {
    public AstralField(Font font, Rect rect, Component message) { this(font, rect, message, null); }

    public AstralField(Font font, Rect rect, Component message, ResourceLocation typeface) {
        super(font, rect.x(), rect.y(), rect.w(), rect.h(), message);
    }
}
