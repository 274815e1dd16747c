/*
 * Shows the order confirmation screen. The "msg" argument chooses between a success layout, which
 * shows the delivery day and time from DataStore, and a plain layout that puts the order number in
 * the heading. The continue button clears the local cart store, returns to HomeActivity and
 * finishes the host activity.
 */
package obnolin.com.obnolin;

import LocalData.DataStore;
import LocalData.PerformDataBaseOprations;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class ThankUFragment extends Fragment {
    TextView textView1,textView2,textView3,tvtext2,tvorderno;
    Button bCountinueShopping;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.thank_u,container,false);

        textView2=(TextView) v.findViewById(R.id.textView2);
        textView3=(TextView) v.findViewById(R.id.textView3);
        tvtext2=(TextView) v.findViewById(R.id.tvtext2);
        textView1=(TextView) v.findViewById(R.id.textView1);
        tvorderno=(TextView) v.findViewById(R.id.tvorderno);

        bCountinueShopping = (Button) v.findViewById(R.id.bCountinueShopping);


        // Only these two messages, compared ignoring case, count as success; a missing "msg" falls
        // back to "21", which matches neither. getArguments() must not be null here.
        if(getArguments().getString("msg","21").equalsIgnoreCase("Transaction Successful!") || getArguments().getString("msg","21").equalsIgnoreCase("Order Successfully Placed"))
        {
            textView2.setText(DataStore.getinstance().day);
            textView3.setText(DataStore.getinstance().time);
        }
        else {
            textView2.setVisibility(View.GONE);
            textView3.setVisibility(View.GONE);
            textView1.setText("Order no. #"+DataStore.getinstance().orderno);
            tvorderno.setVisibility(View.GONE);

        }
        // The order number is set even when this view is hidden in the other branch, where
        // textView1 already shows it.
        tvorderno.setText("Order no. #"+DataStore.getinstance().orderno);
        tvtext2.setText(""+getArguments().getString("msg","21"));

       bCountinueShopping.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

               // The local cart is cleared only when the user leaves this screen; CLEAR_TOP reuses
               // an existing HomeActivity in the task and closes the activities above it.
               new PerformDataBaseOprations(getActivity()).deleteall();

               Intent in=new Intent(getActivity(),HomeActivity.class);
               in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               ThankUFragment.this.startActivity(in);
               getActivity().finish();

           }
       });

        return v;
    }
}
