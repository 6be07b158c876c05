package me.andy.shopShelvesSpigot.util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import me.andy.shopShelvesSpigot.ShopShelvesSpigot;
import me.andy.shopShelvesSpigot.config.MessageFormattingData;
import me.andy.shopShelvesSpigot.config.MessageFormattingManager;
import me.andy.shopShelvesSpigot.config.ShopshelvesConfig;
import me.andy.shopShelvesSpigot.logic.ShopHelper;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Shelf;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Listener für das Preis-Anpassungs-GUI.
 * <p>
 * Klick-Mechanik:
 * <ul>
 *   <li><b>Linksklick</b> auf +/-  → ändert den Verkaufspreis (±1 bzw. ±10)</li>
 *   <li><b>Rechtsklick</b> auf +/- → ändert den Kaufpreis (±1 bzw. ±10)</li>
 * </ul>
 * Preise können außerdem per Chat-Eingabe gesetzt werden.
 */
public class ShopPriceGUIListener implements Listener {

    // Art der ausstehenden Chat-Eingabe (Preis oder Label)
    private enum PendingType { PRICE, LABEL }

    // Ausstehende Chat-Eingaben: Spieler-UUID → PendingChatInput
    private static final Map<UUID, PendingChatInput> PENDING_CHAT = new ConcurrentHashMap<>();


    /**
     * Verarbeitet Klicks im GUI und im Viewer-GUI (Shelves Viewer).
     * Falls das Viewer-GUI geöffnet ist, wird dort nur "Schließen" (Slot 8) erlaubt,
     * normale Klicks sind waehrend des Ansehens deaktiviert.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onGUIClick(InventoryClickEvent event) {
        // Viewer-GUI (Shelves Viewer): nur Schließen-Button (Slot 8) reagiert
        if (event.getInventory().getHolder() instanceof ShopViewerGUIHolder) {
            // Clicks are cancelled before the player check, so non-player clickers cannot move
            // items either.
            event.setCancelled(true);
            if (!(event.getWhoClicked() instanceof Player player)) return;
            // The raw slot alone is not enough, because slot 8 is also checked to be in the top
            // (viewer) inventory.
            if (event.getClickedInventory() != null
                    && event.getClickedInventory().equals(event.getView().getTopInventory())
                    && event.getRawSlot() == ShopViewerGUIManager.SLOT_CLOSE) {
                player.closeInventory();
            }
            return;
        }
        if (!(event.getInventory().getHolder() instanceof ShopPriceGUIHolder holder)) return;

        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (event.getClickedInventory() == null) return;
        if (!event.getClickedInventory().equals(event.getView().getTopInventory())) return;

        int raw = event.getRawSlot();

        // State holen
        Block block = player.getWorld().getBlockAt(holder.getBlockX(), holder.getBlockY(), holder.getBlockZ());
        // If the block is no longer a shelf the click stays cancelled and does nothing.
        if (!(block.getState() instanceof Shelf)) return;

        // Schließen
        if (raw == ShopPriceGUIManager.CLOSE_BUTTON_SLOT) {
            player.closeInventory();
            return;
        }

        // Label-Button: Spieler kann einen benutzerdefinierten Namen eingeben
        if (raw == ShopPriceGUIManager.LABEL_BUTTON_SLOT) {
            openLabelChatInput(player, block);
            return;
        }

        // Slot-Aktionen: welche Reihe wurde geklickt?
        for (int s = 0; s < 3; s++) {
            if (raw == ShopPriceGUIManager.slotDecDec(s)) {
                if (event.isLeftClick()) adjustPrice(player, block, s, -10, false);
                else if (event.isRightClick()) adjustPrice(player, block, s, -10, true);
                return;
            }
            if (raw == ShopPriceGUIManager.slotDec(s)) {
                if (event.isLeftClick()) adjustPrice(player, block, s, -1, false);
                else if (event.isRightClick()) adjustPrice(player, block, s, -1, true);
                return;
            }
            if (raw == ShopPriceGUIManager.slotInc(s)) {
                if (event.isLeftClick()) adjustPrice(player, block, s, 1, false);
                else if (event.isRightClick()) adjustPrice(player, block, s, 1, true);
                return;
            }
            if (raw == ShopPriceGUIManager.slotIncInc(s)) {
                if (event.isLeftClick()) adjustPrice(player, block, s, 10, false);
                else if (event.isRightClick()) adjustPrice(player, block, s, 10, true);
                return;
            }
            if (raw == ShopPriceGUIManager.slotReset(s)) {
                resetPrice(player, block, s);
                return;
            }
            if (raw == ShopPriceGUIManager.slotChat(s)) {
                openChatInput(player, block, s);
                return;
            }
        }
    }

    /**
     * Blockiert Drag im GUI.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onGUIDrag(InventoryDragEvent event) {
        // Drags are cancelled in both GUIs, since a drag does not produce the click events handled
        // above.
        if (event.getInventory().getHolder() instanceof ShopPriceGUIHolder) {
            event.setCancelled(true);
            return;
        }
        if (event.getInventory().getHolder() instanceof ShopViewerGUIHolder) {
            event.setCancelled(true);
        }
    }

    /**
     * Räumt wartende Chat-Eingaben auf wenn das GUI geschlossen wird,
     * ohne dass der Spieler den Chat genutzt hat.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onGUIClose(InventoryCloseEvent event) {
        if (!(event.getInventory().getHolder() instanceof ShopPriceGUIHolder)) return;

        UUID uuid = event.getPlayer().getUniqueId();
        PendingChatInput pending = PENDING_CHAT.get(uuid);

        // Only inactive entries are dropped, so the close triggered by openChatInput or
        // openLabelChatInput keeps the pending input alive.
        if (pending != null && !pending.active) {
            PENDING_CHAT.remove(uuid);
        }
    }

    /**
     * Fängt Chat-Eingaben von Spielern ab, die auf "Chat" geklickt haben.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // The entry is removed before the check, so an input is consumed exactly once. When the
        // Paper bridge is also registered, both handlers call remove on the concurrent map and
        // only one of them gets the entry.
        PendingChatInput pending = PENDING_CHAT.remove(player.getUniqueId());
        if (pending == null) return;

        // Cancelling keeps the typed price or label out of public chat.
        event.setCancelled(true);
        dispatchPendingInput(player, pending, event.getMessage());
    }

    /**
     * Paper-native bridge: if AsyncChatEvent (Paper API) is available, register a second
     * listener that handles chat input for input-GUI entries. On non-Paper servers the class
     * will not be found and this method silently returns, leaving AsyncPlayerChatEvent as fallback.
     */
    @SuppressWarnings("unchecked")
    public void registerPaperChatBridgeIfAvailable(ShopShelvesSpigot plugin) {
        // Throwable is caught so that linkage errors from absent or mismatched Paper classes are
        // silent too, not just ClassNotFoundException.
        try {
            Class<?> asyncChatEventClass = Class.forName("io.papermc.paper.event.player.AsyncChatEvent");
            Class<?> componentClass = Class.forName("net.kyori.adventure.text.Component");
            Class<?> plainSerializerClass = Class.forName("net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer");
            Method getPlayerMethod = asyncChatEventClass.getMethod("getPlayer");
            Method messageMethod = asyncChatEventClass.getMethod("message");
            Method setCancelledMethod = asyncChatEventClass.getMethod("setCancelled", boolean.class);
            Method plainTextMethod = plainSerializerClass.getMethod("plainText");
            // The serializer is looked up once at registration, not per chat message.
            Object plainSerializer = plainTextMethod.invoke(null);
            Method serializeMethod = plainSerializerClass.getMethod("serialize", componentClass);
            Class<? extends Event> eventClass = (Class<? extends Event>) asyncChatEventClass;
            // Reflection lets the plugin load without Paper classes on the classpath. The executor
            // receives the raw event object, and passing false means it also runs for events
            // another listener already cancelled.
            plugin.getServer().getPluginManager().registerEvent(eventClass, this, EventPriority.LOWEST,
                    (executorListener, rawEvent) -> {
                        try {
                            Player player = (Player) getPlayerMethod.invoke(rawEvent);
                            PendingChatInput pending = PENDING_CHAT.remove(player.getUniqueId());
                            if (pending == null) return;
                            Object component = messageMethod.invoke(rawEvent);
                            // Plain-text serialization drops Adventure formatting, so the same
                            // parser sees the same text as with the legacy chat event.
                            String plainText = (String) serializeMethod.invoke(plainSerializer, component);
                            setCancelledMethod.invoke(rawEvent, true);
                            dispatchPendingInput(player, pending, plainText);
                        } catch (Exception ex) {
                            // The pending entry may already be removed at this point, so a failed
                            // conversion consumes the input without applying it.
                            plugin.getLogger().log(Level.WARNING,
                                    "[ShopShelves] Paper chat bridge failed to process a pending price/label input.", ex);
                        }
                    },
                    plugin, false);
            plugin.getLogger().info("[ShopShelves] Paper-native chat bridge registered (AsyncChatEvent detected).");
        } catch (Throwable ignored) {
            // Paper AsyncChatEvent not available — the AsyncPlayerChatEvent handler is used instead.
        }
    }

    /** Shared dispatch logic — called by both the Spigot and Paper-native chat handlers. */
    private void dispatchPendingInput(Player player, PendingChatInput pending, String rawMessage) {
        // Surrounding whitespace is dropped and any run of whitespace splits arguments. Parts
        // after the third are ignored.
        String input = rawMessage.trim();
        ShopShelvesSpigot plugin = ShopShelvesSpigot.getInstance();
        // Chat events fire off the main thread, so all block, inventory and GUI work is moved onto
        // the server thread. The shelf is looked up again there because it may have been broken
        // since the prompt.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            MessageFormattingData msg = MessageFormattingManager.getMessages();
            Block block = player.getWorld().getBlockAt(pending.blockX, pending.blockY, pending.blockZ);
            BlockState state = block.getState();
            if (!(state instanceof Shelf)) {
                sendChat(player, msg.gui_price_error_block_gone);
                return;
            }
            // Label-Eingabe
            if (pending.type == PendingType.LABEL) {
                handleLabelInput(player, block, state, input, msg);
                return;
            }
            // Preis-Eingabe: Format: <buy> <sell> — oder mit Stueckzahl: <buy> <sell> <Stueckzahl>
            String[] parts = input.split("\\s+");
            if (parts.length < 2) {
                sendChat(player, msg.gui_price_error_bad_format);
                player.sendMessage(t(msg.gui_price_chat_format_hint));
                player.sendMessage(t(msg.gui_price_chat_example));
                ShopPriceGUIManager.openPriceGUI(player, state, pending.shelfSlot);
                return;
            }
            double buyPrice;
            double sellPrice;
            // -1 markiert: Stueckzahl nicht im Input angegeben
            int customAmount = -1;
            try {
                buyPrice  = Double.parseDouble(parts[0]);
                sellPrice = Double.parseDouble(parts[1]);
                // "Infinity" and "NaN" parse as well; they are no prices.
                if (!Double.isFinite(buyPrice) || !Double.isFinite(sellPrice)) throw new NumberFormatException("not finite");
                // Optionale Stueckzahl als 3. Argument
                if (parts.length >= 3) {
                    customAmount = Integer.parseInt(parts[2]);
                    // A non-positive amount is routed into the same catch, so the player gets the
                    // not-numbers message and the GUI reopens. An int overflow in parseInt ends up
                    // there too.
                    if (customAmount <= 0) throw new NumberFormatException("amount must be > 0");
                }
            }
            catch (NumberFormatException e) {
                sendChat(player, msg.gui_price_error_not_numbers);
                ShopPriceGUIManager.openPriceGUI(player, state, pending.shelfSlot);
                return;
            }
            // Zero is accepted. "0 0" reaches applyPrices and clears the slot's price data.
            if (buyPrice < 0 || sellPrice < 0) {
                sendChat(player, msg.gui_price_error_negative);
                ShopPriceGUIManager.openPriceGUI(player, state, pending.shelfSlot);
                return;
            }

            // Aktuelle Stueckzahl des Slots: zwischen Chat-Oeffnen und Absenden
            // kann sie sich geaendert haben.
            if (state instanceof Shelf chatShelf) {
                ItemStack effectiveItem = chatShelf.getInventory().getItem(pending.shelfSlot);
                // An empty slot counts as a stack of 1 so the division and scaling stay defined.
                int effectiveStackSize = (effectiveItem == null || effectiveItem.getType().isAir()) ? 1 : effectiveItem.getAmount();

                // Referenz-Stueckzahl: explizit eingegeben > gemerkte Anfangs-Stueckzahl > Slotgroesse
                int referenceAmount = customAmount > 0 ? customAmount
                    : (pending.sourceAmount > 0 ? pending.sourceAmount : effectiveStackSize);

                // Eingegebene Preise sind auf die Referenz-Stueckzahl bezogen.
                // Weicht diese von der effektiven Slotgroesse ab -> umrechnen.
                if (referenceAmount != effectiveStackSize) {
                    // Entered prices refer to referenceAmount and are scaled to the current slot
                    // size. For example, "20 10 4" on a slot holding 16 gives unit prices 5 and
                    // 2.5, so 80 and 40 are stored.
                    double unitBuy = buyPrice / referenceAmount;
                    double unitSell = sellPrice / referenceAmount;
                    buyPrice = unitBuy * effectiveStackSize;
                    sellPrice = unitSell * effectiveStackSize;
                }
            }

            // Daten speichern und GUI neu aufbauen (applyPrices meldet selbst, falls Slot leer ist)
            applyPrices(player, block, state, pending.shelfSlot, buyPrice, sellPrice);
            // The state is fetched again so the reopened GUI shows the data applyPrices just
            // wrote. This also happens when applyPrices rejected an empty slot.
            ShopPriceGUIManager.openPriceGUI(player, block.getState(), pending.shelfSlot);
        });
    }

    /** Opens the "enter custom label" prompt in chat. */
    private void openLabelChatInput(Player player, Block block) {
        // Berechtigung prüfen — ohne shopshelves.setlabel darf kein Label gesetzt werden
        if (!player.hasPermission("shopshelves.setlabel")) {
            MessageFormattingData msg = MessageFormattingManager.getMessages();
            sendChat(player, msg.gui_label_error_no_permission);
            return;
        }
        PendingChatInput pending = new PendingChatInput(
            block.getX(), block.getY(), block.getZ(), 0, PendingType.LABEL, 0);
        // The flag is raised only while closeInventory runs, because that call fires
        // InventoryCloseEvent and onGUIClose would otherwise drop the entry that was just stored.
        // It is lowered right after, so a later close of a reopened price GUI without chat input
        // still clears it.
        pending.active = true;
        PENDING_CHAT.put(player.getUniqueId(), pending);
        player.closeInventory();
        pending.active = false;

        MessageFormattingData msg = MessageFormattingManager.getMessages();
        player.sendMessage(t(msg.gui_label_chat_prompt));
        player.sendMessage(t(msg.gui_label_chat_hint));
    }

    /**
     * Handles text input for the custom label.
     * <ul>
     *   <li>Input "clear" (case-insensitive) → removes the label</li>
     *   <li>Other input → sets the label (max 64 chars; color codes are stripped without
     *   shopshelves.setlabel.color)</li>
     * </ul>
     */
    private void handleLabelInput(Player player, Block block, BlockState state, String input, MessageFormattingData msg) {
        if (input.equalsIgnoreCase("clear")) {
            // Clear: Custom-Label entfernen
            ShopHelper.setCustomLabel(state, null);
            sendChat(player, msg.gui_label_cleared);
            // A label has no slot of its own, so the GUI reopens on the first stocked shelf slot.
            ShopPriceGUIManager.openPriceGUI(player, block.getState(), findDefaultGuiSlot(state));
            TextDisplayManager.updateShopDisplay(block.getWorld(), block.getLocation(), block.getState(), true);
            return;
        }

        String plainLabel = input;

        // Spieler-Berechtigung pruefen fuer &-Farbcodes
        if (!player.hasPermission("shopshelves.setlabel.color")) {
            // Hex codes (&#rrggbb) are removed first, then single &-codes, before the length
            // check, so stripped codes do not count toward the 64 characters.
            plainLabel = plainLabel.replaceAll("(?i)&#[0-9a-f]{6}", "").replaceAll("&[0-9a-fk-or]", "");
        }

        // Länge prüfen
        if (plainLabel.length() > 64) {
            // The cut counts chars of the final string, including any color codes kept by
            // permitted players.
            plainLabel = plainLabel.substring(0, 64);
        }

        // Label speichern
        ShopHelper.setCustomLabel(state, plainLabel);
        sendChat(player, msg.gui_label_set_success);

        // GUI neu öffnen mit dem ersten beladenen Slot
        ShopPriceGUIManager.openPriceGUI(player, block.getState(), findDefaultGuiSlot(state));
        TextDisplayManager.updateShopDisplay(block.getWorld(), block.getLocation(), block.getState(), true);
    }

    /** Returns the first loaded shelf slot (0-2), fallback 0. */
    private int findDefaultGuiSlot(BlockState state) {
        if (state instanceof Shelf shelf) {
            for (int i = 0; i < 3; i++) {
                ItemStack item = shelf.getInventory().getItem(i);
                if (item != null && !item.getType().isAir()) return i;
            }
            return 0;
        }
        return 0;
    }

    // Preis anpassen

    /**
     * Passt einen Preis-Wert (Kaufen oder Verkaufen) im GUI an.<br>
     * Nur die gewählte Seite wird verändert, die andere bleibt erhalten.<br>
     * Der Delta-Wert bezieht sich auf die Slot-Stueckzahl; Preise fallen nicht unter 0.
     *
     * @param delta      positiver oder negativer Betrag
     * @param buySide    true = Kaufpreis, false = Verkaufspreis
     */
    private void adjustPrice(Player player, Block block, int shelfSlot,
                              double delta, boolean buySide) {
        BlockState state = block.getState();
        if (!(state instanceof Shelf shelf)) return;

        int effectiveSlot = resolveEffectiveSlot(state, shelfSlot);
        ItemStack effectiveItem = shelf.getInventory().getItem(effectiveSlot);
        if (effectiveItem == null || effectiveItem.getType().isAir()) return;

        // Wenn der Single-Type-Override auf Slot 0 aktiv ist, wird das Delta vom
        // angeklickten Slot auf die Stueckzahl von Slot 0 umskaliert.
        double scaledDelta = delta;
        if (effectiveSlot != shelfSlot) {
            ItemStack clickedItem = shelf.getInventory().getItem(shelfSlot);
            if (clickedItem != null && !clickedItem.getType().isAir()
                    && clickedItem.getAmount() > 0 && effectiveItem.getAmount() > 0) {
                // Example: the clicked slot holds 4 items and slot 0 holds 16, so a +1 click adds
                // 4 to slot 0's total, keeping the per-item step the same.
                scaledDelta = delta * ((double) effectiveItem.getAmount() / clickedItem.getAmount());
            }
        }

        int amount = effectiveItem.getAmount();
        // Both totals are read at the effective slot's current amount, so stored prices for a
        // different stack size are rescaled first.
        double currentBuy  = readDisplayTotal(state, effectiveSlot, true,  amount);
        double currentSell = readDisplayTotal(state, effectiveSlot, false, amount);

        // Only the chosen side changes, and it is clamped at 0. The other side is rewritten from
        // its current displayed total.
        double newBuy  = buySide  ? Math.max(0.0, currentBuy  + scaledDelta) : currentBuy;
        double newSell = !buySide ? Math.max(0.0, currentSell + scaledDelta) : currentSell;

        // The no-auto-clear variant is used so that stepping both prices down to 0 keeps an entry
        // with only the amount.
        applyPricesNoAutoClear(player, block, state, effectiveSlot, newBuy, newSell);
        refreshGUI(player, block, effectiveSlot);

    }

    /** Setzt den Preis eines Slots auf den Shelf-Default zurück. */
    private void resetPrice(Player player, Block block, int shelfSlot) {
        BlockState state = block.getState();
        if (!(state instanceof Shelf shelf)) return;

        int effectiveSlot = resolveEffectiveSlot(state, shelfSlot);
        ShopHelper.setCustomPriceData(state, effectiveSlot, null);

        MessageFormattingData msg = MessageFormattingManager.getMessages();
        String text = msg.gui_price_reset_done.chat != null
                ? msg.gui_price_reset_done.chat.replace("%slot%", String.valueOf(effectiveSlot + 1))
                : "";
        // An empty or missing message text means no chat line is sent.
        if (!text.isEmpty()) player.sendMessage(t(text));

        refreshGUI(player, block, effectiveSlot);
    }

    /** Opens the chat input for this shelf slot and closes the GUI. */
    private void openChatInput(Player player, Block block, int shelfSlot) {
        BlockState state = block.getState();
        int effectiveSlot = resolveEffectiveSlot(state, shelfSlot);
        // Anzahl des angeklickten Items merken (Referenz für die eingegebenen Preise)
        int sourceAmount = 1;
        if (state instanceof Shelf shelf) {
            ItemStack clickedItem = shelf.getInventory().getItem(shelfSlot);
            if (clickedItem != null && !clickedItem.getType().isAir() && clickedItem.getAmount() > 0) {
                sourceAmount = clickedItem.getAmount();
            }
        }

        PendingChatInput pending = new PendingChatInput(
            block.getX(), block.getY(), block.getZ(), effectiveSlot, PendingType.PRICE, sourceAmount);
        // Same guard as for the label prompt: with active set, onGUIClose leaves this entry in
        // place while the GUI closes for chat input.
        pending.active = true;
        PENDING_CHAT.put(player.getUniqueId(), pending);

        player.closeInventory();
        pending.active = false;

        MessageFormattingData msg = MessageFormattingManager.getMessages();
        // Prompt anzeigen
        player.sendMessage(t(msg.gui_price_chat_prompt.replace("%slot%", String.valueOf(effectiveSlot + 1))));
        player.sendMessage(t(msg.gui_price_chat_format_hint));
        player.sendMessage(t(msg.gui_price_chat_example));
        player.sendMessage(t(msg.gui_price_chat_zero_hint));
    }

    // Hilfsmethoden

    /**
     * Speichert Kauf- und Verkaufspreis für einen Slot.<br>
     * Preise ohne Item im Slot werden abgelehnt (Ausnahme: Single-Type-Modus eines PlayerShelf).
     * Sind beide Preise 0, werden die Preisdaten des Slots gelöscht.
     */
    private void applyPrices(Player player, Block block, BlockState state, int shelfSlot,
                             double buyTotal, double sellTotal) {
        if (!(state instanceof Shelf shelf)) return;
        ItemStack item = shelf.getInventory().getItem(shelfSlot);
        boolean isEmpty = item == null || item.getType().isAir();
        // Im Single-Type-Modus eines PlayerShelf darf der Preis auch ohne physisches Item gesetzt werden.
        boolean singleTypeMode = ShopshelvesConfig.get().isLimitPlayerShelfToSingleType()
                && ShopHelper.getShopMode(state) == ShopHelper.ShopMode.PLAYERSHELF;
        if (isEmpty && !singleTypeMode) {
            MessageFormattingData msg = MessageFormattingManager.getMessages();
            sendChat(player, msg.gui_price_error_no_item);
            return;
        }
        // With an empty slot in single-type mode the amount is stored as 1, so the totals act as
        // per-item prices.
        int amount = isEmpty ? 1 : item.getAmount();

        // Beide zusammen löschen wenn beide 0
        if (buyTotal <= 0 && sellTotal <= 0) {
            ShopHelper.setCustomPriceData(state, shelfSlot, null);
            MessageFormattingData msg = MessageFormattingManager.getMessages();
            String text = msg.gui_price_cleared_done.chat != null
                    ? msg.gui_price_cleared_done.chat.replace("%slot%", String.valueOf(shelfSlot + 1))
                    : "";
            if (!text.isEmpty()) player.sendMessage(t(text));
            return;
        }

        Map<String, String> priceData = new HashMap<>();
        priceData.put("amount", String.valueOf(amount));

        // A side at 0 is left out of the map. readDisplayTotal then falls back to the shop's unit
        // price for that side.
        if (buyTotal > 0) priceData.put("buy", ShopHelper.formatAccuratePrice(buyTotal));
        if (sellTotal > 0) priceData.put("sell", ShopHelper.formatAccuratePrice(sellTotal));

        ShopHelper.setCustomPriceData(state, shelfSlot, priceData);
    }

    /**
     * Maps the clicked shelf slot to the effective price slot for the current mode.
     * A PlayerShelf limited to a single type always uses slot 0; otherwise the clicked slot (0-2) is used.
     */
    private int resolveEffectiveSlot(BlockState state, int clickedSlot) {
        // Slot 0 maps to itself in every mode, so the config and mode lookups are skipped.
        if (clickedSlot == 0) return 0;
        if (ShopshelvesConfig.get().isLimitPlayerShelfToSingleType()
                && ShopHelper.getShopMode(state) == ShopHelper.ShopMode.PLAYERSHELF) {
            return 0;
        }
        return clickedSlot;
    }

    /**
     * Liest den aktuellen Gesamtpreis (Kauf oder Verkauf) aus den CustomPriceData.
     * Berechnet dabei immer auf die Anzahl im Shelf-Slot hoch.
     */
    @SuppressWarnings("unused")
    private double readCustomTotal(BlockState state, int shelfSlot, boolean buy, int amount) {
        return ShopHelper.getCustomPriceData(state, shelfSlot)
                .map(data -> {
                    String key = buy ? "buy" : "sell";
                    if (!data.containsKey(key)) return 0.0;
                    try {
                        double base = Double.parseDouble(data.get(key));
                        int storedAmount = Integer.parseInt(data.getOrDefault("amount", "1"));
                        if (storedAmount <= 0) return 0.0;
                        return (base / storedAmount) * amount;
                    } catch (NumberFormatException e) {
                        return 0.0;
                    }
                })
                .orElse(0.0);
    }

    /**
     * Reads the CURRENT display price from custom data OR the shop's unit price times the amount.
     * Used as the starting value when adjusting prices via the GUI buttons.
     */
    private double readDisplayTotal(BlockState state, int shelfSlot, boolean buy, int amount) {
        Optional<Map<String, String>> custom = ShopHelper.getCustomPriceData(state, shelfSlot);
        if (custom.isPresent()) {
            String key = buy ? "buy" : "sell";
            Map<String, String> data = custom.get();
            if (data.containsKey(key)) {
                try {
                    double base = Double.parseDouble(data.get(key));
                    // A missing amount counts as 1. A stored amount of 0 or less, or unparsable
                    // data, falls through to the shop unit price below.
                    int storedAmount = Integer.parseInt(data.getOrDefault("amount", "1"));
                    if (storedAmount > 0) return (base / storedAmount) * amount;
                } catch (NumberFormatException ignored) {}
            }
        }
        Optional<Double> unitOpt = ShopHelper.getUnitPrice(state, shelfSlot, buy);
        // The unit price times the stack size. The result is 0 when the shop has no price for this
        // side.
        return unitOpt.map(u -> u * amount).orElse(0.0);
    }

    /**
     * Wie applyPrices, aber OHNE den automatischen Clear wenn beide Preise 0 sind.
     * Wird von adjustPrice verwendet damit die Preise im Shelf bleiben sobald sie
     * einmal gesetzt wurden (kein versehentliches Löschen durch Minus bis 0).
     */
    private void applyPricesNoAutoClear(Player player, Block block, BlockState state, int shelfSlot,
                                         double buyTotal, double sellTotal) {
        if (!(state instanceof Shelf shelf)) return;
        ItemStack item = shelf.getInventory().getItem(shelfSlot);
        boolean isEmpty = item == null || item.getType().isAir();
        boolean singleTypeMode = ShopshelvesConfig.get().isLimitPlayerShelfToSingleType()
                && ShopHelper.getShopMode(state) == ShopHelper.ShopMode.PLAYERSHELF;
        if (isEmpty && !singleTypeMode) {
            sendChat(player, MessageFormattingManager.getMessages().gui_price_error_no_item);
            return;
        }
        int amount = isEmpty ? 1 : item.getAmount();
        Map<String, String> priceData = new HashMap<>();
        priceData.put("amount", String.valueOf(amount));
        if (buyTotal > 0) priceData.put("buy", ShopHelper.formatAccuratePrice(buyTotal));
        if (sellTotal > 0) priceData.put("sell", ShopHelper.formatAccuratePrice(sellTotal));
        ShopHelper.setCustomPriceData(state, shelfSlot, priceData);
        // Shop-Anzeige sofort aktualisieren, damit die Preis-Aenderung sichtbar wird
        TextDisplayManager.updateShopDisplay(block.getWorld(), block.getLocation(), block.getState(), true);
    }

    /** Aktualisiert das offene GUI komplett neu (kein Re-Open des Inventars). */
    private void refreshGUI(Player player, Block block, int shelfSlot) {
        // The inventory is refilled in place only while the price GUI is still the top inventory.
        // Otherwise nothing happens.
        Inventory openInv = player.getOpenInventory().getTopInventory();
        if (openInv.getHolder() instanceof ShopPriceGUIHolder) {
            BlockState freshState = block.getState();
            if (freshState instanceof Shelf freshShelf) {
                ShopPriceGUIManager.fillGUI(openInv, freshShelf, freshState, shelfSlot);
            }
        }
    }

    /** Sendet eine Chat-Nachricht aus MessageEntry (translatet & und &#xxx Farben). */
    private void sendChat(Player player, MessageFormattingData.MessageEntry entry) {
        if (entry == null || entry.chat == null || entry.chat.isEmpty()) return;
        player.sendMessage(t(entry.chat));
    }

    /** Übersetzt & Farbcodes inklusive &#xxx Hex-Format. */
    private static String t(String s) {
        return MessageUtil.translateColorCodes(s);
    }

    /** Entfernt eine ausstehende Chat-Eingabe des Spielers. */
    public static void removePending(UUID uuid) {
        PENDING_CHAT.remove(uuid);
    }

    /** Returns true if a pending GUI/chat input already exists for the player. */
    public static boolean hasPending(UUID uuid) {
        return PENDING_CHAT.containsKey(uuid);
    }

    // Interner State für Chat-Eingabe

    private static class PendingChatInput {
        final int blockX, blockY, blockZ;
        final int shelfSlot;
        final PendingType type;
        /** Ursprungs-Stackgröße des eingelegten Items (für Referenz-Berechnung). */
        final int sourceAmount;
        boolean active; // true während das GUI für die Chat-Eingabe geschlossen wird

        PendingChatInput(int bx, int by, int bz, int slot, PendingType type, int sourceAmount) {
            this.blockX = bx; this.blockY = by; this.blockZ = bz; this.shelfSlot = slot;
            this.type = type; this.sourceAmount = sourceAmount; this.active = false;
        }
    }
}
