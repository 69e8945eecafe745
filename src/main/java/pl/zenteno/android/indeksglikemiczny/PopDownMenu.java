/*
 * Builds a drop-down menu from a layout and shows it in a focusable PopupWindow below an anchor.
 * Each added item is inflated as a TextView row in a LinearLayout. An item's position is fixed by
 * the order of addItem calls. A tap calls the click listener, if one is set, with that position
 * and the item's id, and then dismisses the window. The window fires any dismiss listener on that
 * dismissal as on any other.
 */
package pl.zenteno.android.indeksglikemiczny;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of items shown under an anchor in a PopupWindow. Tapping an item reports its
 * position and id, then dismisses the menu.
 */
public class PopDownMenu {
    public interface OnItemClickListener {
        void onItemClick(PopDownMenu parentMenu, int position, int id);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context context;
    private final LinearLayout itemsLayout;
    private final PopupWindow popupWindow;
    private final List<TextView> itemViews = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    /**
     * The orientation is LinearLayout's, such as LinearLayout.VERTICAL.
     */
    public PopDownMenu(Context context, int orientation) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.pop_down_menu, null);
        itemsLayout = rootView.findViewById(R.id.pdm_ll_items);
        itemsLayout.setOrientation(orientation);
        // The window spans the full width and is as tall as its rows. The last argument makes it
        // focusable, so it takes key events such as Back.
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void addItem(PopDownMenuItem item) {
        // The position is the count of rows before this one, so the first item gets 0 and the
        // second 1. The click lambda captures it, and no row is ever removed.
        int position = itemViews.size();
        TextView itemView = (TextView) LayoutInflater.from(context).inflate(R.layout.pop_down_menu_item, itemsLayout, false);
        itemView.setText(item.getTitle());
        // The listener is read when the tap happens, so a listener set after the items were added
        // still gets taps.
        itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(this, position, item.getId());
            }
            popupWindow.dismiss();
        });
        itemViews.add(itemView);
        itemsLayout.addView(itemView);
    }

    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Retitles the last item, the one a typed value belongs to.
     */
    public void setItemTitle(String title) {
        // Throws IndexOutOfBoundsException when no item has been added yet.
        itemViews.get(itemViews.size() - 1).setText(title);
    }

    public void setAnimStyle(int style) {
        popupWindow.setAnimationStyle(style);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        // Adapts the menu's listener to PopupWindow's own, which runs on every dismissal,
        // including the one that follows an item tap.
        popupWindow.setOnDismissListener(listener::onDismiss);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }
}
