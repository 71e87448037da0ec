/*
 * Works out a gram portion's scaling factor against the food's base quantity, and a label giving
 * the quantity in mass units and its rounded calories.
 */
package fr.sybenex.bewellconnect.mynutriscale.foodlists;

import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.settings.units.converters.MassConverter;

class GramPortionInfo {
    private NamedAmount values;

    public GramPortionInfo(double quantity, int quantityBase, double kcalBase, boolean round) {
        double factor = 1.0;
        double kcal;
        // A zero quantity stands for the base portion: the factor stays 1.0, the calories equal
        // kcalBase, and the label shows quantityBase.
        if (quantity == 0.0) {
            quantity = quantityBase;
            kcal = kcalBase;
        }
        else {
            // Adding 0.0 forces floating-point division: 150 g with a base of 100 and kcalBase 200
            // gives a factor of 1.5 and 300 kcal; a zero base with a non-zero quantity gives
            // Infinity or NaN rather than an exception.
            factor = quantity / (quantityBase + 0.0);
            kcal = kcalBase * factor;
        }

        this.values = new NamedAmount();
        this.values.amount = factor;
        // With round set the label shows the rounded quantity; otherwise it shows the quantity in
        // ounces formatted by AppUtils, followed by the mass unit label and the rounded kcal.
        this.values.name =
                (round ?
                        Math.round(quantity) + ""
                        : AppUtils.formatDouble(new MassConverter().toOunces(quantity))) +
                        Units.mass().getLabel() + " - " + Math.round(kcal)
                        + "Kcal";
    }

    public NamedAmount getValues() {
        return values;
    }
}
