// Stand-in of the Brewery API (not the real one): a recipe, known by its name.
package com.dre.brewery.recipe;

public class BRecipe {
    private final String name;

    public BRecipe(String name) { this.name = name; }

    public String getRecipeName() { return name; }
}
