/*
 * Holds one int beside the parent view state. writeToParcel writes the super state and then the
 * int, and the private Parcel constructor reads them back in that same order.
 */
package com.mivorio.dev128364.app353262;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
  public static final Parcelable.Creator<SlidingPanel$SavedState> CREATOR = new SavedStateCreator();

  int savedValue;

  SlidingPanel$SavedState(Parcelable superState) {
    super(superState);
  }

  private SlidingPanel$SavedState(Parcel in) {
    super(in);
    this.savedValue = in.readInt();
  }

  /**
   * Ignores its byte argument and reads the parcel through the private constructor.
   */
  SlidingPanel$SavedState(Parcel parcel, byte b) {
    this(parcel);
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    out.writeInt(this.savedValue);
  }
}
