/*
 * Feeds a RecyclerView from an in-memory list of Product entries: each row is inflated from
 * product_item and filled with the entry's image resource and name. A tap is passed to the
 * adapter's listener together with the holder, the tapped view and the row's current position.
 * addItem only appends to the list and sends no change notice to the RecyclerView.
 */
package com.pelvenor.bts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Lists the videos, a picture and a name each, and hands a tapped row to the click listener.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    ArrayList<Product> items = new ArrayList<>();
    OnProductItemClickListener listener;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent only
        // supplies the layout params.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.product_item, viewGroup, false);
        // The static holder keeps the adapter rather than the listener, so a listener set after
        // rows exist still gets their taps.
        return new ViewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        viewHolder.setItem(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(Product item) {
        items.add(item);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to size-1.
     */
    public Product getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(OnProductItemClickListener listener) {
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textName;

        public ViewHolder(View itemView, final ProductAdapter adapter) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            textName = itemView.findViewById(R.id.textName);

            itemView.setOnClickListener(view -> {
                // The position is read at tap time because holders are reused; it is NO_POSITION
                // while a row is being removed or awaits layout, and that tap is dropped, as is
                // any tap with no listener set.
                int position = getAdapterPosition();
                if (adapter.listener != null && position != RecyclerView.NO_POSITION) {
                    adapter.listener.onItemClick(ViewHolder.this, view, position);
                }
            });
        }

        public void setItem(Product item) {
            imageView.setImageResource(item.getImageRes());
            textName.setText(item.getName());
        }
    }
}
