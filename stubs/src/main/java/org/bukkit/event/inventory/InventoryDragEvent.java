package org.bukkit.event.inventory;

import java.util.Map;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/** Stand-in for Paper (not served by any registry here): an item dragged over inventory slots. */
public class InventoryDragEvent extends Event {
    private final HumanEntity whoClicked;
    private final Map<Integer, ItemStack> newItems;

    public InventoryDragEvent(HumanEntity whoClicked, Map<Integer, ItemStack> newItems) {
        this.whoClicked = whoClicked;
        this.newItems = newItems;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public Map<Integer, ItemStack> getNewItems() {
        return newItems;
    }
}
