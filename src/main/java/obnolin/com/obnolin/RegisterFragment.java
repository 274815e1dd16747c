/*
 * Registration form that checks phone, name, email, address and passwords, then hands the values
 * and the chosen city to FetchServerData.register. The checks run one at a time in nested order.
 * Each failing check shows its error and clears the errors of the fields checked before it, so at
 * most one new error appears per tap. The host activity sets the toolbar title through
 * PerformFragmentTask.
 */
package obnolin.com.obnolin;

import JsonData.FetchServerData;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class RegisterFragment extends Fragment {
    /**
     * til1 to til6 wrap phone, name, password, confirm password, email and address, in the order
     * the EditText fields are declared.
     */
    TextInputLayout til1,til2,til3,til4,til5,til6;
    EditText etphoneno,etname,etpassword,etconfirmpassword,etemail,etaddress;
    Spinner scity;
    Button bregisterok;
    List<String> Lcity;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is cast to PerformFragmentTask to set the toolbar title, so any other
        // host throws ClassCastException here.
        View v = inflater.inflate(R.layout.register_layout, container, false);
        ((PerformFragmentTask)getActivity()).toobarname("Register");

        // The first entry, Chandigarh, is the spinner's initial selection.
        Lcity  = new ArrayList<>();
        Lcity.add("Chandigarh");
        Lcity.add("Mohali");

        bregisterok = (Button) v.findViewById(R.id.bregisterok);
        etphoneno = (EditText) v.findViewById(R.id.etphoneno);
        etname = (EditText) v.findViewById(R.id.etname);
        etpassword = (EditText) v.findViewById(R.id.etpassword);
        etconfirmpassword = (EditText) v.findViewById(R.id.etconfirmpassword);
        etemail = (EditText) v.findViewById(R.id.etemail);
        etaddress = (EditText) v.findViewById(R.id.etaddress);
        scity = (Spinner) v.findViewById(R.id.scity);

        til1 = (TextInputLayout) v.findViewById(R.id.til1);
        til2 = (TextInputLayout) v.findViewById(R.id.til2);
        til3 = (TextInputLayout) v.findViewById(R.id.til3);
        til4 = (TextInputLayout) v.findViewById(R.id.til4);
        til5 = (TextInputLayout) v.findViewById(R.id.til5);
        til6 = (TextInputLayout) v.findViewById(R.id.til6);

        bregisterok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the length is checked, after trimming, so any 10 or more characters pass;
                // e.g. " 98765 " trims to 5 characters and fails.
                if (etphoneno.getText().toString().trim().length() < 10) {
                    til1.setError("Enter Valid Mobile number");
                    til1.setErrorEnabled(true);
                } else {
                    if (TextUtils.isEmpty(etname.getText().toString().trim())) {
                        til2.setError("Enter name");
                        til2.setErrorEnabled(true);
                        til1.setErrorEnabled(false);
                    } else {
                        if(TextUtils.isEmpty(etemail.getText().toString().trim())){
                            til5.setError("Enter Email ID");
                            til5.setErrorEnabled(true);
                            til1.setErrorEnabled(false);
                            til2.setErrorEnabled(false);
                        }else {
                            if(TextUtils.isEmpty(etaddress.getText().toString().trim())){
                                til6.setError("Enter Address");
                                til6.setErrorEnabled(true);
                                til1.setErrorEnabled(false);
                                til2.setErrorEnabled(false);
                                til5.setErrorEnabled(false);
                            }else{

                                // Password and confirmation are checked last, although til3 and
                                // til4 come before til5 and til6, so their errors appear only once
                                // the other fields are filled.
                                if (TextUtils.isEmpty(etpassword.getText().toString().trim())) {
                                    til3.setError("Enter password");
                                    til3.setErrorEnabled(true);
                                    til1.setErrorEnabled(false);
                                    til2.setErrorEnabled(false);
                                    til5.setErrorEnabled(false);
                                    til6.setErrorEnabled(false);
                                } else {
                                    // A match needs a non-empty confirmation equal to the password
                                    // once both are trimmed; e.g. "abc " and "abc" match.
                                    if (!TextUtils.isEmpty(etconfirmpassword.getText().toString().trim()) && etconfirmpassword.getText().toString().trim().equals(etpassword.getText().toString().trim())) {
                                        til4.setErrorEnabled(false);
                                        til1.setErrorEnabled(false);
                                        til2.setErrorEnabled(false);
                                        til3.setErrorEnabled(false);
                                        til5.setErrorEnabled(false);
                                        til6.setErrorEnabled(false);
                                        // Sends the untrimmed text, so in that example the
                                        // password "abc " is sent with its trailing space.
                                        new FetchServerData().register(getActivity(),etphoneno.getText().toString(),etname.getText().toString(),etpassword.getText().toString(),etemail.getText().toString(),etaddress.getText().toString(),scity.getSelectedItem().toString());
                                    }else {
                                        // An empty confirmation and a different one both show this
                                        // same message.
                                        til4.setError("Password Not Matched");
                                        til4.setErrorEnabled(true);
                                        til1.setErrorEnabled(false);
                                        til2.setErrorEnabled(false);
                                        til3.setErrorEnabled(false);
                                        til5.setErrorEnabled(false);
                                        til6.setErrorEnabled(false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        // The adapter is set before the view is returned, so the spinner has a selected item by
        // the time the click handler calls getSelectedItem.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, Lcity);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        scity.setAdapter(dataAdapter);
        return v;
    }

}
