package com.mivorio.dev128364.app353262;

import android.text.Html;
import android.view.View;

final class ContactHtmlShareClickListener implements View.OnClickListener
{
    final Contact15556 contact;
    final String subject;
    final String text;
    final String html;

    ContactHtmlShareClickListener(Contact15556 contact,
                                  final String text,
                                  final String html,
                                  final String subject) {
        this.contact = contact;
        this.text = text;
        this.html = html;
        this.subject = subject;
    }

    @Override
    public final void onClick(final View view) {
        String altString = text;

        // Empty text falls back to the HTML converted to plain text. text, html and subject must
        // be non-null.
        if (altString.equals("")) {
            altString = Html.fromHtml(html).toString();
        }

        // With a subject, sendHtml sends the HTML with the alternate text beside it. Without one,
        // the plain-text form of the HTML goes out with the alternate text.
        if (!subject.equals("")) {
            ContactIntents.sendHtml(contact, subject, html, altString);
        } else {
            ContactIntents.sendText(contact, Html.fromHtml(html).toString(), altString);
        }
    }
}
