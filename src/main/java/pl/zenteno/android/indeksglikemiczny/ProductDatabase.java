package pl.zenteno.android.indeksglikemiczny;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The product table. The built-in products are read from assets/products.txt when the database is
 * first created; the user's own products are marked with own = 1. Carbohydrates are stored per 100 g
 * (100 ml) as typed and divided by 100 when a row is read.
 */
public class ProductDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "products";
    private static final int CATEGORY_DRINKS = 7;

    private final Context context;
    private SQLiteDatabase database;

    public ProductDatabase(Context context) {
        super(context, "products.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, category INTEGER NOT NULL, "
                + "name TEXT NOT NULL, glycemic_index INTEGER NOT NULL, carbohydrates REAL NOT NULL, own INTEGER NOT NULL)");
        // Each line of the data file is: category;name;glycemic index;carbohydrates in 100 g (100 ml).
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("products.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(";");
                if (fields.length == 4) {
                    insert(db, Integer.parseInt(fields[0]), fields[1], fields[2], fields[3], 0);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("products.txt cannot be read", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        database = getWritableDatabase();
    }

    public List<Product> getProductsByCategory(int category) {
        return query("category = ?", new String[]{String.valueOf(category)}, null);
    }

    public List<Product> searchProducts(String query, int category) {
        return query("category = ?", new String[]{String.valueOf(category)}, query);
    }

    public List<Product> search(String query) {
        return query(null, null, query);
    }

    /**
     * Returns null when no product has this id.
     */
    public Product getProduct(int id) {
        List<Product> products = query("_id = ?", new String[]{String.valueOf(id)}, null);
        return products.isEmpty() ? null : products.get(0);
    }

    /**
     * Stores the dialog's text as typed, as one of the user's own products, and returns its id.
     */
    public long insertProduct(int category, String name, String index, String carbohydrates) {
        return insert(database, category, name, index, carbohydrates, 1);
    }

    public List<Product> getAllProducts() {
        return query("own = 1", null, null);
    }

    public List<Product> findProducts(String query) {
        return query("own = 1", null, query);
    }

    public void deleteProduct(int id) {
        database.delete(TABLE, "_id = ? AND own = 1", new String[]{String.valueOf(id)});
    }

    private static long insert(SQLiteDatabase db, int category, String name, String index, String carbohydrates, int own) {
        ContentValues values = new ContentValues();
        values.put("category", category);
        values.put("name", name);
        values.put("glycemic_index", index);
        values.put("carbohydrates", carbohydrates);
        values.put("own", own);
        return db.insert(TABLE, null, values);
    }

    /**
     * Reads the rows that match the selection; a non-null name filter keeps the names that contain
     * it, case-insensitively (SQLite's LIKE folds only ASCII letters, not Polish ones).
     */
    private List<Product> query(String selection, String[] args, String nameFilter) {
        List<Product> products = new ArrayList<>();
        String filter = nameFilter == null ? null : nameFilter.toLowerCase(Locale.ROOT);
        try (Cursor cursor = database.query(TABLE, new String[]{"_id", "category", "name", "glycemic_index", "carbohydrates"},
                selection, args, null, null, null)) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(2);
                if (filter == null || name.toLowerCase(Locale.ROOT).contains(filter)) {
                    String unit = cursor.getInt(1) == CATEGORY_DRINKS ? "l" : "g";
                    products.add(new Product(cursor.getInt(0), name, cursor.getInt(3), unit, cursor.getFloat(4) / 100f));
                }
            }
        }
        return products;
    }
}
