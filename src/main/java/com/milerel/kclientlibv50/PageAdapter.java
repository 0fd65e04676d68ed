/*
 * Pager adapter that shows a ChildGroup's visible pages: the count and positions come from
 * visibleCount and visiblePages, and each page's view is added to the pager when it is built and
 * removed when it is destroyed. With no owner it reports zero pages.
 */
package com.milerel.kclientlibv50;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

class PageAdapter extends PagerAdapter
{
    ChildGroup owner = null;
  
    public PageAdapter(ChildGroup owner)
    {
    	this.owner = owner;
    }
    
    @Override
    public void destroyItem(ViewGroup collection, int position, Object view)
    {
    	collection.removeView((View) view);
	}
  
    @Override
    public int getCount()
    {
    	return owner == null ? 0 : owner.visibleCount;
    }
  
    @Override
    public boolean isViewFromObject(View view, Object object)
    {
    	return view == object;
	}
  
    @Override
    public CharSequence getPageTitle(int position)
    {
    	TabPage page = pageAt(position);
    	return page.caption;
  }
  
  @Override
  public Object instantiateItem(ViewGroup container, int position)
  {
	  if (owner == null) return null;
      TabPage page = pageAt(position);
      container.addView(page.view);
      return page.view;
  }
  
  
  TabPage pageAt(int position)
  {
      if (position < owner.visibleCount)
          return owner.visiblePages[position];
      else
          return null;
  }
  
  void setOwner(ChildGroup owner)
  {
      this.owner = owner;
  }
  
  @Override
  public int getItemPosition(Object object)
  {
      // -2 is POSITION_NONE, so every notifyDataSetChanged rebuilds all items; this is needed
      // after the set of enabled pages or the owner changes.
      return -2;
  }
}
