// Stand-in of the Bukkit server API (not the real one): ItemStack (type, amount, meta held as a private copy).
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import standin.item.BaseMeta;

public class ItemStack implements Cloneable {
    private Material type = Material.AIR;
    private int amount = 0;
    private BaseMeta meta;

    protected ItemStack() {}
    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        if (type == null) throw new IllegalArgumentException("Material cannot be null");
        this.type = type;
        this.amount = amount;
    }

    public ItemStack(ItemStack stack) throws IllegalArgumentException {
        if (stack == null) throw new IllegalArgumentException("Cannot copy null stack");
        this.type = stack.getType();
        this.amount = stack.getAmount();
        if (stack.hasItemMeta()) setItemMeta0(stack.meta, type);
    }

    public Material getType() { return type; }

    public void setType(Material type) {
        if (type == null) throw new IllegalArgumentException("Material cannot be null");
        this.type = type;
        if (meta != null) setItemMeta0(meta, type);
    }

    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    public ItemMeta getItemMeta() {
        if (meta != null) return meta.clone();
        return BaseMeta.forMaterial(type);
    }

    public boolean hasItemMeta() { return meta != null && !meta.isEmpty(); }

    public boolean setItemMeta(ItemMeta itemMeta) { return setItemMeta0(itemMeta, type); }

    private boolean setItemMeta0(ItemMeta itemMeta, Material material) {
        if (itemMeta == null) { meta = null; return true; }
        if (!(itemMeta instanceof BaseMeta)) throw new IllegalArgumentException("Foreign ItemMeta: " + itemMeta.getClass());
        BaseMeta fitted = BaseMeta.asMetaFor(itemMeta, material);
        meta = fitted == null || fitted.isEmpty() ? null : fitted;
        return fitted != null;
    }

    public boolean isSimilar(ItemStack stack) {
        if (stack == null) return false;
        if (stack == this) return true;
        if (type != stack.type) return false;
        if (hasItemMeta() != stack.hasItemMeta()) return false;
        return !hasItemMeta() || meta.equals(stack.meta);
    }

    @Override public boolean equals(Object obj) {
        if (this == obj) return true;
        return obj instanceof ItemStack s && amount == s.amount && isSimilar(s);
    }

    /**
     * Hashes here mix in only the type, amount and meta, while Bukkit's hashCode also mixes in the
     * durability, so hash values differ from the real class.
     */
    @Override public int hashCode() {
        int hash = 1;
        hash = hash * 31 + type.hashCode();
        hash = hash * 31 + amount;
        hash = hash * 31 + (hasItemMeta() ? meta.hashCode() : 0);
        return hash;
    }

    @Override public ItemStack clone() {
        try {
            ItemStack c = (ItemStack) super.clone();
            if (meta != null) c.meta = meta.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("ItemStack{").append(type.name()).append(" x ").append(amount);
        if (hasItemMeta()) b.append(", ").append(meta);
        return b.append('}').toString();
    }
}
