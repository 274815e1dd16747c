/*
 * Shows the shopping cart as a scrolling list built from five parallel lists held in the DataStore
 * singleton, which must stay the same length and aligned by index. Each row's quantity comes from
 * the local database through PDBO, not from those lists. The plus, minus and cancel buttons change
 * the database, store a discount of 0 in the "mydata" preferences, send the new total from
 * checkTotalPrice to CartActivity.update, and then redraw every row.
 */
package obnolin.com.obnolin;

import LocalData.DataStore;
import LocalData.PerformDataBaseOprations;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import imageLoader.ImageLoader;

public class CartAdaptor extends RecyclerView.Adapter<CartAdaptor.CartAdaptorHolder> {
    ImageLoader imageLoader;
    CartActivity context;
    /**
     * Scratch value shared by all click handlers; each handler reloads it from the database before
     * using it.
     */
    int QTY = 0;
    public PerformDataBaseOprations PDBO;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    public CartAdaptor(CartActivity cartActivity) {
        context = cartActivity;
        imageLoader = new ImageLoader(context);
        PDBO = new PerformDataBaseOprations(context);
        // Private "mydata" preferences; each cart change writes 0 under "discount" here.
        sharedPreferences = context.getSharedPreferences("mydata", Context.MODE_PRIVATE);
    }

    @Override
    public CartAdaptorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_layout_cart, parent, false);
        return new CartAdaptorHolder(v);
    }

    @Override
    public void onBindViewHolder(CartAdaptorHolder holder, final int position) {
        holder.tv_product_name.setText(DataStore.getinstance().Ltitle.get(position));
        imageLoader.DisplayImage(DataStore.getinstance().Limg.get(position), holder.imv_product);
        holder.tv_product_unit.setText(DataStore.getinstance().Lvolume.get(position));
        // A price of 50 is shown as "Rs. 50".
        holder.tv_product_price.setText("Rs. " + String.valueOf(DataStore.getinstance().Lprice.get(position)));
        // The quantity comes from the database for this product id; appending "" turns the int
        // into text.
        holder.tvvalue.setText(PDBO.singleproqty(DataStore.getinstance().Lproid.get(position)) + "");
        holder.imvpos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from the stored quantity, so a stored 2 becomes 3.
                QTY = PDBO.singleproqty(DataStore.getinstance().Lproid.get(position));
                QTY++;
                // A product that already has a row only gets its quantity updated; otherwise a new
                // row is inserted from the list values at this position, with "0" for two of its
                // fields.
                if (PDBO.exsist(DataStore.getinstance().Lproid.get(position)))
                    PDBO.qtyUpdate(DataStore.getinstance().Lproid.get(position), QTY);
                else
                    PDBO.insert(DataStore.getinstance().Ltitle.get(position), DataStore.getinstance().Lprice.get(position).toString(), DataStore.getinstance().Limg.get(position), "0", DataStore.getinstance().Lproid.get(position), DataStore.getinstance().Lvolume.get(position), "0");
                // commit writes synchronously, so the discount is already 0 before the total is
                // recomputed below.
                editor = sharedPreferences.edit();
                editor.putInt("discount", 0);
                editor.commit();
                context.update(PDBO.checkTotalPrice());
                notifyDataSetChanged();
            }
        });
        holder.imvneg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QTY = PDBO.singleproqty(DataStore.getinstance().Lproid.get(position));
                // Quantity stops at 1: a stored 1 is left unchanged, but the discount reset and
                // refresh below still run.
                if (QTY > 1) {
                    QTY--;
                    PDBO.qtyUpdate(DataStore.getinstance().Lproid.get(position), QTY);
                }
                editor = sharedPreferences.edit();
                editor.putInt("discount", 0);
                editor.commit();
                context.update(PDBO.checkTotalPrice());
                notifyDataSetChanged();
            }
        });
        holder.imvcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the database row, then removes the same index from all five lists so
                // they stay aligned. Ltitle goes last because it sets the item count.
                PDBO.ciDelete(DataStore.getinstance().Lproid.get(position));
                DataStore.getinstance().Limg.remove(position);
                DataStore.getinstance().Lproid.remove(position);
                DataStore.getinstance().Lprice.remove(position);
                DataStore.getinstance().Lvolume.remove(position);
                DataStore.getinstance().Ltitle.remove(position);
                editor = sharedPreferences.edit();
                editor.putInt("discount", 0);
                editor.commit();
                context.update(PDBO.checkTotalPrice());
                // Rebinding every row also rebuilds each click listener with its new position
                // after the removal.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from Ltitle alone, so the other four lists must be at least this long.
        return DataStore.getinstance().Ltitle.size();
    }

    /**
     * Looks up the row's views once so that binding can reuse them.
     */
    public class CartAdaptorHolder extends RecyclerView.ViewHolder {
        ImageView imv_product, imvcancel, imvpos, imvneg;
        TextView tv_product_name, tv_product_unit, tv_product_price, tvvalue;

        public CartAdaptorHolder(View itemView) {
            super(itemView);
            imv_product = (ImageView) itemView.findViewById(R.id.imv_product);
            imvcancel = (ImageView) itemView.findViewById(R.id.imvcancel);
            imvpos = (ImageView) itemView.findViewById(R.id.imvpos);
            imvneg = (ImageView) itemView.findViewById(R.id.imvneg);
            tv_product_name = (TextView) itemView.findViewById(R.id.tv_product_name);
            tv_product_unit = (TextView) itemView.findViewById(R.id.tv_product_unit);
            tv_product_price = (TextView) itemView.findViewById(R.id.tv_product_price);
            tvvalue = (TextView) itemView.findViewById(R.id.tvvalue);
        }
    }
}
