// Stand-in for Tensura GUI's com.chad.tensuragui.client.ui.widget.CompanionSearchField: only the members Tensura Teams calls.
package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.layout.Rect;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** The companion roster's search field (an AstralField; the caller draws its search glyph and panel). */
public class CompanionSearchField extends AstralField {
    public CompanionSearchField(Font font, Rect rect, Component message) { super(font, rect, message); }
}
