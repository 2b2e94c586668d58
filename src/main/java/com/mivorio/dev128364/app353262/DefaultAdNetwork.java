package com.mivorio.dev128364.app353262;

import android.view.View;

/**
 * Ad-service stand-in: this build holds no ad SDK, so this network never shows a banner.
 */
public final class DefaultAdNetwork extends AnimatedBanner {
   @Override
   protected final boolean canShow() {
      return false;
   }

   @Override
   protected final boolean onViewInflated(View view) {
      return false;
   }

   @Override
   protected final int getLayoutId() {
      return 0;
   }

   @Override
   protected final int getViewStubId() {
      return 0;
   }
}
