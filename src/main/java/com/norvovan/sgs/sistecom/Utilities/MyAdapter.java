/*
 * Binds a list of Orden objects to a RecyclerView. Each row is inflated from
 * item_list_notification, and ViewHolder looks up its views once. onBindViewHolder then copies an
 * order's porcentaje, titulo, descripcion and fecha into four text views. The adapter stores the
 * list it was given, so the item count follows that list's current size.
 */
package com.norvovan.sgs.sistecom.Utilities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norvovan.sgs.sistecom.Beans.Orden;
import com.norvovan.sgs.sistecom.R;

import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    /**
     * Must be non-null, since getItemCount calls size on it.
     */
    List<Orden> ordenes;

    public MyAdapter(List<Orden> ordenes) {
        this.ordenes = ordenes;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public CardView cv_cardview1;
        public RelativeLayout rv_relative1;
        public TextView tv_discount;
        public TextView tv_title;
        public TextView tv_description;
        public TextView tv_expiry_date;
        public Button button;

        public ViewHolder(View v) {

            super(v);
            cv_cardview1 = v.findViewById(R.id.cv_cardview1);
            rv_relative1 = v.findViewById(R.id.rv_relative1);
            tv_discount = v.findViewById(R.id.tv_discount);
            tv_title = v.findViewById(R.id.tv_title);
            tv_description = v.findViewById(R.id.tv_description);
            tv_expiry_date = v.findViewById(R.id.tv_expiry_date);
            button = v.findViewById(R.id.button);
        }
    }


    @Override
    public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false because RecyclerView attaches rows itself; passing the parent
        // still lets the layout's parameters apply.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.item_list_notification, viewGroup, false);



        return new MyAdapter.ViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {

        // The position i indexes ordenes directly, so the list must not shrink without notifying
        // the RecyclerView.
        viewHolder.tv_discount.setText(ordenes.get(i).porcentaje);
        viewHolder.tv_title.setText(ordenes.get(i).titulo);
        viewHolder.tv_description.setText(ordenes.get(i).descripcion);
        viewHolder.tv_expiry_date.setText(ordenes.get(i).fecha);
    }

    @Override
    public int getItemCount() {
        return ordenes.size();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
