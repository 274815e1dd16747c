/*
 * Binds parallel per-product string lists to the rows of a RecyclerView. Each row shows the
 * product's name, image, quantity with unit and price, an optional discount with a struck-through
 * MRP, and the cart count read back from PerformDataBaseOprations. The plus and minus buttons on a
 * row change that product's stored quantity, ask the hosting SubCategoryActivity to update, reset
 * the "discount" preference to 0 and redraw every row. Every list is indexed by the same adapter
 * position, so the lists must line up entry for entry.
 */
package obnolin.com.obnolin;

import LocalData.PerformDataBaseOprations;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import imageLoader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryAdaptor extends RecyclerView.Adapter<SubCategoryAdaptor.SubCategoryAdaptorHolder> {

    FragmentActivity context;
    ImageLoader imageLoader;
    /**
     * Parallel lists: index i in each one describes the same product, and getItemCount reads only
     * the name list, so every other list must be at least as long.
     */
    List<String>lproductimage, lproductname, lproductquantity, lproductunit, lproductdiscount, lproductprice,lproductid,lproductmrp;
    public PerformDataBaseOprations PDBO;
    /**
     * Scratch quantity shared by both click handlers; each click reloads it from the store before
     * changing it, so no count carries over from another row.
     */
    int QTY=0;
    SharedPreferences.Editor editor;
    SharedPreferences sp;
    /**
     * Highest position that has already played the slide-in animation; it starts at -1 so that
     * position 0 animates on its first bind.
     */
    private int lastPosition = -1;

    public SubCategoryAdaptor(FragmentActivity subCategoryActivity, List<String> productname, List<String> productimage, List<String> productunit, List<String> productdiscount, List<String> productprice,List<String> productid, List<String> productquantity, List<String> productmrp){


        this.context = subCategoryActivity;
        // Each list is copied into a new ArrayList, so later changes to the caller's lists do not
        // shift rows under the adapter.
        this.lproductimage =new ArrayList<String>(productimage);
        this.lproductname = new ArrayList<String>(productname);
        this.lproductdiscount = new ArrayList<String>(productdiscount);
        this.lproductprice = new ArrayList<String>(productprice);
        this.lproductquantity = new ArrayList<String>(productquantity);
        this.lproductunit = new ArrayList<String>(productunit);
        this.lproductmrp = new ArrayList<String>(productmrp);
        imageLoader = new ImageLoader(subCategoryActivity);
        QTY =0;
        PDBO= new PerformDataBaseOprations(context);
        lproductid = new ArrayList<String>(productid);
        // The same "mydata" preferences file is where TaskCouponCode saves an applied discount.
        sp=context.getSharedPreferences("mydata",Context.MODE_PRIVATE);
    }



    @Override
    public SubCategoryAdaptorHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_sub_category,parent, false);
        return new SubCategoryAdaptorHolder(v);
    }

    @Override
    public void onBindViewHolder(final SubCategoryAdaptorHolder holder, final int position) {

        holder.tv_product_name.setText(lproductname.get(position));
        imageLoader.DisplayImage(lproductimage.get(position), holder.imv_product);
        holder.tv_product_unit.setText(lproductquantity.get(position)+ " "+ lproductunit.get(position));
        holder.tv_product_price.setText("Rs. " +lproductprice.get(position));
        // The count comes from the store, not from a list, so after a click and
        // notifyDataSetChanged each row shows its current cart quantity.
        holder.tvvalue.setText(""+PDBO.singleproqty(lproductid.get(position)));
        // A discount of exactly "0" hides both the discount and the MRP; any other value, such as
        // "10", shows "10% off" and the MRP. Visibility is set in both branches because recycled
        // holders keep the previous row's state.
        if(lproductdiscount.get(position).equalsIgnoreCase("0")) {
            holder.tv_discount.setVisibility(View.GONE);
            holder.tv_product_mrpprice.setVisibility(View.GONE);
        }
        else
        {
            holder.tv_discount.setVisibility(View.VISIBLE);
            holder.tv_product_mrpprice.setVisibility(View.VISIBLE);
            holder.tv_discount.setText(lproductdiscount.get(position)+"% off");
            holder.tv_product_mrpprice.setText("MRP: Rs." +lproductmrp.get(position));
        }

        holder.imvpos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QTY=0;
                // Starting from the stored count lets repeated taps add up: a stored 2 becomes 3.
                QTY=PDBO.singleproqty(lproductid.get(position));
                String id=lproductid.get(position);

                QTY++;

                // A product that already exists only gets its new quantity; otherwise the whole
                // product is inserted, with quantity and unit joined without a space, so "500" and
                // "g" give "500g".
                if(PDBO.exsist(id))
                {
                    PDBO.qtyUpdate(id,QTY);
                }
                else {
                    PDBO.insert(lproductname.get(position), lproductprice.get(position), lproductimage.get(position), lproductdiscount.get(position), lproductid.get(position), lproductquantity.get(position) + lproductunit.get(position), lproductmrp.get(position));
                }

                ((SubCategoryActivity)context).update();

                // Any change to the cart resets the saved coupon discount to 0, so a discount
                // saved for the earlier cart does not stay in place.
                editor=sp.edit();
                editor.putInt("discount",0);
                editor.commit();


                notifyDataSetChanged();
            }
        });

        holder.imvneg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QTY=0;
                QTY=PDBO.singleproqty(lproductid.get(position));
                // Above 1 the count drops by one; at 1 or below, the product is deleted from the
                // store rather than saved with a count of 0.
                if(QTY>1) {
                    QTY--;
                    PDBO.qtyUpdate(lproductid.get(position), QTY);
                }
                else {
                    PDBO.ciDelete(lproductid.get(position));

                }

                ((SubCategoryActivity)context).update();

                editor=sp.edit();
                editor.putInt("discount",0);
                editor.commit();

                notifyDataSetChanged();
            }
        });

        // Only rows at positions beyond those already animated slide in, so scrolling back up does
        // not replay the animation.
        setAnimation(holder.imv_product, position);
    }

    private void setAnimation(ImageView imv_product, int position) {
        if(position> lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            imv_product.startAnimation(animation);
            lastPosition = position;
        }
    }


    @Override
    public int getItemCount() {
        return lproductname.size();
    }

    public class SubCategoryAdaptorHolder extends RecyclerView. ViewHolder{
        ImageView imv_product,imvpos,imvneg;
        TextView tv_product_name, tv_product_unit,tv_product_price,tv_discount,tvvalue,tv_product_mrpprice;

        public SubCategoryAdaptorHolder(View itemView){
            super(itemView);
            imv_product = (ImageView)itemView.findViewById(R.id.imv_product);
            imvpos = (ImageView)itemView.findViewById(R.id.imvpos);
            imvneg = (ImageView)itemView.findViewById(R.id.imvneg);
            tv_product_name = (TextView)itemView.findViewById(R.id.tv_product_name);
            tv_product_unit = (TextView)itemView.findViewById(R.id.tv_product_unit);
            tv_product_price = (TextView)itemView.findViewById(R.id.tv_product_price);
            tv_discount = (TextView)itemView.findViewById(R.id.tv_discount);
            tvvalue = (TextView)itemView.findViewById(R.id.tvvalue);
            tv_product_mrpprice = (TextView)itemView.findViewById(R.id.tv_product_mrpprice);
            // ORs the strike-through flag into the existing paint flags once per holder, so the
            // MRP always appears crossed out.
            tv_product_mrpprice.setPaintFlags(tv_product_mrpprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);



        }

    }
}
