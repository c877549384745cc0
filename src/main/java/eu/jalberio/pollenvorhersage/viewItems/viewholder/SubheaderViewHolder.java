/*
 * Holds a section header row and copies the item's title into its single text view on each bind.
 */
package eu.jalberio.pollenvorhersage.viewItems.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.viewItems.model.SubHeaderViewItem;

public class SubheaderViewHolder extends RecyclerView.ViewHolder {
	TextView tv1;

    public SubheaderViewHolder(View itemView) {
        super(itemView);
		tv1=(TextView)itemView.findViewById(R.id.tv1);
    }

	public void bind(SubHeaderViewItem item){
		tv1.setText(item.getTitle());
	}
	
}
