package pl.zenteno.android.indeksglikemiczny;

/**
 * A product of the table, built in or the user's own. Carbohydrates are kept per gram (per
 * millilitre for drinks, whose unit is "l"), so 40 g in 100 g is 0.4.
 */
public class Product {
    private final int id;
    private final String name;
    private final int index;
    private final String unit;
    private final float carbohydrates;
    private boolean checked = false;

    public Product(int id, String name, int index, String unit, float carbohydrates) {
        this.id = id;
        this.name = name;
        this.index = index;
        this.unit = unit;
        this.carbohydrates = carbohydrates;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public String getUnit() {
        return unit;
    }

    public float getCarbohydrates() {
        return carbohydrates;
    }

    /**
     * The glycemic load of 100 g (100 ml): index 50 with 0.4 g of carbohydrates per gram gives 20.
     */
    public float getGlycemicValue() {
        return index * carbohydrates;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
