package org.bukkit.inventory.meta;

import java.util.List;

/** Stand-in for Paper (not served by any registry here): an item's name, lore and custom model data. */
public class ItemMeta {
    private String displayName;
    /**
     * No lore gives an empty list here; Bukkit's getLore gives null.
     */
    private List<String> lore = List.of();
    private Integer customModelData;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public List<String> getLore() {
        return lore;
    }

    public void setLore(List<String> lore) {
        this.lore = lore;
    }

    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    public int getCustomModelData() {
        return customModelData;
    }

    public void setCustomModelData(Integer data) {
        customModelData = data;
    }
}
