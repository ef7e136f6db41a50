// Stand-in for JourneyMap's journeymap.api.v2.client.fullscreen.ModPopupMenu: the items mods add to the fullscreen
// map's right-click menu; the player picks one by its label.
package journeymap.api.v2.client.fullscreen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;

public final class ModPopupMenu {
    private final BlockPos pos;
    private final Map<String, Consumer<BlockPos>> items = new LinkedHashMap<>();

    public ModPopupMenu(BlockPos pos) {
        this.pos = pos;
    }

    public ModPopupMenu addMenuItem(String label, Consumer<BlockPos> action) {
        items.put(label, action);
        return this;
    }

    public List<String> labels() { return new ArrayList<>(items.keySet()); }

    /** The player clicks the item; false when the menu has no such item. */
    public boolean select(String label) {
        Consumer<BlockPos> action = items.get(label);
        if (action == null) return false;
        action.accept(pos);
        return true;
    }
}
