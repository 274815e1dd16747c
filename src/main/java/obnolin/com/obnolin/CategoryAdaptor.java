/*
 * Lists categories, each with an image and a name, from three index-aligned lists. Tapping a
 * category's card calls FetchServerData.subcategory with that category's id and name, which hands
 * the next step to the server layer.
 */
package obnolin.com.obnolin;

import JsonData.FetchServerData;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import imageLoader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdaptor extends RecyclerView.Adapter<CategoryAdaptor.CategoryAdaptorHolder> {
    List<String> lid,lname,limage;
    HomeActivity homeActivity;
    ImageLoader imageLoader;
    public CategoryAdaptor(HomeActivity homeActivity, List<String> lid, List<String> lname, List<String> limage) {
        this.homeActivity=homeActivity;
        // The caller's lists are copied, so later changes to them do not affect this adapter.
        this.lid=new ArrayList<>(lid);
        this.lname=new ArrayList<>(lname);
        this.limage=new ArrayList<>(limage);
        imageLoader=new ImageLoader(homeActivity);
    }

    @Override
    public CategoryAdaptorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.rl_layout_category,parent,false);
        return new CategoryAdaptorHolder(v);
    }

    @Override
    public void onBindViewHolder(CategoryAdaptorHolder holder, final int position) {
        // Logs each image URL as it is bound.
        Log.d("imageUrl",limage.get(position));
        // Glide loads the image into the row's ImageView.
        Glide.with(homeActivity).load(limage.get(position).toString()).into(holder.imvcategory);
        holder.tv_category_name.setText(lname.get(position));
        holder.cv_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id and name come from the position captured when this row was bound.
                new FetchServerData().subcategory(homeActivity,lid.get(position),lname.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows lid, so lname and limage need at least as many entries.
        return lid.size();
    }

    public class CategoryAdaptorHolder extends RecyclerView.ViewHolder{
        ImageView imvcategory;
        TextView tv_category_name;
        CardView cv_category;
        public CategoryAdaptorHolder(View itemView) {
            super(itemView);
            imvcategory=(ImageView)itemView.findViewById(R.id.imvcategory);
            tv_category_name=(TextView)itemView.findViewById(R.id.tv_category_name);
            cv_category=(CardView) itemView.findViewById(R.id.cv_category);

        }
    }
}
