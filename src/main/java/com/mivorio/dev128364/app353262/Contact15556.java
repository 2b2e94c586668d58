/*
 * Shows the contact screen and binds each row to a listener that is handed a ready-built URI or
 * text taken from string resources. Every lifecycle callback forwards to ActivityLifecycle. On the
 * way up the forward comes after the super call, and on the way down it comes before it.
 */
package com.mivorio.dev128364.app353262;

import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Contact card: each row opens its value through the matching Contact*ClickListener.
 */
public class Contact15556 extends SherlockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact15556);

        // Spaces are stripped so the same number forms valid tel: and sms: URIs; for example, "555
        // 123" becomes "tel:555123".
        String phone = getString(R.string.Contact15556_phone).replace(" ", "");
        findViewById(R.id.contact_phone).setOnClickListener(new ContactDialClickListener(this, "tel:" + phone));
        // The address is URI-encoded into a geo query at 0,0, which asks a map app to search for
        // the text instead of showing a fixed point.
        findViewById(R.id.contact_address).setOnClickListener(
                new ContactMapClickListener(this, "geo:0,0?q=" + Uri.encode(getString(R.string.Contact15556_address))));
        findViewById(R.id.contact_email).setOnClickListener(
                new ContactSendClickListener(this, getString(R.string.Contact15556_email)));
        findViewById(R.id.contact_website).setOnClickListener(
                new ContactWebClickListener(this, getString(R.string.Contact15556_website)));
        findViewById(R.id.contact_view).setOnClickListener(
                new ContactViewClickListener(this, getString(R.string.Contact15556_view)));
        findViewById(R.id.contact_sms).setOnClickListener(
                new ContactShareClickListener(this, "sms:" + phone));
        findViewById(R.id.contact_share).setOnClickListener(
                new ContactHtmlShareClickListener(this, getString(R.string.Contact15556_share_text),
                        getString(R.string.Contact15556_share_html), getString(R.string.Contact15556_share_subject)));

        // This runs after setContentView, so contentLayout exists when it is looked up.
        ActivityLifecycle.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycle.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLifecycle.onResume(this);
    }

    @Override
    protected void onPause() {
        ActivityLifecycle.beforePause();
        ActivityLifecycle.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityLifecycle.onStop();
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycle.onDestroy(this);
        super.onDestroy();
    }
}
