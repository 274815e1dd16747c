/*
 * Shows one static text under a toolbar with an up arrow. A boolean intent extra decides both the
 * title and which string resource fills the text view.
 */
package obnolin.com.obnolin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * About us and Contact us in one screen: the boolean extra "from" is true for about, false for
 * contact.
 */
public class AboutContactActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_contact);
        // With the extra missing, the default true picks the about text.
        boolean about = getIntent().getBooleanExtra("from", true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(about ? "About Us" : "Contact Us");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tv_about_contact)).setText(about ? R.string.about_text : R.string.contact_text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
