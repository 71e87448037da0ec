package fr.sybenex.bewellconnect.util;

import fr.sybenex.bewellconnect.zbase.data.BaseDaoOperator;
import fr.sybenex.bewellconnect.zbase.data.Dao;

/**
 * Class used to clean up data on account change
 */
public class DataCleaner {

    /**
     * cleans up the data of all {@link Dao} operators
     */
    public static void onAccountChanged() {
        // Every operator from Dao is cleaned, in array order, so no data from the previous account
        // stays cached.
        BaseDaoOperator[] operators = Dao.allDataOperators();
        for (BaseDaoOperator operator : operators) {
            operator.cleanUp();
        }
    }
}
