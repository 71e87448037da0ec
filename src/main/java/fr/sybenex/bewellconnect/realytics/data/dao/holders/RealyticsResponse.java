/*
 * Gson-mapped, serializable response that holds only the server's boolean success flag.
 */
package fr.sybenex.bewellconnect.realytics.data.dao.holders;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RealyticsResponse implements Serializable {

    @SerializedName("success")
    private boolean success;

}
