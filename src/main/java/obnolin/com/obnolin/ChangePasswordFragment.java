/*
 * Collects the old password, the new password and a confirmation, checks them in order, and sends
 * all three, trimmed, to FetchServerData.changePassword. Each check that fails puts an error on
 * its own input layout and stops there, so the user sees one problem at a time.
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
import android.widget.EditText;

public class ChangePasswordFragment extends Fragment {
    TextInputLayout l1, l2, l3;
    EditText etoldpassword, etnewpassword, etcpassword;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.change_password_layout, container, false);
        l1 = (TextInputLayout) v.findViewById(R.id.text_input_layout1);
        l2 = (TextInputLayout) v.findViewById(R.id.text_input_layout2);
        l3 = (TextInputLayout) v.findViewById(R.id.text_input_layout3);
        etoldpassword = (EditText) v.findViewById(R.id.etoldpassword);
        etnewpassword = (EditText) v.findViewById(R.id.etnewpassword);
        etcpassword = (EditText) v.findViewById(R.id.etcpassword);
        v.findViewById(R.id.bok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All checks use trimmed text, so a field holding only spaces counts as empty.
                if (TextUtils.isEmpty(etoldpassword.getText().toString().trim())) {
                    l1.setErrorEnabled(true);
                    l1.setError("Enter Old Password");
                } else if (TextUtils.isEmpty(etnewpassword.getText().toString().trim())) {
                    // Clears the old-password error left over from an earlier tap.
                    l1.setErrorEnabled(false);
                    l2.setErrorEnabled(true);
                    l2.setError("Enter New Password");
                } else if (!TextUtils.isEmpty(etcpassword.getText().toString().trim()) && etcpassword.getText().toString().trim().equals(etnewpassword.getText().toString().trim())) {
                    new FetchServerData().changePassword(getActivity(), etoldpassword.getText().toString().trim(), etnewpassword.getText().toString().trim(), etcpassword.getText().toString().trim());

                } else {
                    // An empty confirmation and a mismatch both end up here with the same message,
                    // and the errors on the first two fields are cleared.
                    l3.setErrorEnabled(true);
                    l3.setError("Password not Matched");
                    l1.setErrorEnabled(false);
                    l2.setErrorEnabled(false);
                }
            }
        });
        return v;
    }
}
