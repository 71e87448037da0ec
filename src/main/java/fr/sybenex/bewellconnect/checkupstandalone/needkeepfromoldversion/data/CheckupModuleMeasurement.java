/*
 * Serializable holder for one checkup reading: its module, main value, a type code and an optional
 * auxiliary value, each with a getter and a setter.
 */
package fr.sybenex.bewellconnect.checkupstandalone.needkeepfromoldversion.data;

import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;

import java.io.Serializable;

public class CheckupModuleMeasurement implements Serializable {
    private Module module;
    private float value;
    /**
     * Compared against the type constants in CheckupSymptomsProvider, such as TERMO_TYPE or
     * OXY_TYPE_OXYGEN.
     */
    private int type;
    /**
     * Stays 0 unless the four-argument constructor or setAuxValue sets it.
     */
    private float auxValue;

    public CheckupModuleMeasurement() {
    }

    public CheckupModuleMeasurement(Module module, float value, int type) {
        this.module = module;
        this.value = value;
        this.type = type;
    }

    public CheckupModuleMeasurement(Module module, int value, int type) {
        this.module = module;
        this.value = value;
        this.type = type;
    }

    /**
     * Takes auxValue before type, unlike the three-argument forms; the int values widen to float.
     */
    public CheckupModuleMeasurement(Module module, int value,int auxValue, int type) {
        this.module = module;
        this.value = value;
        this.type = type;
        this.auxValue = auxValue;
    }

    public float getAuxValue() {
        return auxValue;
    }

    public Module getModule() {
        return module;
    }

    public int getType() {
        return type;
    }

    public float getValue() {
        return value;
    }

    public void setAuxValue(float auxValue) {
        this.auxValue = auxValue;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
