/*
 * An immutable pair: the id reported when the row is tapped, and the title the row shows.
 */
package pl.zenteno.android.indeksglikemiczny;

public class PopDownMenuItem {
    private final int id;
    private final String title;

    public PopDownMenuItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
