/*
 * Click listener that opens its stored value through ContactIntents.openWeb. When no activity can
 * handle the request, it shows a short toast on the held Contact15556 instead of letting the
 * exception propagate.
 */
package com.mivorio.dev128364.app353262;

import android.content.ActivityNotFoundException;
import android.view.View;
import android.widget.Toast;

final class ContactWebClickListener implements View.OnClickListener
{
    final Contact15556 contact;
    final String value;

    ContactWebClickListener(Contact15556 contact, final String value) {
        this.contact = contact;
        this.value = value;
    }

    @Override
    public final void onClick(final View view) {
        try {
            ContactIntents.openWeb(contact, value);
        } catch (ActivityNotFoundException exc) {
            // No app installed that can open the URL.
            Toast.makeText(contact, R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
        }
    }
}
