package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** Stand-in for Paper (not served by any registry here): a dropped item. */
public class Item implements Entity {
    private final ItemStack itemStack;

    public Item(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }
}
