package pl.zenteno.android.indeksglikemiczny;

/**
 * A row of CategoryActivity's list: type 0 is a product, type 1 an ad row that carries no product.
 */
public class ProductListItem {
    private final int type;
    private final Product product;

    public ProductListItem(int type, Product product) {
        this.type = type;
        this.product = product;
    }

    public ProductListItem(int type) {
        this(type, null);
    }

    public int getType() {
        return type;
    }

    public Product getProduct() {
        return product;
    }
}
