/*
 * Contract for adapters whose items the user reorders by dragging and hides.
 */
package com.brilavel.smartknorns.adapter;

public abstract interface DragGridBaseAdapter
{
    /**
     *  用户拖拽导致的顺序
     */
    abstract void reorderItems(int oldPosition, int newPosition);

    abstract void setHideItem(int hidePosition);
}
