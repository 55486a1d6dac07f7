/*
 * Binds one template card in a list. The constructor looks up the views through ButterKnife and
 * applies a font, and setTemplate fills in the category, title and thumbnail and forwards card
 * taps to a listener together with the holder's adapter position.
 */
package org.valvolor.app.Activities.RedemptionViews.RedemptionTemplates;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import org.valvolor.api.Models.Template;
import org.valvolor.app.R;
import org.valvolor.utils.Fonts;

public class RedemptionTemplateViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.templateNmeTxt)
    TextView templateNmeTxt;

    /**
     * This id is resolved through org.valvolor.merchant.R, not the app R. The generated binding
     * looks up the same id.
     */
    @BindView(org.valvolor.merchant.R.id.templateImage)
    ImageView templateImage;

    @BindView(R.id.templateDescriptionTxt)
    TextView templateDescriptionTxt;

    @BindView(R.id.redemptionTemplateContainer)
    CardView redemptionTemplateContainer;

    Context context;

     public RedemptionTemplateViewHolder(View view){
        super(view);
        ButterKnife.bind(this, view);
        context = view.getContext();
        setupFont(context);
    }

    /**
     * Both text views get the same font; the image and card are left as the layout defines them.
     */
    private void setupFont(Context context) {
        Fonts.apply(context, new View[]{
                templateNmeTxt,
                templateDescriptionTxt
        }, "DINPro-Regular.ttf");
    }

    /**
     * Runs on every bind, so the click listener is replaced each time; getAdapterPosition is read
     * at tap time, so the reported position stays correct after items move.
     */
    public void setTemplate(Template template, TemplateClickedListener templateClickedListener){

        redemptionTemplateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                templateClickedListener.templateClicked(getAdapterPosition());
            }
        });

        // The category goes into the name view and the title into the description view.
        templateNmeTxt.setText(template.getCategory());
        templateDescriptionTxt.setText(template.getTitle());
        // getThumbnailUrl must not be null. When the URL is empty, any pending load is cleared and
        // the image view is emptied.
        if(!template.getThumbnailUrl().isEmpty()){
            Glide.with(context).load(template.getThumbnailUrl()).into(templateImage);
        } else {
            // Clearing matters for recycled holders: it cancels an earlier Glide load that could
            // otherwise land on this card after it was rebound to a template with no thumbnail.
            Glide.with(context).clear(templateImage);
            templateImage.setImageDrawable(null);
        }
    }

    /**
     * Receives the adapter position at tap time, which is RecyclerView.NO_POSITION if the holder
     * is tapped while its item is being removed.
     */
    public interface TemplateClickedListener{
        void templateClicked(int selectedPosition);
    }

}
