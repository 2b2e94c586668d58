package com.mivorio.dev128364.app353262;

import android.view.View;

final class ContactSendClickListener implements View.OnClickListener
{
    final Contact15556 contact;
    final String value;

    ContactSendClickListener(Contact15556 contact, final String value) {
        this.contact = contact;
        this.value = value;
    }

    @Override
    public final void onClick(final View view) {
        // Unlike the other contact listeners, this passes two extra empty strings to
        // ContactIntents.open.
        ContactIntents.open(contact, value, "", "");
    }
}
