/*
 * Binds search results to rows from seven parallel string lists that are copied when the adapter
 * is built. Each row shows name, image, unit, price and an optional discount with a struck-through
 * MRP. It also shows the product's current cart quantity, read from the local cart store by
 * product id. The plus and minus buttons change that quantity in the store and set the "discount"
 * preference to 0. They then ask SearchActivity to refresh its cart summary and rebind every row
 * so the shown quantities follow the store.
 */
package obnolin.com.obnolin;

import LocalData.PerformDataBaseOprations;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import imageLoader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchAdaptor extends RecyclerView.Adapter<SearchAdaptor.SearchAdaptorHolder> {

    /**
     * Indexed by adapter position. getItemCount uses name, so every other list must be at least as
     * long.
     */
    List<String> name, image, price, id, volume, mrp, discount;
    SearchActivity cotext;
    ImageLoader imageLoader;
    PerformDataBaseOprations PDBO;
    /**
     * Shared scratch value for both click handlers; each click reloads it from the store before
     * using it.
     */
    int QTY = 0;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    public SearchAdaptor(SearchActivity cotext, List<String> name, List<String> image, List<String> id, List<String> volume, List<String> mrp, List<String> discount, List<String> price) {
        // Copies, so the adapter holds its own list objects rather than the caller's.
        this.name = new ArrayList(name);
        this.image = new ArrayList(image);
        this.price = new ArrayList(price);
        this.id = new ArrayList(id);
        this.volume = new ArrayList(volume);
        this.mrp = new ArrayList(mrp);
        this.discount = new ArrayList(discount);
        this.cotext = cotext;
        imageLoader = new ImageLoader(this.cotext);
        PDBO = new PerformDataBaseOprations(this.cotext);
        sharedPreferences = this.cotext.getSharedPreferences("mydata", Context.MODE_PRIVATE);
    }

    @Override
    public SearchAdaptorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_search_layout, parent, false);
        return new SearchAdaptorHolder(v);
    }

    @Override
    public void onBindViewHolder(final SearchAdaptorHolder holder, final int position) {
        holder.tv_product_name.setText(name.get(position));
        imageLoader.DisplayImage(image.get(position), holder.imv_product);
        holder.tv_product_unit.setText(volume.get(position));
        holder.tv_product_price.setText("Rs. " + price.get(position));
        // Shows the quantity held in the cart store for this product id, not any value kept by the
        // adapter.
        holder.tvvalue.setText("" + PDBO.singleproqty(id.get(position)));

        // Only the exact string "0" hides the discount; any other value shows it, for example "10%
        // off" with "MRP: Rs.120".
        if (discount.get(position).equalsIgnoreCase("0")) {
            holder.tv_discount.setVisibility(View.GONE);
            holder.tv_product_mrpprice.setVisibility(View.GONE);
        } else {
            holder.tv_discount.setVisibility(View.VISIBLE);
            holder.tv_product_mrpprice.setVisibility(View.VISIBLE);
            holder.tv_discount.setText(discount.get(position) + "% off");
            holder.tv_product_mrpprice.setText("MRP: Rs." + mrp.get(position));
        }

        holder.imvpos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored quantity and adds one, for example 2 becomes 3. A product not
                // yet in the cart is inserted with its row details instead of updated.
                QTY = PDBO.singleproqty(id.get(position));
                QTY = QTY + 1;
                if (PDBO.exsist(id.get(position))) {
                    PDBO.qtyUpdate(id.get(position), QTY);
                } else {
                    PDBO.insert(name.get(position), price.get(position), image.get(position), discount.get(position), id.get(position), volume.get(position), mrp.get(position));
                }
                cotext.update();
                editor = sharedPreferences.edit();
                // Every cart change here, up or down, resets the stored "discount" value to 0.
                editor.putInt("discount", 0);
                editor.commit();
                // Rebinds every row so tvvalue reads the new quantity from the store.
                notifyDataSetChanged();
            }
        });

        holder.imvneg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QTY = PDBO.singleproqty(id.get(position));
                // A quantity of 3 becomes 2. At 1 or below the product is deleted from the cart,
                // so this handler never stores a quantity of 0.
                if (QTY > 1) {
                    QTY = QTY - 1;
                    PDBO.qtyUpdate(id.get(position), QTY);
                } else {
                    PDBO.ciDelete(id.get(position));
                }
                editor = sharedPreferences.edit();
                editor.putInt("discount", 0);
                editor.commit();
                cotext.update();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return name.size();
    }

    public class SearchAdaptorHolder extends RecyclerView.ViewHolder {

        ImageView imv_product, imvpos, imvneg;
        TextView tv_product_name, tv_product_unit, tv_product_price, tvvalue, tv_discount, tv_product_mrpprice;

        public SearchAdaptorHolder(View itemView) {
            super(itemView);
            imv_product = (ImageView) itemView.findViewById(R.id.imv_product);
            imvpos = (ImageView) itemView.findViewById(R.id.imvpos);
            imvneg = (ImageView) itemView.findViewById(R.id.imvneg);
            tv_product_name = (TextView) itemView.findViewById(R.id.tv_product_name);
            tv_product_unit = (TextView) itemView.findViewById(R.id.tv_product_unit);
            tv_product_price = (TextView) itemView.findViewById(R.id.tv_product_price);
            tvvalue = (TextView) itemView.findViewById(R.id.tvvalue);
            tv_discount = (TextView) itemView.findViewById(R.id.tv_discount);
            tv_product_mrpprice = (TextView) itemView.findViewById(R.id.tv_product_mrpprice);
            // The strike-through is set once per holder, so every MRP text shown in it is crossed
            // out.
            tv_product_mrpprice.setPaintFlags(tv_product_mrpprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
