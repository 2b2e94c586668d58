/*
 * View click listener that forwards its stored value and Contact15556 to ContactIntents.open on
 * each click, ignoring the view.
 */
package com.mivorio.dev128364.app353262;

import android.view.View;

final class ContactViewClickListener implements View.OnClickListener
{
    final Contact15556 contact;
    final String value;

    ContactViewClickListener(Contact15556 contact, final String value) {
        this.contact = contact;
        this.value = value;
    }

    @Override
    public final void onClick(final View view) {
        ContactIntents.open(contact, value);
    }
}
