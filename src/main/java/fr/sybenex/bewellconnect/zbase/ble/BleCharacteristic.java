/*
 * A class with no members, used as the element type of the characteristic arrays in
 * BleGattCallback and ProgramMessage.
 */
package fr.sybenex.bewellconnect.zbase.ble;

public class BleCharacteristic {
}
