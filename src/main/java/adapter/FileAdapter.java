/*
 * Binds a list of file entries to rows that show name, time and formatted size, and forwards every
 * row and button tap to one ItemListener with the entry and its adapter position. The list is held
 * by reference, so callers change it first and then call one of the notify-wrapping methods
 * (removeItem, updateItem, selectItem, setSearchQuery). A single multiSelectMode flag, read on
 * every bind, swaps each row's rename, delete and share buttons for a check icon that follows the
 * entry's selected flag.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.us.jk.receiptscanner.R;
import com.us.jk.receiptscanner.model.FileModel;

import app.scanner.FileSizeFormat;

import java.util.ArrayList;

/**
 * Shows the caller's own list, so the screen's changes to it (filtering, removing) show after a notify.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {

    /**
     * The caller's handlers; each gets the entry under the tapped row and that row's current
     * adapter position.
     */
    public interface ItemListener {
        void onRenameClick(FileModel fileModel, int position);

        void onItemClick(FileModel fileModel, int position);

        void onDeleteClick(FileModel fileModel, int position);

        void onItemLongClick(FileModel fileModel, int position);

        void onShareClick(FileModel fileModel, int position);
    }

    private final Context context;
    private final ArrayList<FileModel> files;
    private final ItemListener listener;
    /**
     * Read on every bind; setMultiSelectMode rebinds all rows so the change shows at once.
     */
    private boolean multiSelectMode;

    public FileAdapter(Context context, ArrayList<FileModel> files, ItemListener listener) {
        this.context = context;
        this.files = files;
        this.listener = listener;
    }

    /**
     * Removes the first equal entry from the shared list, so position must be that entry's index
     * before removal or the row animation won't match the data.
     */
    public void removeItem(FileModel fileModel, int position) {
        files.remove(fileModel);
        notifyItemRemoved(position);
    }

    public void updateItem(FileModel fileModel, int position) {
        notifyItemChanged(position);
    }

    /**
     * The flag is stored on the model itself, so it survives rebinding and the check icon follows
     * it.
     */
    public void selectItem(FileModel fileModel, int position, boolean selected) {
        fileModel.setSelected(selected);
        notifyItemChanged(position);
    }

    /**
     * Rebinds every row from the shared list as it stands, so any filtering must already be
     * applied to that list.
     */
    public void setSearchQuery(String query) {
        notifyDataSetChanged();
    }

    public void setMultiSelectMode(boolean enabled) {
        multiSelectMode = enabled;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FileModel fileModel = files.get(position);
        holder.tvName.setText(fileModel.getName());
        holder.tvTime.setText(fileModel.getTime());
        holder.tvSize.setText(FileSizeFormat.formatSize(fileModel.getSize()));
        // Each visibility and icon is set in both branches because a recycled holder keeps
        // whatever its previous row left.
        holder.chkSelect.setVisibility(multiSelectMode ? View.VISIBLE : View.GONE);
        holder.chkSelect.setImageResource(fileModel.isSelected() ? R.drawable.ic_toolbar_check_on : R.drawable.ic_toolbar_check_off);
        int buttons = multiSelectMode ? View.GONE : View.VISIBLE;
        holder.btRename.setVisibility(buttons);
        holder.btDelete.setVisibility(buttons);
        holder.btShare.setVisibility(buttons);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvTime;
        final TextView tvSize;
        final ImageView chkSelect;
        final View btRename;
        final View btDelete;
        final View btShare;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvSize = itemView.findViewById(R.id.tvSize);
            chkSelect = itemView.findViewById(R.id.chkSelect);
            btRename = itemView.findViewById(R.id.btRename);
            btDelete = itemView.findViewById(R.id.btDelete);
            btShare = itemView.findViewById(R.id.btShare);
            // Listeners are set once per holder and look up the entry at tap time, so a recycled
            // holder reports the row it shows now.
            itemView.setOnClickListener(v -> listener.onItemClick(current(), getAdapterPosition()));
            itemView.setOnLongClickListener(v -> {
                listener.onItemLongClick(current(), getAdapterPosition());
                // Returning true consumes the long press so no ordinary click follows it.
                return true;
            });
            btRename.setOnClickListener(v -> listener.onRenameClick(current(), getAdapterPosition()));
            btDelete.setOnClickListener(v -> listener.onDeleteClick(current(), getAdapterPosition()));
            btShare.setOnClickListener(v -> listener.onShareClick(current(), getAdapterPosition()));
        }

        private FileModel current() {
            return files.get(getAdapterPosition());
        }
    }
}
