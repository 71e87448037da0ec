/*
 * Callback pair telling a caller whether a request succeeded, or failed with a message.
 */
package fr.sybenex.bewellconnect.myoxy.data;

public interface IRequestListener {
    void onSuccess();

    void onError(String msg);
}
