package org.bukkit.potion;

/** Stand-in for Paper (not served by any registry here): the potion effects that RedAuth applies. */
public enum PotionEffectType {
    /**
     * This is an enum in this stub, unlike Bukkit, where PotionEffectType is a class.
     */
    BLINDNESS, SLOWNESS, MINING_FATIGUE, JUMP_BOOST
}
