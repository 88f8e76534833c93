/*
 * Event object carrying a list index and that item's new like total.
 */
package com.zenlato.event;

public class UpdateItemLikeList {

    public int index;
    public long likes;

    public UpdateItemLikeList(long likes, int index){
          this.likes = likes;
          this.index = index;
    }
}
