package com.talviria.badgr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Binds the inventory list to rows, colours rows below their limit and tracks one selected row
 * shared across all adapter instances.
 */
public class ListItemAdapter extends RecyclerView.Adapter<ListItemAdapter.ViewHolder> {

    private List<ListItem> listItems;
    private Context context;
    /**
     * Static so MainActivity and the drag helper can read and reset it without an adapter
     * reference; -1 means no row is selected.
     */
    private static int selectedPos = -1;
    private listItemListener listener;

    ListItemAdapter(List<ListItem> listData, Context context, listItemListener listener) {
        this.listItems = listData;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,int viewType) {
        //Inflate view using the resource file
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent,false);
        return new ViewHolder(view); //pass this view to the class ViewHolder
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // The list is shared with MainActivity, so edits made there show up here once a notify
            // call is made.
            final ListItem item = listItems.get(position);

            holder.itemName.setText(item.getItemName());
            holder.itemDescription.setText(item.getItemDescription());
            holder.itemCount.setText(String.valueOf(item.getItemCount()));

            //Set color of item count text views depending on if they're below the set limit
            if (item.getItemCount() < item.getItemLimit()) {
                // A count strictly below the limit is flagged; an unset limit of -1 is never
                // reached by a count of zero or more, so those items stay grey.
                holder.itemName.setTextColor(context.getResources().getColor(R.color.colorAccent));
                holder.itemDescription.setTextColor(context.getResources().getColor(R.color.colorAccent));
                holder.itemCount.setTextColor(context.getResources().getColor(R.color.colorAccent));
            }

            else {
                // Both branches set every colour because recycled holders keep the colour of the
                // row they showed before.
                holder.itemName.setTextColor(Color.DKGRAY);
                holder.itemDescription.setTextColor(Color.DKGRAY);
                holder.itemCount.setTextColor(Color.DKGRAY);
            }

            //Set color of selected view

            holder.itemView.setSelected(selectedPos == holder.getAdapterPosition());

            //Call static method to update visibility of the buttons for the current selection
            MainActivity.buttonVisibility();

            // A first click only selects the row; a second click on the already selected row opens
            // the editor.
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //If the item they click is the same as the static selected item
                    if (selectedPos == holder.getAdapterPosition()) {
                        listener.listItemClicked(selectedPos); //Call interfaced method in MainActivity pass it the selectedPos int to call it from there instead
                    }


                    //Notify view to change about old position
                    // The old position is redrawn before selectedPos changes, so the previous
                    // row loses its highlight; with -1 that notify is ignored.
                    notifyItemChanged(selectedPos);

                    //Update static selectedPos to the clicked position
                    selectedPos = holder.getAdapterPosition();

                    //Notify change about new position of static selectedPos
                    notifyItemChanged(selectedPos);
                }
            });
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public interface listItemListener {
        public void listItemClicked(int position);
    }

    /**
     * Callers must call notifyItemChanged themselves; changing this value alone does not redraw
     * rows.
     */
    public static void setSelectedPos(int selectedPos) {
        ListItemAdapter.selectedPos = selectedPos;
    }

    public static int getSelectedPos() {
        return selectedPos;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView itemName;
        TextView itemDescription;
        TextView itemCount;
        public RelativeLayout relativeLayout;

        ViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.listItemName);
            itemDescription = itemView.findViewById(R.id.listItemDescription);
            itemCount = itemView.findViewById(R.id.listItemCount);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
        }


    }
}
