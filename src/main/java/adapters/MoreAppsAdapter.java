/*
 * Fills a list of promoted apps from AppsModel entries: each row loads its icon with Glide and
 * shows the title, description and button text. Tapping the button starts a view intent for the
 * entry's link.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.us.jk.receiptscanner.R;
import com.us.jk.receiptscanner.model.AppsModel;

import java.util.ArrayList;

/**
 * The "our products" list: icon, title, description and a button that opens the entry's store
 * link.
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<AppsModel> apps;

    public MoreAppsAdapter(Context context, ArrayList<AppsModel> apps) {
        this.context = context;
        this.apps = apps;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_more_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppsModel app = apps.get(position);
        // Glide loads off the main thread and ties the request to the ImageView, so a recycled
        // row's earlier load is replaced by this one.
        Glide.with(context).load(app.getIcon()).into(holder.imgIcon);
        holder.tvTitle.setText(app.getTitle());
        holder.tvDescription.setText(app.getDescription());
        holder.btInstall.setText(app.getButtonText());
        // The listener is set on every bind, replacing the previous one, so a recycled row opens
        // the link of the entry it now shows.
        holder.btInstall.setOnClickListener(v -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getLink()))));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgIcon;
        final TextView tvTitle;
        final TextView tvDescription;
        final TextView btInstall;

        ViewHolder(View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            btInstall = itemView.findViewById(R.id.btInstall);
        }
    }
}
