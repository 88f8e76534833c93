/*
 * Event object carrying the list index of an item to refresh.
 */
package com.zenlato.event;

public class UpdateItemList {

    public int index;

    public UpdateItemList(int index){
          this.index = index;
    }
}
