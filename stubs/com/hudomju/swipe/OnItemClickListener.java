// Stand-in for swipe-to-dismiss-undo's OnItemClickListener (com.hudomju:swipe-to-dismiss-undo, not
// served here): told which view of an item was tapped.
package com.hudomju.swipe;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View view, int position);
}
