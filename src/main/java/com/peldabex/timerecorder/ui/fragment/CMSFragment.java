/*
 * Shows cloud content as a row of column tabs above a swipeable pager with one list per column.
 * onCreateView requests the column list, and its response builds the tab grid and calls
 * initViewPager. initViewPager sets up parallel per-column state indexed by column position: a
 * loaded flag, an adapter, the items and a page index. loadPage fetches a column's items the first
 * time its page is shown. Tab clicks and page swipes both go through chosenNum, so the chosen mark
 * and the tab strip's scroll follow the current page.
 */
package com.peldabex.timerecorder.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseCMS;
import com.peldabex.timerecorder.po.ResponseCMSColumn;
import com.peldabex.timerecorder.ui.activity.CMSDetailActivity;
import com.peldabex.timerecorder.ui.adapter.CMSAdapter;
import com.peldabex.timerecorder.ui.adapter.CMSColunmAdapter;
import com.peldabex.timerecorder.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 云信息
 */
public class CMSFragment extends BaseFragment {

    /**
     * Position of the column currently marked chosen. It starts at 0, so the first column is
     * highlighted when the column list arrives, and each switch clears the mark at this position
     * before setting the new one.
     */
    private int chosenNum = 0;
    private ViewPager mPager;
    private List<ListView> viewList;
    private HorizontalScrollView scrollLayout;
    private GridView cmsTabGridView;
    private CMSColunmAdapter mColumnAdapter;
    private ArrayList<ResponseCMSColumn.CMSColumn> columnList;
    /**
     * isLoaded, CMSAdapterList, CMSListList and indexList are parallel lists with one entry per
     * column position, all filled in the same loop of initViewPager. Any new per-column state must
     * be added there too, or lookups by column index will go out of step.
     */
    private ArrayList<Boolean> isLoaded = new ArrayList<Boolean>();

    private ArrayList<CMSAdapter> CMSAdapterList = new ArrayList<CMSAdapter>();

    private ArrayList<ArrayList<ResponseCMS.CMS>> CMSListList = new ArrayList<ArrayList<ResponseCMS.CMS>>();

    /**
     * Number of items requested per column, sent as pageSize with each content request.
     */
    private static final int SIZE = 100;

    /**
     * Page index sent with each column's content request. It starts at 1 and goes up by one after
     * each successful load of that column.
     */
    private ArrayList<Integer> indexList = new ArrayList<Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_cms, null);
        cmsTabGridView = (GridView) contentView.findViewById(R.id.cmsTabGridView);
        scrollLayout = (HorizontalScrollView) contentView.findViewById(R.id.scrollLayout);
        mPager = (ViewPager) contentView.findViewById(R.id.vPager);
        setTitle(R.string.cms);
        // Only the views are found here. Tabs, pager and listeners are wired in the response
        // handler once the columns are known, because everything else is sized and indexed by the
        // column list.
        getDataFromCloud();
        return contentView;
    }

    /**
     * Builds one divider-less ListView per column and resets the per-column lists so a rebuilt
     * view starts fresh. It then selects column 0 and loads it directly, because the page-change
     * listener is attached only afterwards and would not load it.
     */
    private void initViewPager(int length) {
        viewList = new ArrayList<ListView>();
        // 视图重建时重新开始, 不接在上次的页面状态后面
        isLoaded.clear();
        CMSAdapterList.clear();
        CMSListList.clear();
        indexList.clear();
        for (int i = 0; i < length; i++) {
            ListView listview = new ListView(getActivity());
            listview.setDivider(null);
            viewList.add(listview);
            isLoaded.add(false);
            CMSAdapterList.add(new CMSAdapter(getActivity()));
            CMSListList.add(new ArrayList<ResponseCMS.CMS>());
            indexList.add(1);
        }
        mPager.setAdapter(new MyPagerAdapter(viewList, length));
        mPager.setCurrentItem(0);
        loadPage(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * 页面切换监听器
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Reached on swipes, and also from tab clicks when setCurrentItem changes the page. It
         * scrolls the tab strip so the selected tab's left edge lines up with the fixed 120dp
         * column width used for the grid: position 3 scrolls to 3 × 120dp = 360dp, converted to
         * pixels.
         */
        @Override
        public void onPageSelected(int position) {
            loadPage(position);
            columnList.get(chosenNum).setChosen(false);
            columnList.get(position).setChosen(true);
            chosenNum = position;
            mColumnAdapter.notifyDataSetChanged();
            scrollLayout.smoothScrollTo(position*Util.dip2px(120), 0);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * 页面Adapter
     */
    public class MyPagerAdapter extends PagerAdapter {
        /**
         * The pages are the prebuilt ListViews themselves. That is why isViewFromObject compares
         * by identity and destroyItem only detaches the view, and why no page state is saved or
         * restored.
         */
        public List<ListView> viewList;
        private int length;

        public MyPagerAdapter(List<ListView> mListViews, int length) {
            this.viewList = mListViews;
            this.length = length;
        }

        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView(viewList.get(position));
        }

        @Override
        public void finishUpdate(View view) {
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        /**
         * Attaches the list for this position and returns that same view as the page key, which
         * isViewFromObject then matches by identity.
         */
        @Override
        public Object instantiateItem(View view, int position) {
            if (position < length) {
                ((ViewPager) view).addView(viewList.get(position % length), 0);
            }
            return viewList.get(position % length);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View view) {
        }

    }

    /**
     * Requests the top-level columns with parentColID 0. On success the tab grid is sized as a
     * single row of fixed 120dp columns, so 5 columns give a 600dp by 60dp grid, wider than the
     * screen, which the horizontal scroll container lets the user pan. The error handler does
     * nothing, so a failed request leaves tabs and pages unbuilt.
     */
    private void getDataFromCloud() {
        postParams = new HashMap<String, String>();
        postParams.put("parentColID", "0");
        executeRequest(new GsonRequest<ResponseCMSColumn>("https://api.app.example/cms/GetColList", postParams,
                ResponseCMSColumn.class, new ResponseListener<ResponseCMSColumn>() {
                    @Override
                    public void handlerData(ResponseCMSColumn requestData) {
                        columnList = requestData.getData();
                        columnList.get(chosenNum).setChosen(true);
                        mColumnAdapter = new CMSColunmAdapter(AppData.getContext(), columnList);
                        cmsTabGridView.setAdapter(mColumnAdapter);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnList.size() * Util.dip2px(120),
                                Util.dip2px(60));
                        cmsTabGridView.setLayoutParams(params);
                        cmsTabGridView.setColumnWidth(Util.dip2px(120));
                        cmsTabGridView.setStretchMode(GridView.NO_STRETCH);
                        cmsTabGridView.setNumColumns(columnList.size());
                        // Must run after columnList is set, because loadPage reads the column ID
                        // from it.
                        initViewPager(columnList.size());
                        cmsTabGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            // Moves the chosen mark itself and then switches the pager, which
                            // loads the column through onPageSelected.
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    columnList.get(chosenNum).setChosen(false);
                                    columnList.get(position).setChosen(true);
                                    chosenNum=position;
                                    mColumnAdapter.notifyDataSetChanged();
                                    mPager.setCurrentItem(position);
                            }
                        });
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void handlerError(VolleyError volleyError) {
                    }
                }));
    }

    /**
     * Requests a column's items only while its isLoaded flag is false, so revisiting a loaded page
     * reuses the list already shown. The callback captures i, so the response updates the column
     * it was requested for even if the user has moved to another page.
     */
    private void loadPage(final int i) {
        if (!isLoaded.get(i)) {
            postParams = new HashMap<String, String>();
            postParams.put("colID", columnList.get(i).getColID() + "");
            postParams.put("pageSize", SIZE + "");
            postParams.put("pageIndex", indexList.get(i) + "");
            executeRequest(new GsonRequest<ResponseCMS>("https://api.app.example/cms/GetContList/?", postParams, ResponseCMS.class,
                    new ResponseListener<ResponseCMS>() {
                        @Override
                        public void handlerData(ResponseCMS requestData) {
                            // Advances this column's page index and replaces its items with the
                            // response, then binds the adapter before marking the column loaded.
                            indexList.set(i, indexList.get(i) + 1);
                            CMSListList.set(i, requestData.getData());
                            CMSAdapterList.get(i).refreshData(CMSListList.get(i));
                            viewList.get(i).setAdapter(CMSAdapterList.get(i));
                            isLoaded.set(i, true);
                            // Positions are looked up in the same stored list the adapter was
                            // given through refreshData, so a clicked row opens its own item's web
                            // file as "url" along with its "title".
                            viewList.get(i).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(getActivity(), CMSDetailActivity.class);
                                    intent.putExtra("url", CMSListList.get(i).get(position).getWebFile());
                                    intent.putExtra("title", CMSListList.get(i).get(position).getTitle());
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
                                }
                            });
                        }
                    }, new ResponseErrorListener() {
                        @Override
                        public void handlerError(VolleyError volleyError) {
                        }
                    }));

        }
    }
}
