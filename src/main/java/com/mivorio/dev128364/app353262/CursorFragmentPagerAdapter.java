/*
 * Pager adapter that builds one fragment per cursor row and ties each page to the row's _id. The
 * constructor walks the cursor once to map each id to its row position. instantiateItem records
 * which id each fragment came from, and getItemPosition looks that id up in the map to report its
 * position or POSITION_NONE. destroyItem drops the fragment's entry. Subclasses supply
 * createFragment, which is called with the cursor already moved to the requested row.
 */
package com.mivorio.dev128364.app353262;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class CursorFragmentPagerAdapter extends FragmentPagerAdapter{
    protected Context context;
    protected Cursor cursor;
    protected boolean cursorValid;
    protected int idColumn;

    protected HashMap<Object, Integer> itemPositions = new HashMap<Object, Integer>();
    /**
     * Stays null when no cursor was given, and getItemPosition checks for that. It is filled only
     * in the constructor, so positions reflect the cursor as it was then.
     */
    protected SparseIntArray positionIds;

    public CursorFragmentPagerAdapter(Context context, FragmentManager fragmentManager,
               Cursor cursor) {
        super(fragmentManager);
        boolean cursorPresent = cursor != null;
        this.cursor = cursor;
        this.cursorValid = cursorPresent;
        this.context = context;
        // Throws IllegalArgumentException if the cursor has no _id column.
        this.idColumn = cursorPresent ? cursor.getColumnIndexOrThrow("_id") : -1;
        if (cursorPresent) {
            positionIds = new SparseIntArray();
            // Stops when moveToPosition returns false past the last row. Rows with ids 7, 9 and 4
            // give {7:0, 9:1, 4:2}. A repeated id keeps its last position.
            for (int position = 0; cursor.moveToPosition(position); position++) {
                positionIds.put(cursor.getInt(idColumn), position);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        itemPositions.remove(object);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return cursorValid ? cursor.getCount() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if (cursorValid) {
            cursor.moveToPosition(position);
            fragment = createFragment(cursor);
        }
        return fragment;
    }

    public long getItemId(int position) {
        long result = 0;
        if (cursorValid && cursor.moveToPosition(position)) {
            result = cursor.getInt(idColumn);
        } else {
            // Falls back to the position when the cursor is invalid or the move fails.
            // FragmentPagerAdapter tags its fragments by this id, so a row keeps its fragment when
            // it moves.
            result = position;
        }
        return result;
    }

    @Override
    public int getItemPosition(Object object) {
        int result = POSITION_NONE;
        Integer id = itemPositions.get(object);
        if (id != null && positionIds != null) {
            // A fragment whose id is not in the map returns POSITION_NONE, which tells the pager
            // to remove it.
            result = positionIds.get(id, POSITION_NONE);
        }
        return result;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object obj = null;

        if (cursorValid) {
            if (cursor.moveToPosition(position)) {
                // The id is read before super.instantiateItem, because that call may move the
                // cursor again through getItemId and getItem.
                int id = cursor.getInt(idColumn);
                obj = super.instantiateItem(container, position);
                itemPositions.put(obj, id);
            } else {
                // A position outside the cursor's rows throws instead of returning null.
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
        } else {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }

        return obj;
    }

    public abstract Fragment createFragment(Cursor cursor);
}
