package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

/** Stand-in for Paper (not served by any registry here): a player's 36 inventory slots. */
public class PlayerInventory {
    private final ItemStack[] items = new ItemStack[36];

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void clear(int slot) {
        items[slot] = null;
    }

    /** Puts each item in the first empty slot; returns those that found none, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            // Never merges into a partial stack of the same item, unlike Bukkit's addItem.
            int free = Arrays.asList(items).indexOf(null);
            if (free < 0) left.put(i, stacks[i]);
            else items[free] = stacks[i];
        }
        return left;
    }
}
