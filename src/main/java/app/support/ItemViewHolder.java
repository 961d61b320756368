/*
 * RecyclerView view holder that keeps its item view and searches it for children by id. The search
 * returns null when no child matches.
 */
package app.support;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemViewHolder
        extends RecyclerView.ViewHolder {
    private final View itemView;

    public ItemViewHolder(View view) {
        super(view);
        itemView = view;
    }

    public final View findViewById(int i) {
        return itemView.findViewById(i);
    }

    public final View getItemView() {
        return itemView;
    }
}
