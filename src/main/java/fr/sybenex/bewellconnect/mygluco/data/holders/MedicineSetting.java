package fr.sybenex.bewellconnect.mygluco.data.holders;

/**
 * Server form of one favourite medication: the colour as a "#RRGGBB" string and the quantity as a
 * string.
 */
public class MedicineSetting {

    private String name;
    private String quantity;
    private String color;

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getColor() {
        return color;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
