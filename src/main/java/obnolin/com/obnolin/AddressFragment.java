/*
 * Lets the user pick the delivery address for an order and passes that address and its city to
 * PlaceOrderActivity. The profile saved in the "mydata" preferences is shown as text. Ticking the
 * checkbox reveals a card where a different address can be typed and a city picked from a two-item
 * spinner. The checkout button sends either the typed address with the spinner's city or the saved
 * address and city. It then finishes the host activity.
 */
package obnolin.com.obnolin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AddressFragment extends Fragment{
    Button bcheckout;
    TextView tv_address;
    CheckBox cbdiffrent;
    CardView cv_diffaddress;
    EditText et_d_address;
    SharedPreferences sharedPreferences;
    Spinner scity;
    /**
     * Fixed spinner entries; their order matters because the stored city is mapped to a selection
     * by index 0 or 1 further down.
     */
    List<String>Lcity;
    TextInputLayout til2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.address_layout,container,false);
        // Same preferences file CartActivity uses; the keys read here are name, mobileno, address
        // and city.
        sharedPreferences=getActivity().getSharedPreferences("mydata",Context.MODE_PRIVATE);
        Lcity=new ArrayList<String>();
        Lcity.add("Chandigarh");
        Lcity.add("Mohali");

        scity=(Spinner)v.findViewById(R.id.scity);
        bcheckout=(Button)v.findViewById(R.id.bcheckout);
        cbdiffrent=(CheckBox)v.findViewById(R.id.cbdiffrent);
        tv_address=(TextView)v.findViewById(R.id.tv_address);
        et_d_address=(EditText)v.findViewById(R.id.et_d_address);
        til2=(TextInputLayout)v.findViewById(R.id.til2);
        cv_diffaddress=(CardView)v.findViewById(R.id.cv_diffaddress);
        // Missing keys show as "s" in this summary, while checkout falls back to an empty string
        // for the same keys.
        tv_address.setText(sharedPreferences.getString("name","s")+"\n"
                +sharedPreferences.getString("mobileno","s")+"\n"
                +sharedPreferences.getString("address","s")+"\n"
                +sharedPreferences.getString("city","s"));
        // Only toggles the card's visibility; text typed before unticking stays in the field but
        // is ignored by checkout while the box is unchecked.
        cbdiffrent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    cv_diffaddress.setVisibility(View.VISIBLE);
                }
                else
                {
                    cv_diffaddress.setVisibility(View.GONE);
                }

            }
        });
        bcheckout.setOnClickListener(new View.OnClickListener() {
            Intent in;
            @Override
            public void onClick(View v) {

                // A fresh intent is built on every click; when validation fails it is simply
                // dropped and nothing starts.
                in=new Intent(getActivity(), PlaceOrderActivity.class);
                if (cbdiffrent.isChecked())
                {
                    // Whitespace-only input counts as empty because of trim, but the untrimmed
                    // text is what gets sent.
                    if(TextUtils.isEmpty(et_d_address.getText().toString().trim()))
                    {
                        til2.setErrorEnabled(true);
                        til2.setError("Enter Delivery Address");

                    }
                    else
                    {
                        // Clears any error left from an earlier empty submit.
                        til2.setErrorEnabled(false);
                        in.putExtra("address",et_d_address.getText().toString());
                        // With a different address, the city comes from the spinner rather than
                        // from preferences.
                        in.putExtra("city",scity.getSelectedItem().toString());
                        startActivity(in);
                        // Finishing the host removes it from the back stack, so going back from
                        // PlaceOrderActivity does not return to this screen.
                        getActivity().finish();

                    }

                }
                else {
                    // Saved values are sent; an absent key yields an empty string.
                    in.putExtra("address",sharedPreferences.getString("address",""));
                    in.putExtra("city", sharedPreferences.getString("city",""));
                    startActivity(in);
                    getActivity().finish();
                }


            }
        });
        // The adapter must be attached before setSelection below, since the selection index refers
        // to its items.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, Lcity);

// Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

// attaching data adapter to spinner
        scity.setAdapter(dataAdapter);
        // The comparison ignores case, so "chandigarh" selects index 0; any other value, including
        // a missing or empty city, selects Mohali at index 1.
        if(sharedPreferences.getString("city","").equalsIgnoreCase("Chandigarh"))
        {
            scity.setSelection(0);
        }
        else {
            scity.setSelection(1);
        }

return v;
    }
}
