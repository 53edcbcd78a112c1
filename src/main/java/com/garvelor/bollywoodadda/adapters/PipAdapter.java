/*
 * A RecyclerView adapter that shows one row per asset in the model's result list. The list is read
 * live from the model on each bind and count, so it is not copied. Taps report the row's position
 * to the listener, which must map it back into the same list.
 */
package com.garvelor.bollywoodadda.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvelor.bollywoodadda.R;
import com.garvelor.bollywoodadda.interfaces.PipSelectedListener;
import com.garvelor.bollywoodadda.models.MoviesContentModel;

/**
 * One row per asset of the model, showing its name. A tap hands the row's position to the listener.
 */
public class PipAdapter extends RecyclerView.Adapter<PipAdapter.ViewHolder> {
    private Context context;
    private MoviesContentModel moviesContentModel;
    private PipSelectedListener pipSelectedListener;

    public PipAdapter(Context context, MoviesContentModel moviesContentModel, PipSelectedListener pipSelectedListener) {
        this.context = context;
        this.moviesContentModel = moviesContentModel;
        this.pipSelectedListener = pipSelectedListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pip, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Bind is only reached when getItemCount is above 0, so result is non-null here.
        holder.name.setText(moviesContentModel.result.get(position).name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens, not when the row is bound, so it
                // stays correct after the list shifts. It can be RecyclerView.NO_POSITION (-1)
                // while the row is being removed.
                pipSelectedListener.onPipSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so a model without results shows no rows.
        return moviesContentModel.result == null ? 0 : moviesContentModel.result.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.pip_name);
        }
    }
}
