/*
 * Shows the related-app list of one commodity on the detail screen. The constructor keeps the
 * commodity's mRelateList, and onAttach takes the host activity as the list's ICallBack.
 * onCreateView hands that callback and a key listener to the RelatedAppLayout, and
 * onActivityCreated builds the cells once both the list and the view exist. The key listener sends
 * a left key to a control of the detail fragment, chosen by the focused cell's row. onDestroyView
 * empties the pages, and onDestroy then frees the cell icons.
 */
package com.selnolix.market.v5.commodity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnolix.market.main.R;
import com.selnolix.market.v5.app.OnKeyDirectionListener;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.wait.WaitView;

import java.util.List;

/**
 * 相关应用Fragment
 */
public class RelatedCommodityFragment extends Fragment {
    @SuppressWarnings("unused")
    private final String TAG = RelatedCommodityFragment.class.getSimpleName();
    private CommodityDirectionListener mDirectionListener;
    private RelatedAppLayout mRelatedAppLayout;
    private WaitView mWaitView;
    private final int mRow = 4;
    private RelatedAppLayout.ICallBack mICallBack;
    private List<CommodityRes> mCommodityList;

    /**
     * 构造函数
     */
    public RelatedCommodityFragment() {

    }

    /**
     * A non-default constructor is not kept when the fragment is recreated, so the detail screen
     * does not let the system recreate it but builds it anew.
     */
    public RelatedCommodityFragment(CommodityRes res) {
        // With a null commodity the list stays null and no cells are built.
        if (res != null) {
            mCommodityList = res.mRelateList;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity has to implement RelatedAppLayout.ICallBack; otherwise this cast
        // throws ClassCastException.
        mICallBack = (RelatedAppLayout.ICallBack) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDirectionListener = new CommodityDirectionListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.related_app, container, false);
        mRelatedAppLayout = (RelatedAppLayout) view.findViewById(R.id.related_app_list);
        mRelatedAppLayout.setCallBack(mICallBack);
        mRelatedAppLayout.setDirectionListener(mDirectionListener);
        mWaitView = (WaitView) view.findViewById(R.id.waitList);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null or empty list leaves the layout with no cells.
        if (mCommodityList != null && mCommodityList.size() > 0) {
            initCells();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initCells() {
        // initCell has to run first: it sets the cell count and creates the cells that refreshCell
        // fills from the same list.
        mRelatedAppLayout.initCell(mCommodityList.size());
        mRelatedAppLayout.refreshCell(mCommodityList);
    }

    private void refreshCellIcon(String id) {
        mRelatedAppLayout.refreshCellIcon(id);
    }

    /**
     * 回收
     */
    public void recycle() {
        mRelatedAppLayout.recycle();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fragment lifecycle runs onDestroyView before this; clearCells keeps the cell list,
        // so recycle still reaches each cell's icon.
        recycle();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRelatedAppLayout.clearCells();
    }

    /* 商品方向监听 */
    private class CommodityDirectionListener extends OnKeyDirectionListener {
        @Override
        public void OnKeyUp() {
        }

        @Override
        public void OnKeyDown() {
        }

        @Override
        public void OnKeyLeft() {
            // The focused cell's row inside its page picks the target. Row 0 goes to the install
            // button, row 3 to the code image and other rows to the gallery; e.g. focus 6 with 4
            // rows is row 2, so the gallery. The host must be a CommodityDetailActivity, or the
            // cast fails.
            int n = mRelatedAppLayout.mFocusPosition;
            int r = mRelatedAppLayout.mRowTotal;
            if (n % r == 0) {
                ((CommodityDetailActivity) getActivity()).getCommodityDetailFragment().mCommodityView.mInstallBtn.requestFocus();
            } else if (n % r == 3) {
                ((CommodityDetailActivity) getActivity()).getCommodityDetailFragment().mCommodityView.mCodeImg.requestFocus();
            } else {
                ((CommodityDetailActivity) getActivity()).getCommodityDetailFragment().mCommodityView.mGalleryLayout.requestFocus();
            }
        }

        @Override
        public void OnKeyRight() {
        }
    }

    public RelatedAppLayout getRelatedAppLayout() {
        return mRelatedAppLayout;
    }

}
