/*
 * Fallback network that is never enabled, cannot show in any activity, and has nothing to reset.
 */
package com.mivorio.dev128364.app353262;

import android.app.Activity;

public final class NoOpFallbackNetwork extends FallbackNetworkBase {
   @Override
   protected final boolean canShow(Activity activity) {
      return false;
   }

   @Override
   protected final boolean isEnabled() {
      return false;
   }

   @Override
   protected final void reset() {
   }
}
