/*
 * Opens the store page named by a string resource, choosing by what ContactIntents reports: an
 * app-id link, a resolved market link, or a market URI paired with a web link.
 */
package com.mivorio.dev128364.app353262;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class Market24668 {

	public void runIntent(Context context) {
		Resources res = context.getApplicationContext().getResources();
		String link = res.getString(R.string.Market24668_sublink);
		if (ContactIntents.isAmazonStore()) {
			String appId = ContactIntents.amazonAppId(link);
			if (appId.length() > 0) {
				ContactIntents.openUri(context, 
					"amzn://apps/" + appId, 
					"http://www.amazon.com/gp/mas/dl/" + appId);
			} else {
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		} else {
			if (ContactIntents.isMarketAvailable()) {
				link = ContactIntents.resolveLink(context, link);
				// A null or empty resolved link opens nothing and shows no message.
				if (link != null && !link.equals(""))
					ContactIntents.openUri(context, link, link);
			} else {
				String webLink = "";
				// Links starting with details? or developer? go under store/apps/, others straight
				// under store/, so details?id=x becomes .../store/apps/details?id=x.
				if (!link.startsWith("details?") && !link.startsWith("developer?"))
					webLink = "http://play.google.com/store/" + link;
				else
					webLink = "http://play.google.com/store/apps/" + link;
				
				ContactIntents.openUri(context, "market://" + link, webLink);
			}
		}
	}
	
}
