/*
 * Callback for a tap on a list item, given its holder, view and position.
 */
package com.pelvenor.bts;

import android.view.View;

public interface OnProductItemClickListener {
    void onItemClick(ProductAdapter.ViewHolder holder, View view, int position);
}
