// Stand-in of the Brewery API (not the real one): a brew, its recipe and quality.
package com.dre.brewery;

import com.dre.brewery.recipe.BRecipe;

public class Brew {
    private final BRecipe recipe;
    private final int quality;

    public Brew(BRecipe recipe, int quality) {
        this.recipe = recipe;
        this.quality = quality;
    }

    public int getQuality() { return quality; }
    public BRecipe getCurrentRecipe() { return recipe; }
}
