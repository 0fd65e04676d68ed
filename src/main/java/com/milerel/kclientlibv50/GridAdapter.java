/*
 * Shows the records of a RecordGridControl as RecyclerView cells, each a FormLayout. Cells are
 * created at the grid's default size for the owner's current layoutIndex, then resized for each
 * position on bind when columnWidths or rowHeights hold a usable entry. Binding and recycling both
 * detach the record a cell currently holds before anything else is done with it. Selection is
 * shown either by moving one shared highlightLayout into the selected cell (displayMode 2) or by
 * painting its background with highlightColor (displayMode 3). When enabled on the grid, clicks
 * run event X1 and long clicks run event X18 on the owner form.
 */
package com.milerel.kclientlibv50;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import androidx.recyclerview.widget.RecyclerView;

//------------------------------------------------------------------------------
// GRID ADAPTER
//------------------------------------------------------------------------------

public class GridAdapter extends RecyclerView.Adapter 
{
    // Variables
    private final RecordGridControl gridModel;
    
    //----------------------------------------------------------------
    public GridAdapter(RecordGridControl gridModel) 
    {
        this.gridModel = gridModel;
    }

    //----------------------------------------------------------------
    @Override
    public int getItemCount() 
    {
        // The count is loadedCount, not the records array length, and bind reads records[position]
        // for every position below it, so records must be filled at least that far.
        return gridModel.loadedCount.get();
    }

    //----------------------------------------------------------------
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) 
    {
        // Gets the form layout part
        FormLayout formLayout = (FormLayout)((RecyclerHolder)holder).itemView;
        
        // An override is used only when the array reaches this position and its entry is
        // non-negative. For example, with columnWidths {120, -1}, position 0 gets 120 converted
        // and position 1 falls back to the grid width.
        if(gridModel.columnWidths != null && gridModel.columnWidths.length > position && gridModel.columnWidths[position] >= 0)
        {
        	formLayout.fixedWidth = gridModel.owner.convertCoordinates(gridModel.columnWidths[position], 1);
        }
        else
        {
        	formLayout.fixedWidth = gridModel.owner.convertCoordinates(gridModel.gridDimensions[gridModel.owner.layoutIndex].width, 1);
        }

        if(gridModel.rowHeights != null && gridModel.rowHeights.length > position && gridModel.rowHeights[position] >= 0)
        {
        	formLayout.fixedHeight = gridModel.owner.convertCoordinates(gridModel.rowHeights[position], 2);
        }
        else
        {
            formLayout.fixedHeight = gridModel.owner.convertCoordinates(gridModel.gridDimensions[gridModel.owner.layoutIndex].height, 2);
        }

        // Renders the record
        if(formLayout.owner != null)
        {
            // A recycled cell may still hold the record from its last bind, so that record is
            // detached first.
            formLayout.owner.detach();
            formLayout.owner = null;
        }

        // The grid becomes the selection handler, and the normal background is restored in case
        // mode 3 painted it with highlightColor on an earlier bind.
        formLayout.setBackgroundColor((formLayout.selectionHandler = gridModel).backgroundColor);
        gridModel.records[position].attachTo(formLayout);

        // Sets the selection
        if(position == gridModel.selectedIndex)
        {
            if(gridModel.displayMode == 2)
            {
            	// Only one highlightLayout exists for the whole grid, and a view can have a single
            	// parent. So it is taken off its previous cell, sized to this cell and added last,
            	// which puts it on top.
            	if(formLayout.indexOfChild(gridModel.highlightLayout) < 0)
                {
                    // Removes highlight from parent
                    FormLayout parent = (FormLayout)gridModel.highlightLayout.getParent();
                    if(parent != null) parent.removeView(gridModel.highlightLayout);

                    // Sets the size of the highlight
                    gridModel.highlightLayout.fixedWidth = formLayout.fixedWidth;
                    gridModel.highlightLayout.fixedHeight = formLayout.fixedHeight;

                    // Adds highlight on top of the current layout
                    formLayout.addView(gridModel.highlightLayout, formLayout.getChildCount(), new AbsoluteLayout.LayoutParams(formLayout.fixedWidth, formLayout.fixedHeight, 0, 0));
                }
                else
                {
                    // Sets the size of the highlight
                    gridModel.highlightLayout.fixedWidth = formLayout.fixedWidth;
                    // The highlight is already here, but this position's size may differ from the
                    // last bind, so both the fixed size and the layout params are updated.
                    gridModel.highlightLayout.fixedHeight = formLayout.fixedHeight;

                    // Changes layout parameters to match fixed size
                    gridModel.highlightLayout.getLayoutParams().width = formLayout.fixedWidth;
                    gridModel.highlightLayout.getLayoutParams().height = formLayout.fixedHeight;
                }
            }
            else if(gridModel.displayMode == 3)
            {
                // Sets the background color of the layout to selection color
                formLayout.setBackgroundColor(gridModel.highlightColor);
            }
        }
        else if(gridModel.displayMode == 2 && formLayout.indexOfChild(gridModel.highlightLayout) >= 0)
		{
			// Removes the highlight
			formLayout.removeView(gridModel.highlightLayout);
        }
    }

    //----------------------------------------------------------------
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
    {
        // Creates a new layout at the correct size
        final FormLayout layout = new FormLayout(gridModel.owner, null, parent.getContext());
        // Every new cell starts at the default grid size; onBindViewHolder may override it per
        // position.
        layout.fixedWidth = gridModel.owner.convertCoordinates(gridModel.gridDimensions[gridModel.owner.layoutIndex].width, 1);
        layout.fixedHeight = gridModel.owner.convertCoordinates(gridModel.gridDimensions[gridModel.owner.layoutIndex].height, 2);
        
        if(gridModel.touchEventsEnabled)
        {
            layout.setOnClickListener
            ( 
                new View.OnClickListener() 
                {
                    @Override
                    public void onClick(View view) 
                    {
                        ActionDialog masterAction = new ActionDialog(new Handler(), gridModel.owner);
                        // The grid's ordinal tells the form which control raised X1.
                        masterAction.runEvent(gridModel.owner.formId, gridModel.ordinal, "X1");
                    }
                }
            );
        }
        
        if(gridModel.scrollEventsEnabled)
        {
            layout.setOnLongClickListener
            ( 
                new View.OnLongClickListener() 
                {
                    @Override
                    public boolean onLongClick(View view) 
                    {
                        // The position is looked up at click time because a recycled cell shows
                        // different records over its life.
                        gridModel.selectRecord(gridModel.gridView.getChildAdapterPosition(layout), false);
                        
                        ActionDialog masterAction = new ActionDialog(new Handler(), gridModel.owner);
                        masterAction.runEvent(gridModel.owner.formId, gridModel.ordinal, "X18");
                        
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                }
            );
        }
        
        // Returns the layout
        return new RecyclerHolder(layout);
    }

    //------------------------------------------------------------------------------
    // DETACHES THE RECORD FROM THE LAYOUT
    //------------------------------------------------------------------------------

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) 
    {
        FormLayout layout = (FormLayout)((RecyclerHolder)holder).itemView;
        
        if(layout.owner != null)
        {
        	layout.owner.detach();
        	layout.owner = null;
        	// Unlike binding, which reassigns it, recycling clears selectionHandler as well.
        	layout.selectionHandler = null;
        }
    }
}
