package prideno.fr.bleframework.device.pfe;

/**
 * Listener a PFE device and its data receiver hold. Results of the PFE reach callers as events on
 * the BLE center, so it declares no callback of its own.
 */
public interface PFEGATTCallBack {
}
