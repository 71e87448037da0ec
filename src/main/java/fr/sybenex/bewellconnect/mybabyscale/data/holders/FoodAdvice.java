/*
 * Serializable pairing of a header string with a list of FoodAdviceEnum entries to show under it.
 */
package fr.sybenex.bewellconnect.mybabyscale.data.holders;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FoodAdvice implements Serializable {

    private List<FoodAdviceEnum> foodAdvices;
    private String               header;

    /**
     * Assigns through the setters. The list reference is stored as passed, so later changes to the
     * caller's list show up here.
     */
    public FoodAdvice(String header, ArrayList<FoodAdviceEnum> foodAdvices) {
        setHeader(header);
        setFoodAdvices(foodAdvices);
    }

    public List<FoodAdviceEnum> getFoodAdvices() {
        return foodAdvices;
    }

    public String getHeader() {
        return header;
    }

    public void setFoodAdvices(List<FoodAdviceEnum> foodAdvices) {
        this.foodAdvices = foodAdvices;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    /**
     * Only the header appears, and the advice list is left out of the string.
     */
    @Override
    public String toString() {
        return "FoodAdvice{" + "header='" + header + '\'' + '}';
    }
}
