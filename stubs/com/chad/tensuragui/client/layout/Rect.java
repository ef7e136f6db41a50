// Stand-in for Tensura GUI's com.chad.tensuragui.client.layout.Rect: only the members Tensura Teams calls.
package com.chad.tensuragui.client.layout;

/** An integer rectangle in the caller's layout space. */
public record Rect(int x, int y, int w, int h) {
    public boolean contains(double px, double py) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }
}
