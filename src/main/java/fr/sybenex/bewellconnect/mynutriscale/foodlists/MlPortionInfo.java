/*
 * Works out a liquid portion's scaling factor, converting volume to mass, and a label giving the
 * quantity in liquid units and its rounded calories.
 */
package fr.sybenex.bewellconnect.mynutriscale.foodlists;

import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.settings.units.converters.LiquidsConverter;

class MlPortionInfo {
    private NamedAmount values;

    public MlPortionInfo(double volumeToMassFactor, double quantity, int quantityBase, double kcalBase,
            boolean useMl) {
        // For example, a factor of 1.03 with 200 ml against a base of 100 gives 2.06, and kcalBase
        // 40 then gives 82.4, shown as 82Kcal; unlike the gram case, a zero quantity gives a
        // factor of 0.
        double factor = (volumeToMassFactor * quantity) / (quantityBase + 0.0);
        double kcal = kcalBase * factor;

        this.values = new NamedAmount();
        this.values.amount = factor;
        // With useMl set the label shows the rounded quantity; otherwise it shows ounces from
        // LiquidsConverter formatted by AppUtils, followed by the liquids unit label.
        this.values.name = (useMl ?
                                    Math.round(quantity) + ""
                                    : AppUtils.formatDouble(new LiquidsConverter().toOunces(quantity))) +
                                Units.liquids().getLabel() +
                                " - " + Math.round(kcal)
                                + "Kcal";
    }

    public NamedAmount getValues() {
        return values;
    }
}
