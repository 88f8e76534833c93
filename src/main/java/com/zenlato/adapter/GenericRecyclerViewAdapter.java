/*
 * Base RecyclerView adapter that places header views, then the data items, then footer views, in
 * one position space. getItemViewType and onBindViewHolder split positions with the same two
 * bounds, headers.size() and headers.size()+mList.size(). Item positions are shifted by the header
 * count before getItem. Subclasses supply createView and bindView for items only, while headers
 * and footers are wrapped in a FrameLayout holder and moved into it on each bind. Clicks reach an
 * OnViewHolderClick given at construction or through setClickListener, which must happen before
 * holders are created because each holder copies the listener when it is built.
 */
package com.zenlato.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.zenlato.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GenericRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context mContext;
    /**
     * Starts as an empty list so the listener-only constructor, which never assigns it, still has
     * a list to count.
     */
    private List<T> mList = new ArrayList<>();
    private OnViewHolderClick mListener;
    /**
     * Header and footer views are stored themselves rather than data; addHeader and addFooter
     * check contains, so a view appears at most once in each list.
     */
    private List<View> headers;
    private List<View> footers;

    /**
     * View type codes returned by getItemViewType; only TYPE_ITEM gets a subclass view, and every
     * other code gets a header/footer container.
     */
    public static final int TYPE_HEADER = 111;
    public static final int TYPE_FOOTER = 222;
    public static final int TYPE_ITEM = 333;

    public GenericRecyclerViewAdapter(Context context) {
        headers = new ArrayList<>();
        footers = new ArrayList<>();
        this.mContext = context;
        this.mList = new ArrayList<>();
        this.mListener = null;
    }

    public GenericRecyclerViewAdapter(Context context, OnViewHolderClick listener) {
        headers = new ArrayList<>();
        footers = new ArrayList<>();
        this.mContext = context;
        this.mListener = listener;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up here once a notify
     * method is called.
     */
    public GenericRecyclerViewAdapter(Context context, List<T> list) {
        headers = new ArrayList<>();
        footers = new ArrayList<>();
        this.mContext = context;
        this.mList = list;
        this.mListener = null;
    }

    /**
     * Shared by all animate calls; makes the scale-up slow down towards its end.
     */
    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType==TYPE_ITEM)
            holder=new ViewHolder(createView(mContext, viewGroup, viewType), mListener);
        else {
            FrameLayout frameLayout = new FrameLayout(viewGroup.getContext());
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            holder=new HeaderFooterViewHolder(frameLayout);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if(position<headers.size()){
            View v = headers.get(position);
            prepareHeaderFooter((HeaderFooterViewHolder) vh, v);
        }
        else
        if(position>=headers.size()+mList.size()) {
            View v = footers.get(position - mList.size()-headers.size());
            prepareHeaderFooter((HeaderFooterViewHolder) vh, v);
        }
        else
            bindView(getItem(position - headers.size()), (GenericRecyclerViewAdapter.ViewHolder) vh, position);
    }

    @Override
    public int getItemCount() {
        return headers.size()+mList.size()+footers.size() ;
    }


    @Override
    public int getItemViewType(int position) {
        return position < headers.size() ?
                TYPE_HEADER : position >= headers.size() + mList.size() ?
                TYPE_FOOTER : TYPE_ITEM;
    }

    /**
     * When lockedAnimations is false, pops the holder's root view from scale 0 to 1 over 200 ms.
     * The delay grows with position, e.g. adapter position 4 starts after 600 + 4*30 = 720 ms.
     */
    public void animate(GenericRecyclerViewAdapter.ViewHolder viewHolder, boolean lockedAnimations, int lastAnimatedItem) {
        if (!lockedAnimations) {
            if (lastAnimatedItem == viewHolder.getAdapterPosition()) {

            }

            final long animationDelay = 600 + viewHolder.getAdapterPosition() * 30;
            viewHolder.getView().setScaleY(0.0f);
            viewHolder.getView().setScaleX(0.0f);
            viewHolder.getView().animate()
                    .scaleY(1.0f)
                    .scaleX(1.0f)
                    .setDuration(200)
                    .setInterpolator(INTERPOLATOR)
                    .setStartDelay(animationDelay)
                    .start();
        }
    }


    /**
     * Called only for TYPE_ITEM; the returned view becomes the holder's root, stored under key 0.
     */
    protected abstract View createView(Context context, ViewGroup viewGroup, int viewType);

    /**
     * position is the adapter position including headers, while item has already been looked up
     * with the header count subtracted.
     */
    protected abstract void bindView(T item, ViewHolder viewHolder, int position);


    /**
     * Caches child views by id in mMapView, with the root view under key 0, and forwards root
     * clicks together with the adapter position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Map<Integer, View> mMapView;
        private OnViewHolderClick mListener;

        public ViewHolder(View view, OnViewHolderClick listener) {
            super(view);

            mMapView = new HashMap<>();
            mMapView.put(0, view);
            mListener = listener;
            // The root only gets a click handler when a listener exists at construction time; a
            // listener set later on the adapter does not reach this holder.
            if (mListener != null)
                view.setOnClickListener(this);

        }


        @Override
        public void onClick(View view) {
            if (mListener != null)
                mListener.onClick(view, getAdapterPosition());
        }

        public void initViewList(int[] idList) {
            for (int id : idList) {
                initViewById(id);
            }
        }

        /**
         * Ids not found under the root are not cached, so getView(id) returns null for them and
         * repeats the lookup on the next call.
         */
        public void initViewById(int id) {
            View view = getView() != null ? getView().findViewById(id) : null;
            if (view != null)
                mMapView.put(id, view);
        }

        public View getView() {
            return getView(0);
        }

        /**
         * Unlike getView(id), this searches the view tree on every call without caching; the
         * return type is inferred from the assignment target.
         */
        public <T extends View> T findById(int id) {
            return getView().findViewById(id);
        }

        public View getView(int id) {
            View view;
            if (mMapView.containsKey(id))
                view = mMapView.get(id);
            else {
                initViewById(id);
                view = mMapView.get(id);
            }
            return view;
        }


    }

    public interface OnViewHolderClick {
        void onClick(View view, int position);

    }

    /**
     * New headers go after the existing ones, so the inserted position is the last header index; a
     * view already present is ignored.
     */
    public void addHeader(View header) {
        if(!headers.contains(header)){
            headers.add(header);
            notifyItemInserted(headers.size()-1);
        }
    }

    /**
     * The removed position is read with indexOf before the list changes. The view is also detached
     * from its container so it can be added elsewhere.
     */
    public void removeHeader(View header){
        if(headers.contains(header)){
            notifyItemRemoved(headers.indexOf(header));
            headers.remove(header);
            if(header.getParent()!=null) {
                ((ViewGroup) header.getParent()).removeView(header);
            }

        }
    }



    /**
     * Inserts at the very end of the whole list, e.g. 1 header, 4 items and a new third footer
     * notify position 1+4+3-1 = 7.
     */
    public void addFooter(View footer) {
        if(!footers.contains(footer)){
            footers.add(footer);
            notifyItemInserted(headers.size()+mList.size()+footers.size()-1);
        }
    }

    /**
     * Footer positions are offset by headers and items, e.g. the second footer (index 1) with 1
     * header and 4 items sits at 1+4+1 = 6.
     */
    public void removeFooter(View footer){
        if(footers.contains(footer)){
            notifyItemRemoved(headers.size()+mList.size()+footers.indexOf(footer));
            footers.remove(footer);
            if(footer.getParent()!=null) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }

        }
    }

    /**
     * With add true, ls is appended into the current list object, which may be the list given to
     * the constructor; otherwise the adapter takes ls itself as its list. A current list or ls
     * that Utils.isEmpty reports as empty is first swapped for a new ArrayList, so a replace with
     * nothing clears the items. Every call ends with a full refresh.
     */
    public void addList(List<T> ls,boolean add){
        if(Utils.isEmpty(mList))
             this.mList =new ArrayList<>();
        if(Utils.isEmpty(ls))
            ls=new ArrayList<>();
        if(add){
            mList.addAll(ls);
        }else {
            mList=ls;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null for positions at or past the end instead of throwing; position is an item
     * index, not an adapter position.
     */
    public T getItem(int position){
        return (mList!=null && position<mList.size())?mList.get(position):null;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Replaces the list without notifying; a notify method must be called afterwards for the view
     * to update.
     */
    public void setList(List<T> list) {
        this.mList = list;
    }

    public List<T> getList() {
        return mList;
    }

    private void prepareHeaderFooter(HeaderFooterViewHolder vh, View view) {
        // Clears first because a recycled holder may still contain another header or footer. Only
        // one view may live in the container, and the view may still sit in another holder's.
        vh.base.removeAllViews();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        vh.base.addView(view);
    }

    public void setClickListener(OnViewHolderClick mListener) {
        this.mListener = mListener;
    }

    /**
     * base is the holder's root FrameLayout created in onCreateViewHolder; prepareHeaderFooter
     * swaps its single child.
     */
    public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout base;
        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
            base = (FrameLayout) itemView;
        }

    }



}
