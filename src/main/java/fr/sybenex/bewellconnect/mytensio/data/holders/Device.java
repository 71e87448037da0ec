/*
 * Plain holder for a device's lot number, manufacturer, model, resource type, uuid and type. Each
 * field starts null and is read and written only through its getter and setter.
 */
package fr.sybenex.bewellconnect.mytensio.data.holders;

public class Device {
    private String lotNumber;
    private String manufacturer;
    private String model;
    private String resourceType;
    /**
     * The device type is a Code, so it carries an observation type string and coding entries
     * rather than plain text.
     */
    private Code type;
    private String uuid;

    public String getLotNumber() {
        return lotNumber;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getResourceType() {
        return resourceType;
    }

    public Code getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setLotNumber(String lotNumber) {
        this.lotNumber = lotNumber;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setType(Code type) {
        this.type = type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
