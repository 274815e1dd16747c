/*
 * Recycler adapter for the lines of one order. Each row shows a product image, name, unit price,
 * quantity and line total, read at the same index from five parallel string lists that the
 * constructor copies.
 */
package obnolin.com.obnolin;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import imageLoader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyOrderDetailAdaptor extends RecyclerView.Adapter<MyOrderDetailAdaptor.MyOrderDetailAdaptorHolder> {
    List<String> product_name;
    List<String> image;
    List<String> quantity;
    List<String> price;
    List<String> total;
    FragmentActivity context;
    ImageLoader imageLoader;

    public MyOrderDetailAdaptor(FragmentActivity context, List<String> product_name, List<String> image, List<String> quantity, List<String> price, List<String> total)
    {
        // Copies are made, so later changes to the caller's lists do not reach the rows; a null
        // list throws NullPointerException in the ArrayList constructor.
        this.product_name=new ArrayList<String>(product_name);
        this.image=new ArrayList<String>(image);
        this.quantity=new ArrayList<String>(quantity);
        this.price=new ArrayList<String>(price);
        this.total=new ArrayList<String>(total);
        this.context=context;
        // One ImageLoader built from the context serves every row.
        imageLoader=new ImageLoader(this.context);
    }
    @Override
    public MyOrderDetailAdaptorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_order_detail, parent, false);
        return new MyOrderDetailAdaptorHolder(v);

    }

    @Override
    public void onBindViewHolder(MyOrderDetailAdaptorHolder holder, int position) {
        imageLoader.DisplayImage(image.get(position),holder.imv_product);
        holder.tvpname.setText(product_name.get(position));
        // Price, quantity and total are shown as given, with only fixed prefixes added.
        holder.tvpprice.setText("Price Rs. "+price.get(position));
        holder.tvpqty.setText("QTY "+quantity.get(position));
        holder.tvptotalprice.setText("Total Price Rs."+total.get(position));
    }

    @Override
    public int getItemCount() {
        // The row count comes from product_name alone; any other list shorter than it throws
        // IndexOutOfBoundsException when that row is bound.
        return product_name.size();
    }

    public class MyOrderDetailAdaptorHolder extends RecyclerView.ViewHolder {
        ImageView imv_product;
        TextView tvpname,tvpqty,tvpprice,tvptotalprice;
        /**
         * Looks up the five views once per holder, so binding only sets their contents.
         */
        public MyOrderDetailAdaptorHolder(View itemView) {
            super(itemView);
            imv_product=(ImageView)itemView.findViewById(R.id.imv_product);
            tvpname=(TextView)itemView.findViewById(R.id.tvpname);
            tvpqty=(TextView)itemView.findViewById(R.id.tvpqty);
            tvpprice=(TextView)itemView.findViewById(R.id.tvpprice);
            tvptotalprice=(TextView)itemView.findViewById(R.id.tvptotalprice);
        }
    }
}
