// Stand-in for the skeleton library (com.ethanhua.skeleton), which no registry serves: show()
// gives the RecyclerView an adapter that shows the loading item layout `count` times (10 unless
// count() is called); hide() gives it back the real adapter (the one passed to adapter(), else the
// one it had when bound).
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewSkeletonScreen implements SkeletonScreen {

    private final RecyclerView recyclerView;
    private final RecyclerView.Adapter<?> actualAdapter;
    private final LoadingAdapter loadingAdapter;
    private boolean shown;

    private RecyclerViewSkeletonScreen(Builder builder) {
        this.recyclerView = builder.recyclerView;
        this.actualAdapter = builder.adapter;
        this.loadingAdapter = new LoadingAdapter(builder.loadingLayout, builder.count);
    }

    public void show() {
        recyclerView.setAdapter(loadingAdapter);
        shown = true;
    }

    @Override
    public void hide() {
        if (!shown) {
            return;
        }
        recyclerView.setAdapter(actualAdapter);
        shown = false;
    }

    public static class Builder {

        private final RecyclerView recyclerView;
        private RecyclerView.Adapter<?> adapter;
        private int loadingLayout;
        private int count = 10;

        public Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            this.adapter = recyclerView.getAdapter();
        }

        public Builder adapter(RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder load(int loadingLayout) {
            this.loadingLayout = loadingLayout;
            return this;
        }

        public Builder count(int count) {
            this.count = count;
            return this;
        }

        public RecyclerViewSkeletonScreen show() {
            RecyclerViewSkeletonScreen screen = new RecyclerViewSkeletonScreen(this);
            screen.show();
            return screen;
        }
    }

    private static final class LoadingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int layout;
        private final int count;

        LoadingAdapter(int layout, int count) {
            this.layout = layout;
            this.count = count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new RecyclerView.ViewHolder(item) {
            };
        }

        /**
         * Items are inflated and left as laid out, with no shimmer; the library's skeleton adapter
         * wraps each item in a shimmer layout that animates by default.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
