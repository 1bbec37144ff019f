package com.lorretra.applib.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorretra.applib.utils.ToastUtil;

/**
 * Base of every fragment: onCreateView runs initView, initVariables, initListener and initData in
 * this order; mContext is the host activity, set before initView.
 */
public abstract class BaseFragment extends Fragment {
    protected View root;
    protected Context mContext;
    protected String TAG = getClass().getSimpleName();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept from onAttach so the getSafety helpers and showToast still work after the fragment
        // is detached.
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must assign root: the view returned is root, and initView's return value is not
        // used.
        initView(inflater, container);
        initVariables();
        initListener();
        // Runs after the listeners are set; savedInstanceState is null on a first creation.
        initData(savedInstanceState);
        return root;
    }

    /** Inflates the layout into root and binds the views. */
    protected abstract View initView(LayoutInflater inflater, @Nullable ViewGroup container);

    protected abstract void initVariables();

    protected abstract void initListener();

    public void initData(Bundle savedInstanceState) {
    }

    /** getString that still answers once the fragment is detached (late handler or event calls). */
    public String getSafetyString(int resId) {
        if (isAdded()) {
            return getString(resId);
        }
        // "" when the fragment was never attached, rather than an exception.
        return mContext != null ? mContext.getString(resId) : "";
    }

    public float getSafetyDimension(int dimenRes) {
        if (isAdded()) {
            return getResources().getDimension(dimenRes);
        }
        // 0 when there is no context.
        return mContext != null ? mContext.getResources().getDimension(dimenRes) : 0;
    }

    public void showToast(String msg) {
        // With no context the toast is skipped without notice.
        if (mContext != null) {
            ToastUtil.showToast(mContext, msg);
        }
    }
}
