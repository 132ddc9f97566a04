package org.bukkit.potion;

/** Stand-in for Paper (not served by any registry here): a potion effect on a player. */
public class PotionEffect {
    private final PotionEffectType type;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        // Duration, amplifier and the three display flags are dropped; only the type is kept.
        this.type = type;
    }

    public PotionEffectType getType() {
        return type;
    }
}
