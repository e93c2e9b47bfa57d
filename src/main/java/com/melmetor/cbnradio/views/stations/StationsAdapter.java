/*
 * RecyclerView adapter that shows stations as grid cards or list rows, chosen once by the isGrid
 * flag at construction. Binding only records which station a holder shows, and the holder's click
 * handler forwards that station to the ItemListener.
 */
package com.melmetor.cbnradio.views.stations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.FavoritesController;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.models.Station;

import java.util.List;

public class StationsAdapter extends RecyclerView.Adapter<StationsAdapter.ViewHolder> implements CBNKeys {
    /**
     * Held by reference, not copied, so the caller can change the list in place and then notify
     * the adapter. It must not be null, because getItemCount reads its size.
     */
    private List<Station> stations;
    private ItemListener myListener;
    private Context context;
    private boolean isGrid;
    FavoritesController favoritesController;

    StationsAdapter(List<Station> stations, ItemListener listener, Context context, boolean isGrid) {
        this.stations = stations;
        myListener = listener;
        this.context = context;
        this.isGrid = isGrid;
    }

    /**
     * Holders read myListener when a click happens, so a new listener also takes effect for rows
     * already on screen.
     */
    public void setListener(ItemListener myListener) {
        this.myListener = myListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used, so every holder of this adapter gets the same layout. Both layouts
        // must contain card_image and play_image, because the holder attaches click listeners to
        // them without a null check.
        if (isGrid)
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_station_grid, parent, false));
        else
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_station, parent, false));
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    @Override
    public void onBindViewHolder(StationsAdapter.ViewHolder holder, final int position) {
        // Only the model is attached here. This adapter changes nothing in the row's views.
        holder.setData(stations.get(position));
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView image, play_image;
        public Station item;

        ViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.card_image);
            play_image = itemView.findViewById(R.id.play_image);

            image.setOnClickListener(this);
            play_image.setOnClickListener(this);

        }

        void setData(Station item) {
            this.item = item;
        }


        @Override
        public void onClick(View view) {
            // A tap on the card also stores the station and its id as the last selected. The play
            // icon only reports the click. Both use the station this holder shows.
            if (view.getId() == R.id.card_image) {
                myListener.onItemClick(item);
                PreferenceManager.getInstance(context).setLastSelectedStation(item);
                PreferenceManager.getInstance(context).setLastSelectedStationId(item.getStationId());
            } else if (view.getId() == R.id.play_image) {
                myListener.onItemClick(item);
            }

        }
    }


    /**
     * Receives the station behind a tapped card or play icon.
     */
    public interface ItemListener {
        void onItemClick(Station item);
    }

}
