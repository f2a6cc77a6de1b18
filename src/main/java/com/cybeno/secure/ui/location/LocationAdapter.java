package com.cybeno.secure.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybeno.secure.R;
import com.cybeno.secure.localData.SetLocalPreferences;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.MyViewHolder> {

    LayoutInflater inflater;
    /**
     * Supplies the base URL for image requests and stores the location the user picks.
     */
    SetLocalPreferences setLocalPreferences;


    private List<LocationItem> locationList;
    /**
     * Held as an Activity rather than a plain Context because a row tap calls setResult and finish
     * on it.
     */
    private Activity mContext;

    public LocationAdapter(Activity mContext, List<LocationItem> locationList) {
        this.locationList = locationList;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        setLocalPreferences = new SetLocalPreferences(mContext);

    }


    /**
     * Looks up the row's views once, so rebinding a recycled row does not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout_cell;
        TextView txtCountryName;
        ImageView imgCountry,image_range;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            layout_cell=itemView.findViewById(R.id.rel_item);
            imgCountry=itemView.findViewById(R.id.img_country);
            image_range=itemView.findViewById(R.id.image_range);
            txtCountryName=itemView.findViewById(R.id.txt_countryName);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself, and the parent is
        // still needed for the layout params.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_location, viewGroup, false);
        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {

        myViewHolder.txtCountryName.setText(locationList.get(i).getName());
        // The base URL and image path are joined with no separator, so any slash between host and
        // path must come from one of the two values; def_flag shows while loading and on error.
        Picasso.get()
                .load("https://"+setLocalPreferences.getBaseUrl()+locationList.get(i).getImageUrl())
                .error(R.drawable.def_flag)
                .placeholder(R.drawable.def_flag)
                .into(myViewHolder.imgCountry);

        // No placeholder or error drawable is set for the range image.
        Picasso.get()
                .load("https://"+setLocalPreferences.getBaseUrl()+locationList.get(i).getRangeImg())
                .into(myViewHolder.image_range);
        // The listener captures the position given at bind time, not the holder's current adapter
        // position.
        myViewHolder.layout_cell.setOnClickListener(v->{
            // Saving first keeps the choice in preferences even if the caller ignores the returned
            // result.
            setLocalPreferences.setUserLocation(locationList.get(i).getLocation());
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result",locationList.get(i).getLocation());
            // setResult must come before finish for the result to reach the calling activity.
            mContext.setResult(Activity.RESULT_OK,returnIntent);
            mContext.finish();
        });

    }

    @Override
    public int getItemCount() {
        return locationList.size();
    }
}
