/*
 * Scales one food's composition values to its stored quantity. The scaling factor and label come
 * from GramPortionInfo or MlPortionInfo, chosen by the food's unit, and every nutrient of the
 * composition is multiplied by that factor.
 */
package fr.sybenex.bewellconnect.mynutriscale.foodlists;

import fr.sybenex.bewellconnect.mynutriscale.data.FoodCompositionData;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodData;
import fr.sybenex.bewellconnect.mynutriscale.data.QuantityUnit;

public class FoodNutritionCalculator {

    /**
     * roundQuantity goes to GramPortionInfo and useLiquidRounding to MlPortionInfo; each picks
     * between a rounded quantity and an ounce figure in the label.
     */
    private boolean roundQuantity, useLiquidRounding;
    private FoodData food;
    private FoodCompositionData composition;

    public FoodNutritionCalculator(
            boolean roundQuantity,
            boolean useLiquidRounding,
            FoodData food,
            FoodCompositionData composition
    ) {
        this.roundQuantity = roundQuantity;
        this.useLiquidRounding = useLiquidRounding;
        this.food = food;
        this.composition = composition;
    }

    /**
     * Returns null when the food's unit is neither GRAMS nor ML.
     */
    public NutritionValues computeValues() {
        NutritionValues values = null;

        NamedAmount amount = null;
        if (food.getQuantityUnit() == QuantityUnit.GRAMS) {
            amount = new GramPortionInfo(food.getQuantity(),
                    food.getQuantityBase(), food.getKCalBase(),
                    roundQuantity).getValues();
        }
        else if (food.getQuantityUnit() == QuantityUnit.ML) {
            amount = new MlPortionInfo(food.getVolumeToMassFactor(),
                    food.getQuantity(), food.getQuantityBase(), food.getKCalBase(),
                    useLiquidRounding).getValues();
        }

        if (amount != null) {
            // coeff is the portion factor, for example 250 g against a base of 100 gives 2.5, so a
            // composition of 80 kcal becomes 200 kcal; each field below is scaled the same way.
            double coeff = amount.amount;

            values = new NutritionValues();
            values.label = amount.name;
            values.carbs = composition.getCarbs() * coeff;
            values.kcal = composition.getKCal() * coeff;
            values.proteins = composition.getProteins() * coeff;
            values.lipids = composition.getLipids() * coeff;
            values.alcohol = composition.getAlcohol() * coeff;
            values.vitaminA = composition.getVitaminA() * coeff;
            values.vitaminC = composition.getVitaminC() * coeff;
            values.calcium = composition.getCalcium() * coeff;
            values.sodium = composition.getSodium() * coeff;
            values.iron = composition.getIron() * coeff;
            values.sugar = composition.getSugar() * coeff;
            values.saturatedFat = composition.getSaturatedFat() * coeff;
            values.fibers = composition.getFibers() * coeff;
            values.cholesterol = composition.getCholesterol() * coeff;
        }

        return values;
    }

    /**
     * A non-static inner class, so an instance can only be created with an enclosing calculator.
     */
    public class NutritionValues {
        public String label;

        public double kcal, proteins, alcohol, lipids, vitaminA, vitaminC, carbs,
                calcium, sodium, iron, sugar, saturatedFat, fibers, cholesterol;
    }

}
