/*
 * Binds category models to RecyclerView rows, each with a name, a radio button and a delete
 * button. Selection is a flag on each model. A tap clears the flag on every model, sets it on the
 * tapped one, and hands that model and its position to onEdit. No notify happens on a tap, so the
 * radio buttons change only at a later refresh, such as updateItem or addItem, each of which
 * redraws every row.
 */
package d6;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.us.jk.receiptscanner.R;
import com.us.jk.receiptscanner.model.CategoryModel;

import java.util.ArrayList;

/**
 * The category list: a tap makes that category the only selected one, the delete button asks
 * through the listener. The adapter keeps its own list, which CategoryActivity changes in step.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<CategoryModel> items;
    private final CategoryActionListener listener;

    public CategoryAdapter(Context context, ArrayList<CategoryModel> list, CategoryActionListener listener) {
        this.context = context;
        // The list is copied, so later changes to the caller's list do not reach the adapter. The
        // model objects themselves are shared, so selection flags set here show up in both lists.
        this.items = new ArrayList<>(list);
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CategoryModel model = items.get(position);
        holder.tvName.setText(model.getName());
        holder.rbSelected.setChecked(model.isSelected());
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the row is tapped, not when it was bound, so it stays
            // correct after rows are inserted or removed.
            int pos = holder.getAdapterPosition();
            for (CategoryModel item : items) {
                item.setSelected(false);
            }
            items.get(pos).setSelected(true);
            listener.onEdit(items.get(pos), pos);
        });
        holder.btDelete.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // Deleting only asks the listener. The row stays until removeItem is called.
            listener.onDelete(items.get(pos), pos);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the live list, not a copy. Changes made through it are drawn only after a notify.
     */
    public ArrayList<CategoryModel> getItems() {
        return items;
    }

    public void updateItem(CategoryModel model, int position) {
        items.set(position, model);
        notifyDataSetChanged();
    }

    public void removeItem(CategoryModel model, int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public void addItem(CategoryModel model) {
        items.add(model);
        notifyDataSetChanged();
    }

    public interface CategoryActionListener {
        void onEdit(CategoryModel model, int position);

        void onDelete(CategoryModel model, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final RadioButton rbSelected;
        final TextView btDelete;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            rbSelected = itemView.findViewById(R.id.rbSelected);
            btDelete = itemView.findViewById(R.id.btDelete);
        }
    }
}
