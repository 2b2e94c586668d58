package com.mivorio.dev128364.app353262;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Builds and starts the intents of the contact screen and the store links.
 */
public final class ContactIntents {

    // This is a Google Play build: store links use market:// with a web fallback.
    private static final boolean amazonStore = false;
    private static final boolean marketResolved = false;

    private ContactIntents() {
    }

    /**
     * Views uri (tel:, geo:, sms:, http:...); a toast tells when no app takes it.
     */
    public static void open(Context context, String uri) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), R.string.no_app_found_to_open_url);
    }

    /**
     * Composes an e-mail to address; empty subject and body are left out.
     */
    public static void composeEmail(Context context, String address, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        // A null subject or body throws NullPointerException from length(), so callers pass empty
        // strings instead.
        if (subject.length() > 0)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (body.length() > 0)
            intent.putExtra(Intent.EXTRA_TEXT, body);
        start(context, intent, R.string.no_app_found_to_open_url);
    }

    /**
     * Views url, adding http:// when it has no scheme. ActivityNotFoundException reaches the
     * caller.
     */
    public static void openWeb(Context context, String url) {
        if (!url.contains("://"))
            url = "http://" + url;
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void sendHtml(Context context, String subject, String html, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/html");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_HTML_TEXT, html);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser makes the user pick the app each time; a null title leaves the system
        // default heading.
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Shares text without a subject; alt goes out when text is empty.
     */
    public static void sendText(Context context, String text, String alt) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // For example, text "" with alt "Hi" sends "Hi".
        intent.putExtra(Intent.EXTRA_TEXT, text.length() > 0 ? text : alt);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static boolean isAmazonStore() {
        return amazonStore;
    }

    /**
     * "details?id=pkg" gives "android?p=pkg", "search?q=t" gives "android?s=t", anything else "".
     */
    public static String amazonAppId(String sublink) {
        // The substring offsets are the prefix lengths: "details?id=" is 11 characters and
        // "search?q=" is 9. So "details?id=com.a" gives "android?p=com.a".
        if (sublink.startsWith("details?id="))
            return "android?p=" + sublink.substring(11);
        if (sublink.startsWith("search?q="))
            return "android?s=" + sublink.substring(9);
        return "";
    }

    /**
     * Views primary, else fallback; a toast tells when neither opens.
     */
    public static void openUri(Context context, String primary, String fallback) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(primary)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(fallback)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    R.string.unable_to_open_market_link);
        }
    }

    /**
     * True when store sublinks are resolved by resolveLink instead of market:// plus a web page.
     */
    public static boolean isMarketAvailable() {
        return marketResolved;
    }

    public static String resolveLink(Context context, String sublink) {
        return "market://" + sublink;
    }

    /**
     * Shared by open, composeEmail and the fallback of openUri, so an unhandled intent becomes a
     * short toast showing errorText instead of an exception.
     */
    private static void start(Context context, Intent intent, int errorText) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show();
        }
    }
}
