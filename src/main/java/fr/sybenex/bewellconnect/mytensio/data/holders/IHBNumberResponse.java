/*
 * Serializable holder for the single int count that getLastIHBNumber in TensioDaoOperator
 * delivers; the no-argument constructor leaves the count at zero.
 */
package fr.sybenex.bewellconnect.mytensio.data.holders;

import java.io.Serializable;

public class IHBNumberResponse implements Serializable {

    private int ihbnumber;

    public IHBNumberResponse() {
    }

    public IHBNumberResponse(int ihbnumber) {
        this.ihbnumber = ihbnumber;
    }

    public int getIhbnumber() {
        return ihbnumber;
    }

    public void setIhbnumber(int ihbnumber) {
        this.ihbnumber = ihbnumber;
    }
}
