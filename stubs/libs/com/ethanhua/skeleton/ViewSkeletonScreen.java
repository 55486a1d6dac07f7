// Stand-in for the skeleton library (com.ethanhua.skeleton), which no registry serves: show()
// takes the view out of its parent and puts the inflated loading layout at the same index with the
// view's layout params; hide() puts the view back. A view without a parent is left as it is.
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewSkeletonScreen implements SkeletonScreen {

    private final View view;
    private final int loadingLayout;
    private ViewGroup parent;
    private View loadingView;

    private ViewSkeletonScreen(Builder builder) {
        this.view = builder.view;
        this.loadingLayout = builder.loadingLayout;
    }

    public void show() {
        ViewParent viewParent = view.getParent();
        if (loadingView != null || !(viewParent instanceof ViewGroup)) {
            return;
        }
        parent = (ViewGroup) viewParent;
        int index = parent.indexOfChild(view);
        loadingView = LayoutInflater.from(view.getContext()).inflate(loadingLayout, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        parent.removeViewAt(index);
        if (params != null) {
            parent.addView(loadingView, index, params);
        } else {
            parent.addView(loadingView, index);
        }
    }

    @Override
    public void hide() {
        if (loadingView == null) {
            return;
        }
        int index = parent.indexOfChild(loadingView);
        if (index >= 0) {
            parent.removeViewAt(index);
            if (view.getLayoutParams() != null) {
                parent.addView(view, index, view.getLayoutParams());
            } else {
                parent.addView(view, index);
            }
        }
        loadingView = null;
        parent = null;
    }

    public static class Builder {

        private final View view;
        private int loadingLayout;

        public Builder(View view) {
            this.view = view;
        }

        public Builder load(int loadingLayout) {
            this.loadingLayout = loadingLayout;
            return this;
        }

        public ViewSkeletonScreen show() {
            ViewSkeletonScreen screen = new ViewSkeletonScreen(this);
            screen.show();
            return screen;
        }
    }
}
