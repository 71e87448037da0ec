/*
 * Unit label constants: a pressure unit and a per-minute suffix.
 */
package fr.sybenex.bewellconnect.mytensio.data.units;

public interface UnitStringNames
{
    String MMHG = "mmHg";
    String HB = "/min";
}
