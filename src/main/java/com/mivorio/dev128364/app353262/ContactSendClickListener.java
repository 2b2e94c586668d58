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
        // Unlike the other contact listeners, this composes an e-mail, with an empty subject and
        // body.
        ContactIntents.composeEmail(contact, value, "", "");
    }
}
