/*
 * AnimatedBanner that displays nothing. It inflates no view, reports layout and stub ids of 0, and
 * returns false from every show, inflate and capability check, so callers treat it as unable to
 * display.
 */
package com.mivorio.dev128364.app353262;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NoOpAdNetwork extends AnimatedBanner {
   @Override
   protected final int getViewStubId() {
      return 0;
   }

   @Override
   protected final boolean onViewInflated(View view) {
      return false;
   }

   @Override
   public final View inflateView(LayoutInflater inflater) {
      return null;
   }

   @Override
   public final boolean showAnimated(Activity activity, ViewGroup group, ScrollDirection direction) {
      return false;
   }

   @Override
   public final boolean inflateInto(Activity activity) {
      return false;
   }

   @Override
   protected final int getLayoutId() {
      return 0;
   }

   @Override
   protected final boolean canShow() {
      return false;
   }
}
