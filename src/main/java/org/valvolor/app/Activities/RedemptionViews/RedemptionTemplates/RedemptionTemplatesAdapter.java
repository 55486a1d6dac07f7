/*
 * Feeds a list of templates into RecyclerView rows. Each row inflates the template layout, and
 * binding hands the row's template and the shared click listener to the holder.
 */
package org.valvolor.app.Activities.RedemptionViews.RedemptionTemplates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.valvolor.api.Models.Template;
import org.valvolor.app.R;

public class RedemptionTemplatesAdapter extends RecyclerView.Adapter<RedemptionTemplateViewHolder> {


    /**
     * Starts empty so getItemCount returns 0 before setTemplates is called.
     */
    List<Template> templates = new ArrayList<>();

    RedemptionTemplateViewHolder.TemplateClickedListener templateClickedListener;

    @NonNull
    @Override
    public RedemptionTemplateViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_holder_redemption_template, viewGroup, false);
        return new RedemptionTemplateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RedemptionTemplateViewHolder holder, int position) {
        holder.setTemplate(templates.get(position), templateClickedListener);
    }


    /**
     * Keeps the caller's list itself and does not call notifyDataSetChanged, so the caller must
     * notify after replacing it; a null list makes getItemCount throw.
     */
    public void setTemplates(List<Template> templates) {
        this.templates = templates;
    }

    /**
     * Only rows bound after this call get the new listener; rows already bound keep the one they
     * were given at their last bind.
     */
    public void setListener(RedemptionTemplateViewHolder.TemplateClickedListener listener){
        this.templateClickedListener = listener;
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }
}
