/*
 * Profile form, filled in from the mydata preferences, with a two-entry city spinner; on save it
 * checks the fields and passes them to FetchServerData.profileEdit. Name, email and address are
 * checked in that order, and only the first empty one gets an error. The request is sent only when
 * all three hold text.
 */
package obnolin.com.obnolin;

import JsonData.FetchServerData;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class ProfileEditFragment extends Fragment {
    Spinner scity;
    EditText etname,etemail,etaddress;
    /**
     * The order of the city list fixes the index used when the saved city is restored.
     */
    List<String> Lcity;
    SharedPreferences sharedPreferences;
    TextInputLayout til2, til5, til6;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile_edit_layout, container, false);
        sharedPreferences = getActivity().getSharedPreferences("mydata",Context.MODE_PRIVATE);
        Lcity = new ArrayList<>();
        Lcity.add("Chandigarh");
        Lcity.add("Mohali");
        scity = (Spinner) v.findViewById(R.id.scity);
        etname = (EditText) v.findViewById(R.id.etname);
        etemail = (EditText) v.findViewById(R.id.etemail);
        etaddress = (EditText) v.findViewById(R.id.etaddress);
        til2 = (TextInputLayout) v.findViewById(R.id.til2);
        til5 = (TextInputLayout) v.findViewById(R.id.til5);
        til6 = (TextInputLayout) v.findViewById(R.id.til6);

        // Missing keys leave the fields empty.
        etname.setText(sharedPreferences.getString("name",""));
        etemail.setText(sharedPreferences.getString("email",""));
        etaddress.setText(sharedPreferences.getString("address",""));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, Lcity);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        scity.setAdapter(dataAdapter);

        // Only a stored city equal to Chandigarh, ignoring case, selects index 0; any other value,
        // including an empty one, selects Mohali at index 1.
        if (sharedPreferences.getString("city","").equalsIgnoreCase("Chandigarh")){
            scity.setSelection(0);
        }else{
            scity.setSelection(1);
        }
        v.findViewById(R.id.bsave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These checks use the raw text, so a field holding only spaces counts as filled
                // here, whereas RegisterFragment trims before checking.
                if (TextUtils.isEmpty(etname.getText().toString())) {
                    til2.setError("Enter Name");
                    til2.setErrorEnabled(true);
                } else {

                    if (TextUtils.isEmpty(etemail.getText().toString())) {
                        til5.setError("Enter Email");
                        til5.setErrorEnabled(true);
                        // Clears the errors of fields already passed so that only the current
                        // problem shows.
                        til2.setErrorEnabled(false);
                    } else {

                        if (TextUtils.isEmpty(etaddress.getText().toString())) {
                            til6.setError("Enter Address");
                            til6.setErrorEnabled(true);
                            til2.setErrorEnabled(false);
                            til5.setErrorEnabled(false);
                        } else {

                            // Sends the untrimmed text and the selected city string; the spinner
                            // always has a selected item because its list is never empty.
                            new FetchServerData().profileEdit(getActivity(),etname.getText().toString(),etemail.getText().toString(),etaddress.getText().toString(),scity.getSelectedItem().toString());
                        }
                    }

                }
            }
        });
        return v;
    }

}
