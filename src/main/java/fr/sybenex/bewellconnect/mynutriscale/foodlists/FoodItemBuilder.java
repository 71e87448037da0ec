/*
 * Turns one FoodData into a FoodListItem for the food lists: it sets the favorite flag from the
 * favorite DAO, a quantity-and-calories label from GramPortionInfo or MlPortionInfo, the food id,
 * and a title in the chosen language.
 */
package fr.sybenex.bewellconnect.mynutriscale.foodlists;

import fr.sybenex.bewellconnect.mynutriscale.dal.DaoManager;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodData;
import fr.sybenex.bewellconnect.mynutriscale.data.QuantityUnit;
import fr.sybenex.bewellconnect.settings.Language;

public class FoodItemBuilder {
    private FoodData source;
    private boolean favorite;
    private boolean useMl;
    private String searchTerm, language;

    public FoodItemBuilder(FoodData source, boolean favorite, boolean useMl, String searchTerm, String language) {
        this.source = source;
        this.favorite = favorite;
        this.useMl = useMl;
        this.searchTerm = searchTerm;
        this.language = language;
    }

    public FoodListItem toListItem() {
        FoodListItem item = new FoodListItem();

        item.isFavorite = DaoManager.get().favoriteFoodDao.isFavorite(searchTerm, source);

        String label = null;
        NamedAmount values = null;
        // Only GRAMS and ML produce a label; any other unit leaves calories null, which
        // FoodListAdapter shows with the title-only layout.
        if (source.getQuantityUnit() == QuantityUnit.GRAMS) {
            // The favorite field is what GramPortionInfo receives as its rounding flag.
            values = new GramPortionInfo(source.getQuantity(), source.getQuantityBase(), source.getKCalBase(), favorite).getValues();
            label = values.name;
        }
        else if (source.getQuantityUnit() == QuantityUnit.ML) {
            values = new MlPortionInfo(source.getVolumeToMassFactor(), source.getQuantity(), source.getQuantityBase(), source.getKCalBase(), useMl).getValues();
            label = values.name;
        }
        item.calories = label;

        item.foodId = source.getId();

        // The French title is used only when language matches the French locale's language code,
        // ignoring case; every other language gets the English title, and a null language throws
        // here.
        item.title = this.language.equalsIgnoreCase(Language.FRENCH.getLocale().getLanguage()) ?
                source.getTitleFr(): source.getTitleEn();

        return item;
    }
}
