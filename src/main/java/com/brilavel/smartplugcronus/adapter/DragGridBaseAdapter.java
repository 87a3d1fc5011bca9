/*
 * Contract for a draggable grid's adapter: move items and hide one.
 */
package com.brilavel.smartplugcronus.adapter;

public interface DragGridBaseAdapter {  
    public void reorderItems(int oldPosition, int newPosition);  
  
    public void setHideItem(int hidePosition);  
  
}
