/*
 * Login screen shown inside PerformFragmentTask. It checks the mobile number and password fields
 * locally, then passes both to FetchServerData.login with the host activity. Two other buttons
 * swap in the register or forgot-password fragments on the host's back stack.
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
import android.widget.Button;
import android.widget.EditText;

public class LoginFragment extends Fragment {
    EditText etusername, etpassword;
    Button blogin, bregister, bforgetpassword;
    TextInputLayout til, til1;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login_layout, container, false);
        ((PerformFragmentTask) getActivity()).toobarname("Login");
        blogin = (Button) v.findViewById(R.id.blogin);
        bregister = (Button) v.findViewById(R.id.bregister);
        bforgetpassword=(Button)v.findViewById(R.id.bforgetpassword);
        bforgetpassword = (Button) v.findViewById(R.id.bforgetpassword);
        etusername=(EditText)v.findViewById(R.id.etusername);
        etpassword=(EditText)v.findViewById(R.id.etpassword);
        til = (TextInputLayout) v.findViewById(R.id.text_input_layout);
        til1 = (TextInputLayout) v.findViewById(R.id.text_input_layout1);
        blogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only length is checked after trimming: "98765 4321" (10 characters) passes,
                // while "987654321" (9) shows the error.
                if(etusername.getText().toString().trim().length()<10){
                    til.setErrorEnabled(true);
                    til.setError("Enter Valid Mobile Number");
                }
                else if (TextUtils.isEmpty(etpassword.getText().toString().trim())){
                    til.setErrorEnabled(false);
                    til1.setErrorEnabled(true);
                    til1.setError("Enter Password");
                }
                else{
                    til.setErrorEnabled(false);
                    til1.setErrorEnabled(false);
                    // The check trims the fields, but login receives the untrimmed text.
                    new FetchServerData().login(getActivity(),etusername.getText().toString(),etpassword.getText().toString());
                }
            }
        });
        bregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment register = new RegisterFragment();
                // Added to the back stack so that pressing back returns to this login fragment.
                getFragmentManager().beginTransaction().replace(R.id.rl_for_fragemnts, register).addToBackStack("register").commit();
            }
        });
        bforgetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment forgetPassword = new ForgetPassword();
                getFragmentManager().beginTransaction().replace(R.id.rl_for_fragemnts, forgetPassword).addToBackStack("forgetpassword").commit();
            }
        });
        return v;
    }
}
