/*
 * Asks for a mobile number and, once it is at least ten characters long, sends it to
 * FetchServerData.forgetpass. The host activity must be a PerformFragmentTask, because its toolbar
 * title is set through that cast.
 */
package obnolin.com.obnolin;

import JsonData.FetchServerData;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class ForgetPassword extends Fragment {
    TextInputLayout text_input_layout;
    Button bfp;
    EditText etphoneno;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((PerformFragmentTask)getActivity()).toobarname("Forget Password");
        View v=inflater.inflate(R.layout.forget_password_layout,container,false);
        text_input_layout=(TextInputLayout)v.findViewById(R.id.text_input_layout);

        etphoneno=(EditText)v.findViewById(R.id.etphoneno);
        v.findViewById(R.id.bfp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the trimmed length is checked, not whether the text is digits: "98765"
                // shows the error, while any text of ten or more characters passes.
                if(etphoneno.getText().toString().trim().length()<10){
                    text_input_layout.setError("Enter valid ten digits mobile number");
                    text_input_layout.setErrorEnabled(true);
                }
                else{
                    // Clears an error shown by an earlier tap before the request is sent.
                    text_input_layout.setErrorEnabled(false);
                    new FetchServerData().forgetpass(getActivity(),etphoneno.getText().toString().trim());
                }
            }
        });
        return v;
    }
}
