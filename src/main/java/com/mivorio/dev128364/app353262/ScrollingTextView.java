/*
 * A TextView that always reports itself as focused, and passes focus changes on to TextView only
 * when focus is gained. Losing view or window focus never reaches the base class, so it keeps
 * acting as if focused.
 */
package com.mivorio.dev128364.app353262;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView
{
  public ScrollingTextView(Context context)
  {
    super(context);
  }

  public ScrollingTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public ScrollingTextView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean isFocused()
  {
    return true;
  }

  @Override
  protected void onFocusChanged(boolean focused, int direction,
          Rect previouslyFocusedRect)
  {
    if (focused)
    {
      super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean focused)
  {
    if (focused)
    {
      super.onWindowFocusChanged(focused);
    }
  }
}
