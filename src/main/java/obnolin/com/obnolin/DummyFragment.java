/*
 * Shows the products of one subcategory. The subcategory's name arrives as the "name" argument,
 * and eight DataStore maps are keyed by it. The list is built only when all eight maps have an
 * entry for that name; otherwise the RecyclerView is left with no adapter and shows nothing.
 */
package obnolin.com.obnolin;

import LocalData.DataStore;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DummyFragment extends Fragment {
    SubCategoryAdaptor adapter;
    String name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dummyfragments, container, false);
        Bundle bundle = this.getArguments();
        // Needs an arguments Bundle; without one, getArguments returns null and this line throws.
        name = bundle.getString("name");
        RecyclerView recyclerView=(RecyclerView)view.findViewById(R.id.dummyfrag_scrollableview);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // All eight lookups must be non-null, because the adapter receives every one of them.
        if (DataStore.getinstance().getHproductname().get(name) != null &&
                DataStore.getinstance().getHproductimage().get(name) != null &&
                DataStore.getinstance().getHunit().get(name) != null &&
                DataStore.getinstance().getHdiscount().get(name) != null &&
                DataStore.getinstance().getHprice().get(name) != null &&
                DataStore.getinstance().getHproductid().get(name) != null &&
                DataStore.getinstance().getHquantity().get(name) != null &&
                DataStore.getinstance().getHmrpprice().get(name)!=null) {
            // The values are passed in this order: name, image, unit, discount, price, id,
            // quantity, MRP price.
            adapter = new SubCategoryAdaptor(getActivity(), DataStore.getinstance().getHproductname().get(name),
                    DataStore.getinstance().getHproductimage().get(name),
                    DataStore.getinstance().getHunit().get(name),
                    DataStore.getinstance().getHdiscount().get(name),
                    DataStore.getinstance().getHprice().get(name),
                    DataStore.getinstance().getHproductid().get(name),
                    DataStore.getinstance().getHquantity().get(name),
                    DataStore.getinstance().getHmrpprice().get(name)
            );
            recyclerView.setAdapter(adapter);
        }
        return view;
    }
}
