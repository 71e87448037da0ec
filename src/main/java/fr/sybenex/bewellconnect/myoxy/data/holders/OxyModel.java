/*
 * Maps integer ids to the two constants, FIRST as 0 and SECOND as 1; id() gives the id and fromId
 * does the reverse.
 */
package fr.sybenex.bewellconnect.myoxy.data.holders;

public enum OxyModel {

    FIRST(0) ,

    SECOND(1);

    private int id;

    OxyModel(final int id) {

        this.id = id;
    }

    public static OxyModel fromId(final int id) {

        for(OxyModel m : OxyModel.values()) {

            if(m.id == id) {

                return m;
            }
        }

        // Reached for any id other than 0 or 1.
        throw new IllegalArgumentException("id is not recognized");
    }

    public int id() {

        return id;
    }
}
