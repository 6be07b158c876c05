package me.andy.shopShelvesSpigot.deals;

/**
 * The sale and tax percents that apply at one moment: the global ones and the effective ones
 * (the larger of the global and the player's own, per type).
 */
public final class DealResult {

    private final int globalSale;
    private final int globalTax;
    private final int effectiveSale;
    private final int effectiveTax;

    public DealResult(int globalSale, int globalTax, int effectiveSale, int effectiveTax) {
        this.globalSale = globalSale;
        this.globalTax = globalTax;
        this.effectiveSale = effectiveSale;
        this.effectiveTax = effectiveTax;
    }

    public int getGlobalSale() { return globalSale; }
    public int getGlobalTax() { return globalTax; }
    public int effectiveSale() { return effectiveSale; }
    public int effectiveTax() { return effectiveTax; }

    /** Sale minus tax: positive is a discount, negative a surcharge. */
    public int netSalePercent() {
        return effectiveSale - effectiveTax;
    }

    public boolean hasAnyDeal() {
        return effectiveSale > 0 || effectiveTax > 0;
    }

    public boolean hasGlobalDeal() {
        return globalSale > 0 || globalTax > 0;
    }

    /** The price with the effective deals: 10 with a net sale of 20 gives 8. */
    public double applyTo(double price) {
        return price * (1 - netSalePercent() / 100.0);
    }

    /** The price with the global deals alone, as the shop displays show it. */
    public double applyGlobalTo(double price) {
        return price * (1 - (globalSale - globalTax) / 100.0);
    }
}
