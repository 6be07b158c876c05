/*
 * Holds item prices in a static map keyed by a variation id, which is a namespaced material key
 * optionally extended with details of the item's meta, and persists them to pricing.yml. load
 * either generates defaults from every non-legacy Material through ordered substring rules and
 * writes them out, or reads an existing file back into the map. save rewrites the whole file from
 * the map. getVariationId turns an ItemStack into a key, so getPriceEntry and setPrice for stacks
 * use the same ids the file holds; setPrice changes only memory until save runs.
 */
package me.andy.shopShelvesSpigot.config;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import me.andy.shopShelvesSpigot.ShopShelvesSpigot;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.MusicInstrumentMeta;
import org.bukkit.inventory.meta.OminousBottleMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SuspiciousStewMeta;
import org.bukkit.potion.PotionType;

public class ShopPricing {
    private static final String FILE_NAME = "pricing.yml";
    /**
     * Shared by load, save, createDefaultConfig and the lookups; keys look like minecraft:stone or
     * the extended ids built by getVariationId.
     */
    private static Map<String, PriceEntry> prices = new HashMap<>();
    private static File configFile;
    /**
     * Immutable price record. A null sell or buy price is left out of the file by save and read
     * back as null by load. amount is the item count the prices pair with; the nugget rule, for
     * example, pairs 9 nuggets with one ingot's price.
     */
    public static class PriceEntry {
        public final Double sellPrice;
        public final Double buyPrice;
        public final int amount;
        public PriceEntry(int amount, Double sellPrice, Double buyPrice) {
            this.amount = amount;
            this.sellPrice = sellPrice;
            this.buyPrice = buyPrice;
        }
        public Double sellPrice() { return sellPrice; }
        public Double buyPrice() { return buyPrice; }
        public int amount() { return amount; }
    }

    //Economy Tiers
    private static final PriceEntry P_DIRT = new PriceEntry(1, 0.25, 1.0);
    private static final PriceEntry P_STONE = new PriceEntry(1, 1.0, 4.0);
    private static final PriceEntry P_LOG = new PriceEntry(1, 1.0, 3.0);

    //Materials & Refinement
    private static final PriceEntry P_IRON_INGOT = new PriceEntry(1, 6.0, 20.0);
    private static final PriceEntry P_COPPER_INGOT = new PriceEntry(1, 4.0, 12.0);
    private static final PriceEntry P_GOLD_INGOT = new PriceEntry(1, 15.0, 50.0);
    private static final PriceEntry P_DIAMOND = new PriceEntry(1, 60.0, 200.0);
    private static final PriceEntry P_EMERALD = new PriceEntry(1, 80.0, 250.0);
    private static final PriceEntry P_NETHERITE = new PriceEntry(1, 540.0, 1800.0);

    //Specific Gear Logic
    private static final PriceEntry P_GEAR_DIAMOND = new PriceEntry(1, P_DIAMOND.sellPrice() * 4, P_DIAMOND.buyPrice() * 4);

    public static void load() {
        configFile = new File(ShopShelvesSpigot.getInstance().getDataFolder(), FILE_NAME);
        // A missing file is created, filled with generated defaults and saved; an existing file is
        // only read, and nothing is generated for materials it lacks.
        if (!configFile.exists()) {
            try {
                ShopShelvesSpigot.getInstance().getDataFolder().mkdirs();
                configFile.createNewFile();
                createDefaultConfig();
                save();
            } catch (IOException e) {
                // Any IO failure while creating the file aborts load with an unchecked exception.
                throw new RuntimeException("Failed to generate ShopPricing.yml", e);
            }
        } else {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
            // Cleared first so keys removed from the file do not survive a reload.
            prices.clear();
            ConfigurationSection itemPrices = config.getConfigurationSection("prices");
            if (itemPrices != null) {
                for (String key : itemPrices.getKeys(false)) {
                    ConfigurationSection section = itemPrices.getConfigurationSection(key);
                    if (section != null) {
                        // amount defaults to 1, and isSet chooses between null and a number, so an
                        // absent price stays null rather than becoming 0.0.
                        int amount = section.getInt("amount", 1);
                        Double sellPrice = section.isSet("sell_price")
                                ? section.getDouble("sell_price")
                                : null;
                        Double buyPrice = section.isSet("buy_price")
                                ? section.getDouble("buy_price")
                                : null;
                        prices.put(key, new PriceEntry(amount, sellPrice, buyPrice));
                    }
                }
            }
        }
    }
    public static void save() {
        if (configFile == null) return;
        try {
            YamlConfiguration config = new YamlConfiguration();
            ConfigurationSection pricesSection = config.createSection("prices");
            // Keys are sorted so the written file keeps a stable order between saves.
            prices.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry -> {
                ConfigurationSection section = pricesSection.createSection(entry.getKey());
                section.set("amount", entry.getValue().amount());
                if (entry.getValue().sellPrice() != null) {
                    section.set("sell_price", entry.getValue().sellPrice());
                }
                if (entry.getValue().buyPrice() != null) {
                    section.set("buy_price", entry.getValue().buyPrice());
                }
            });
            config.save(configFile);
        } catch (IOException e) {
            // Write errors only print a stack trace; the in-memory map is left as it was.
            e.printStackTrace();
        }
    }

    private static void createDefaultConfig() {
        prices.clear();
        // AIR is never stored, and a later put for the same key replaces an earlier one, so the
        // last rule applied to a material wins.
        BiConsumer<Material, PriceEntry> applyPrice = (m, entry) -> {
            if (m != Material.AIR) prices.put(m.getKey().toString(), entry);
        };
        for (Material m : Material.values()) {
            if (m.isLegacy()) continue;
            String name = m.getKey().toString();
            // Every material first gets stone pricing, which stays if no category matches;
            // categories below are tested in order with substring checks, and each ends with
            // continue, so the first match decides.
            applyPrice.accept(m, P_STONE);
            // --- 1. CATEGORY: NON-TRADEABLE ---
            if (m == Material.AIR || m == Material.BEDROCK || name.contains("portal") ||
                    name.contains("fire") || name.contains("jigsaw") ||
                    name.contains("structure_") || name.contains("command_block") ||
                    name.contains("moving_piston") || name.contains("barrier") ||
                    m == Material.LIGHT || m == Material.DRAGON_EGG) {
                // Both prices null, so save writes only amount for these keys.
                applyPrice.accept(m, P_UNTRADEABLE);
                continue;
            }
            // --- 2. CATEGORY: MINERALS & REFINEMENT ---
            if (name.contains("ore") || name.contains("raw_") ||
                    name.contains("ingot") || name.contains("nugget") ||
                    name.contains("scrap") || name.contains("shard") ||
                    name.matches("minecraft:(diamond|emerald|coal|lapis_lazuli|redstone|(iron|copper|gold|diamond|emerald|netherite|coal|lapis|redstone)_block)")) {
                // The regex includes the minecraft: prefix because name comes from
                // getKey().toString(). Metal words are tested in this order, so a name with two of
                // them takes the earlier; names with none, such as amethyst_shard, keep the stone
                // price.
                if (name.contains("iron")) {
                    applyPrice.accept(m, P_IRON_INGOT);
                } else if (name.contains("copper")) {
                    applyPrice.accept(m, P_COPPER_INGOT);
                } else if (name.contains("gold")) {
                    applyPrice.accept(m, P_GOLD_INGOT);
                } else if (name.contains("diamond")) {
                    applyPrice.accept(m, P_DIAMOND);
                } else if (name.contains("emerald")) {
                    applyPrice.accept(m, P_EMERALD);
                } else if (name.contains("netherite")) {
                    applyPrice.accept(m, P_NETHERITE);
                } else if (name.contains("coal")) {
                    applyPrice.accept(m, new PriceEntry(1, 2.5, 8.0));
                } else if (name.contains("lapis")) {
                    applyPrice.accept(m, new PriceEntry(1, 1.5, 5.0));
                } else if (name.contains("redstone")) {
                    applyPrice.accept(m, new PriceEntry(1, 1.0, 3.0));
                }
                // Nine nuggets make one ingot, and a storage block (raw ones too) holds nine.
                PriceEntry unit = prices.get(name);
                if (name.contains("nugget")) {
                    // Nuggets keep the ingot's prices with amount 9, e.g. iron_nugget becomes 9
                    // for sell 6.0, buy 20.0.
                    applyPrice.accept(m, new PriceEntry(9, unit.sellPrice(), unit.buyPrice()));
                } else if (name.endsWith("_block")) {
                    // Blocks multiply the unit price by nine, e.g. iron_block gets sell 54.0, buy
                    // 180.0; raw blocks such as raw_iron_block match too because their names hold
                    // the metal word.
                    applyPrice.accept(m, new PriceEntry(1, unit.sellPrice() * 9, unit.buyPrice() * 9));
                }
                continue;
            }
            // --- 3. CATEGORY: NATURAL RESOURCES (Low Tier) ---
            if (name.contains("dirt") || name.contains("sand") || name.contains("gravel") ||
                    name.contains("mud") || name.contains("clay")) {
                // These rules put into prices directly instead of through applyPrice; past the
                // first category name is never AIR, so the outcome is the same.
                prices.put(name, P_DIRT);
                continue;
            }
            if (name.contains("_log") || name.contains("_wood") || name.contains("bamboo_block") ||
                    name.contains("stem") || name.contains("hyphae")) {
                prices.put(name, P_LOG);
                continue;
            }
            if (name.contains("_planks")) {
                // Sell side is null, so save writes only amount and buy_price for planks.
                prices.put(name, new PriceEntry(4, null, P_LOG.buyPrice())); // 1 Log -> 4 Planks, priced cheaply
                continue;
            }
            // --- 4. CATEGORY: REDSTONE & MECHANISMS ---
            if (name.contains("piston") || name.contains("dispenser") || name.contains("dropper") ||
                    name.contains("observer") || name.contains("comparator") || name.contains("repeater")) {
                prices.put(name, P_MECH_MID);
                continue;
            }
            if (name.contains("furnace") || name.contains("smoker") || name.contains("blast_furnace") ||
                    name.contains("crafting_table") || name.contains("barrel") ||
                    name.contains("loom") || name.contains("grindstone")) {
                prices.put(name, P_UTILITY_LOW);
                continue;
            }
            // --- 5. CATEGORY: EQUIPMENT (Dynamic Tool Tiers) ---
            if (name.contains("_sword") || name.contains("_pickaxe") || name.contains("_axe") ||
                    name.contains("_hoe") || name.contains("_shovel") ||
                    name.contains("boots") || name.contains("helmet") || name.contains("chestplate") || name.contains("leggings")) {
                // Gear that matches no metal word here, such as wooden or leather pieces, keeps
                // the stone default. Diamond gear is four diamonds (240.0/800.0), netherite 1.5
                // ingots (810.0/2700.0), iron 24.0/80.0, copper 16.0/48.0, golden 45.0/150.0.
                if (name.contains("diamond")) {
                    prices.put(name, P_GEAR_DIAMOND);
                } else if (name.contains("netherite")) {
                    prices.put(name, new PriceEntry(1, P_NETHERITE.sellPrice() * 1.5, P_NETHERITE.buyPrice() * 1.5));
                } else if (name.contains("iron")) {
                    prices.put(name, new PriceEntry(1, P_IRON_INGOT.sellPrice() * 4, P_IRON_INGOT.buyPrice() * 4));
                } else if (name.contains("copper")) {
                    prices.put(name, new PriceEntry(1, P_COPPER_INGOT.sellPrice() * 4, P_COPPER_INGOT.buyPrice() * 4));
                } else if (name.contains("golden")) {
                    prices.put(name, new PriceEntry(1, P_GOLD_INGOT.sellPrice() * 3, P_GOLD_INGOT.buyPrice() * 3));
                }
                continue;
            }
            // --- 6. CATEGORY: COPPER AGE SYSTEM ---
            if (name.contains("copper_golem_statue")) {
                // Fixed prices, reached only when no earlier rule matched the name.
                prices.put(name, new PriceEntry(1, 35.0, 120.0));
                continue;
            }
            if (name.contains("copper_chest")) {
                prices.put(name, new PriceEntry(1, 40.0, 130.0));
                continue;
            }
            if (name.contains("copper_bulb") || name.contains("copper_torch") || name.contains("copper_lantern") ||
                    name.contains("copper_chain") || name.contains("copper_bars") ||
                    name.contains("copper_grate") || name.contains("lightning_rod")) {
                prices.put(name, new PriceEntry(1, 2.0, 8.0));
                continue;
            }
            // --- 7. CATEGORY: AGRICULTURE & CONSUMABLES ---
            if (name.contains("seeds") || name.contains("wheat") || name.contains("carrot") ||
                    name.contains("melon") || name.contains("leaves") || name.contains("grass") ||
                    name.contains("sugar_cane") || name.contains("bamboo") || name.contains("string") ||
                    name.contains("feather") || name.contains("rotten_flesh") || name.contains("spider_eye")) {
                // Sell 0.0 rather than null, so save still writes sell_price for these.
                prices.put(name, P_FARMABLE_NONE);
                continue;
            }
            // --- 8. CATEGORY: RARE DROPS ---
            if (name.contains("end_rod") || name.contains("chorus_fruit") || name.contains("shulker_shell") ||
                    name.contains("totem_of_undying") || name.contains("ender_pearl") ||
                    name.contains("blaze_rod") || name.contains("ghast_tear")) {
                prices.put(name, new PriceEntry(1, 50.0, 150.0));
                continue;
            }
            // --- 9. CATEGORY: BUILDING BLOCKS & DECOR ---
            if (name.contains("_slab") || name.contains("_stairs") || name.contains("_wall") ||
                    name.contains("_fence") || name.contains("_door") || name.contains("_trapdoor")) {
                // Three quarters of stone: sell 0.75, buy 3.0.
                prices.put(name, new PriceEntry(1, P_STONE.sellPrice() * 0.75, P_STONE.buyPrice() * 0.75));
                continue;
            }
            // Last rule, so it needs no continue; anything unmatched falls out of the loop with
            // the stone price.
            if (name.contains("_sign") || name.contains("_head") || name.contains("_skull") ||
                    name.contains("_pot") || name.contains("potted") || name.contains("candle") || name.contains("banner")) {
                prices.put(name, P_UTILITY_LOW);
            }
        }
    }
    /**
     * Declared below createDefaultConfig but initialized with the class, before any call can reach
     * that method.
     */
    private static final PriceEntry P_MECH_MID = new PriceEntry(1, 4.0, 15.0);
    private static final PriceEntry P_FARMABLE_NONE = new PriceEntry(1, 0.0, 1.0);
    private static final PriceEntry P_UNTRADEABLE = new PriceEntry(1, null, null);
    private static final PriceEntry P_UTILITY_LOW = new PriceEntry(1, 1.0, 5.0);
    /**Helper method to generate dynamic ID**/
    public static String getVariationId(ItemStack stack) {
        // Null or air maps to minecraft:air, which generated defaults never contain.
        if (stack == null || stack.getType() == Material.AIR) return "minecraft:air";
        String baseId = stack.getType().getKey().toString();
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) return baseId;
        // Brewery items are checked first, so a brew's id replaces anything its material or meta
        // would give.
        String breweryId = BreweryReflectionHook.getBrewId(stack);
        if (breweryId != null) return breweryId;
        // 2. OMINOUS BOTTLE (Strict NBT Hook)
        if (stack.getType() == Material.OMINOUS_BOTTLE && meta instanceof OminousBottleMeta ominousMeta) {
            if (ominousMeta.hasAmplifier()) {
                // The amplifier is shown one higher, e.g. amplifier 2 gives
                // minecraft:ominous_bottle:level3; with no amplifier the id is level1.
                return baseId + ":level" + (ominousMeta.getAmplifier() + 1);
            }
            return baseId + ":level1";
        }
        // 3. SUSPICIOUS STEW (Strict NBT Hook)
        if (stack.getType() == Material.SUSPICIOUS_STEW && meta instanceof SuspiciousStewMeta stewMeta) {
            if (!stewMeta.getCustomEffects().isEmpty()) {
                // Each effect becomes its lowercased type name followed by its duration; sorting
                // makes the id independent of effect order, and joining puts baseId and a colon
                // before them with underscores between.
                return stewMeta.getCustomEffects().stream()
                        .map(effect -> effect.getType().getName().toLowerCase(Locale.ROOT) + effect.getDuration())
                        .sorted()
                        .collect(Collectors.joining("_", baseId + ":", ""));
            }
            return baseId + ":no_effects";
        }
        // 4. GOAT HORN (Strict NBT Hook)
        if (stack.getType() == Material.GOAT_HORN && meta instanceof MusicInstrumentMeta instrumentMeta) {
            // The instrument's own namespaced key is returned without the baseId prefix.
            return instrumentMeta.getInstrument() != null
                    ? instrumentMeta.getInstrument().getKey().toString()
                    : baseId + ":default";
        }
        // 5. ENCHANTED BOOKS (first stored enchantment and its level)
        if (meta instanceof EnchantmentStorageMeta bookMeta) {
            if (!bookMeta.hasStoredEnchants()) return baseId + ":unenchanted";
            // Only the first entry of the stored enchantment map is used: the enchantment key
            // without namespace plus its level, e.g. sharpness at level 5 gives
            // minecraft:enchanted_book:sharpness5; orElse covers an empty stream.
            return bookMeta.getStoredEnchants().entrySet().stream()
                    .findFirst()
                    .map(entry -> baseId + ":" + entry.getKey().getKey().getKey() + entry.getValue())
                    .orElse(baseId + ":multiple_enchants");
        }
        // 6. POTIONS (Strict Vanilla Enum Format)
        if (meta instanceof PotionMeta potionMeta) {
            // The base type's enum name in lower case follows the item's own material key, so
            // potions of different materials with the same base type get different ids.
            PotionType type = potionMeta.getBasePotionType();
            if (type != null) {
                return baseId + ":" + type.name().toLowerCase(Locale.ROOT);
            }
            return baseId + ":custom_potion";
        }
        return baseId;
    }

    //Reflection Hook Class
    private static class BreweryReflectionHook {
        private static Method isBrewMethod;
        private static Method getBrewMethod;
        private static Method getQualityMethod;
        private static Method getRecipeMethod;
        private static Method getRecipeNameMethod;
        private static boolean breweryAvailable = false;

        static {
            // Classes and methods are looked up once by name; if any is missing, the catch leaves
            // breweryAvailable false and getBrewId returns null for every stack.
            try {
                Class<?> breweryApiClass = Class.forName("com.dre.brewery.api.BreweryApi");
                Class<?> brewClass = Class.forName("com.dre.brewery.Brew");
                Class<?> bRecipeClass = Class.forName("com.dre.brewery.recipe.BRecipe");

                isBrewMethod = breweryApiClass.getMethod("isBrew", ItemStack.class);
                getBrewMethod = breweryApiClass.getMethod("getBrew", ItemStack.class);
                getQualityMethod = brewClass.getMethod("getQuality");
                getRecipeMethod = brewClass.getMethod("getCurrentRecipe");
                getRecipeNameMethod = bRecipeClass.getMethod("getRecipeName");

                breweryAvailable = true;
            } catch (Exception ignored) {
                // Brewery is not installed on server; gracefully fail.
            }
        }

        /**
         * Safely extracts the Brewery ID via Reflection.
         */
        public static String getBrewId(ItemStack stack) {
            if (!breweryAvailable) return null;
            try {
                // A false check, a null brew or recipe, or any exception from a reflective call
                // yields null, so getVariationId falls through to the vanilla rules.
                boolean isBrew = (boolean) isBrewMethod.invoke(null, stack);
                if (!isBrew) return null;

                Object brew = getBrewMethod.invoke(null, stack);
                if (brew == null) return null;

                int quality = (int) getQualityMethod.invoke(brew);
                Object recipe = getRecipeMethod.invoke(brew);
                if (recipe == null) return null;

                String name = (String) getRecipeNameMethod.invoke(recipe);
                // Spaces in the recipe name become underscores, e.g. recipe Fine Wine at quality 8
                // gives brewery:fine_wine:q8.
                return "brewery:" + name.toLowerCase(Locale.ROOT).replace(" ", "_") + ":q" + quality;
            } catch (Exception e) {
                return null;
            }
        }
    }


    public static Optional<PriceEntry> getPriceEntry(ItemStack stack) {
        // Looks up the variation id, so a stack with special meta matches only an entry stored
        // under that extended id, not the plain material key.
        return Optional.ofNullable(prices.get(getVariationId(stack)));
    }
    public static Optional<PriceEntry> getPriceEntry(Material material) {
        // Uses the plain material key and ignores any meta variation.
        return Optional.ofNullable(prices.get(material.getKey().toString()));
    }
    public static void setPrice(ItemStack stack, int amount, Double sellPrice, Double buyPrice) {
        // Replaces any entry with the same id; the file changes only when save runs.
        prices.put(getVariationId(stack), new PriceEntry(amount, sellPrice, buyPrice));
    }
}
