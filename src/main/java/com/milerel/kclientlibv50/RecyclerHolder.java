/*
 * A bare RecyclerView holder that only wraps the given item view.
 */
package com.milerel.kclientlibv50;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class RecyclerHolder extends RecyclerView.ViewHolder
{
    public RecyclerHolder(View view) {
		super(view);
    }
}
