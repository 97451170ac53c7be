// The recipe tables of the game.
public final class RecipeData {
    // The tables are not part of this program's first commit; there is nothing to load yet.
    public static void loadRecipeData() {
    }
}
