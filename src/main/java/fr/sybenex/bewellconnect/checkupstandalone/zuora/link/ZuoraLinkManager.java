/*
 * Lazily created singleton that holds one code, set through init, and sends it through the checkup
 * data layer. The country sent with it is the profile language's server key in lower case.
 * Submitting first calls removeZuoraCode with the code, then sends it. On either success or error
 * the singleton is dropped, so the next getInstance starts with a null code.
 */
package fr.sybenex.bewellconnect.checkupstandalone.zuora.link;

import fr.sybenex.bewellconnect.checkupstandalone.needkeepfromoldversion.data.CheckupZuoraLinkResponse;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

public class ZuoraLinkManager {

    private static ZuoraLinkManager instance = null;

    private String zuoraCode;

    private ZuoraLinkManager() {}

    public static void destroy() {
        instance = null;
    }

    /**
     * After destroy, this creates a fresh instance whose code is null until init or setZuoraCode
     * runs.
     */
    public static ZuoraLinkManager getInstance() {
        if (instance == null) {
            instance = new ZuoraLinkManager();
        }
        return instance;
    }

    public String getCountryCode() {
        return Dao.profile().getLanguage().getServerKey().toLowerCase();
    }

    public static void init(String zuoraCode) {
        ZuoraLinkManager.getInstance().setZuoraCode(zuoraCode);
    }

    public void setZuoraCode(String zuoraCode) {
        this.zuoraCode = zuoraCode;
    }

    public void submitZuoraCode() {
        Dao.checkup().removeZuoraCode(zuoraCode);

        Dao.checkup().sendZuoraCode(getCountryCode(), zuoraCode, new DataOperationListener<CheckupZuoraLinkResponse, Exception>() {
            @Override
            public void onDataSuccess(CheckupZuoraLinkResponse data) {
                super.onDataSuccess(data);
                // The instance is dropped on both outcomes, so sending again needs a new init
                // call.
                ZuoraLinkManager.destroy();
            }

            @Override
            public void onDataError(Exception error) {
                ZuoraLinkManager.destroy();

            }
        });
    }
}
