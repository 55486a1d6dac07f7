/*
 * Shows one selector row in one of three modes (a loading placeholder, a title and description
 * row, or an inline text input) and forwards taps to the adapter's listener. The constructor binds
 * the views, applies the bold font, saves the default text colors and wires the click, editor and
 * button listeners once. setItem then stores the current item in a field that those listeners
 * read, so each callback reports whichever item was bound last. Rebinding restores the colors and
 * click listener that an earlier item may have changed, because RecyclerView reuses holders across
 * positions.
 */
package org.valvolor.app.Activities.CheckoutActivity.ItemSelector;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.valvolor.app.R;
import org.valvolor.utils.Fonts;

public class ItemSelectorViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "ItemSelectorViewHolder";
    private Context context;

    // views
    @BindView(R.id.item_selector_item_container) protected LinearLayout itemContainer;
    @BindView(R.id.item_selector_item_loading_container) protected View loadingContainer;
    @BindView(R.id.item_selector_item_content_container) protected View contentContainer;
    @BindView(R.id.item_selector_item_custom_icon) protected ImageView customIcon;
    @BindView(R.id.item_selector_item_check_icon) protected ImageView checkIcon;
    @BindView(R.id.item_selector_item_title) protected TextView titleText;
    @BindView(R.id.item_selector_item_description) protected TextView descriptionText;
    @BindView(R.id.item_selector_item_input_container) protected View inputContainer;
    @BindView(R.id.item_selector_item_input) protected EditText inputText;
    @BindView(R.id.item_selector_item_input_cancel) protected Button inputCancel;
    @BindView(R.id.item_selector_item_input_submit) protected Button inputSubmit;

    // globals
    private ItemSelectorItem data;
    private ItemSelectorListAdapter.ItemSelectedListener itemSelectedListener;
    private View.OnClickListener itemClickListener;
    /**
     * Captured before any item is bound so setItem can undo the purple text that an FTUX code row
     * applies.
     */
    private ColorStateList defaultTitleColors;
    private ColorStateList defaultDescriptionColors;

    /**
     * The context is kept for the input method service, drawables and colors used later.
     */
    public ItemSelectorViewHolder(Context context, View itemView, ItemSelectorListAdapter.ItemSelectedListener listener) {
        super(itemView);

        this.context = context;
        this.itemSelectedListener = listener;

        ButterKnife.bind(this, itemView);
        Fonts.apply(context, new View[]{this.titleText, this.descriptionText}, "manrope-bold.otf");
        defaultTitleColors = titleText.getTextColors();
        defaultDescriptionColors = descriptionText.getTextColors();

        // default styling
        checkIcon.setVisibility(View.GONE);

        // Taps on a loading row are ignored; otherwise the bound item goes to onItemSelected.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!data.isLoading()) {
                    itemSelectedListener.onItemSelected(data);
                }
            }
        };
        itemContainer.setOnClickListener(itemClickListener);

        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done key acts like pressing submit, so both paths send the same
                // text with cancel false; other actions return false and fall through to default
                // handling.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    inputSubmit.performClick();
                    return true;
                } else {
                    return false;
                }
            }
        });

        inputCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) ItemSelectorViewHolder.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard before reporting the cancel, passing the current text
                // along with cancel set to true.
                if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
                itemSelectedListener.onItemSubmit(data, inputText.getText().toString(), true);
            }
        });

        inputSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) ItemSelectorViewHolder.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
                itemSelectedListener.onItemSubmit(data, inputText.getText().toString(), false);
            }
        });
    }

    public void setItem(ItemSelectorItem item) {
        this.data = item;
        // Reattached on every bind because an FTUX row clears it below, and a reused holder would
        // otherwise stay unclickable.
        itemContainer.setOnClickListener(itemClickListener);

        if(item.getCustomIconResources() != -1) {
            customIcon.setVisibility(View.VISIBLE);
            customIcon.setImageResource(item.getCustomIconResources());
        } else {
            customIcon.setVisibility(View.GONE);
        }

        // Loading takes priority over input, and input over normal content; exactly one of the
        // three containers is visible after each branch.
        if(item.isLoading()) {
            loadingContainer.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);
            inputContainer.setVisibility(View.GONE);
        } else if(item.isInput()) {
            loadingContainer.setVisibility(View.GONE);
            contentContainer.setVisibility(View.GONE);
            inputContainer.setVisibility(View.VISIBLE);

            inputText.setHint(item.getInputPlaceholder());

            // Focus plus the keyboard toggle lets the user type as soon as the input row appears.
            inputText.requestFocus();

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else {
            loadingContainer.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
            inputContainer.setVisibility(View.GONE);

            titleText.setText(item.getItemTitle());
            descriptionText.setText(item.getItemDescription());
            // Reset first, since a holder earlier bound to an FTUX row would otherwise keep its
            // purple colors.
            titleText.setTextColor(defaultTitleColors);
            descriptionText.setTextColor(defaultDescriptionColors);

            // A selected row gets the selected background and check mark whether or not it is an
            // FTUX code.
            if(item.isSelected()) {
                itemContainer.setBackground(context.getDrawable(R.drawable.selected_checkout_item_background));
                checkIcon.setVisibility(View.VISIBLE);
            } else {
                // An unselected FTUX code row looks unselected but shows purple text and has no
                // click listener, so tapping it does nothing until the holder is rebound.
                if(item.isFTUXCode()) {
                    itemContainer.setBackground(context.getDrawable(R.drawable.unselected_checkout_item_background));
                    checkIcon.setVisibility(View.GONE);
                    itemContainer.setOnClickListener(null);
                    descriptionText.setTextColor(ContextCompat.getColor(context, R.color.light_purple0));
                    titleText.setTextColor(ContextCompat.getColor(context, R.color.light_purple0));
                } else {
                    itemContainer.setBackground(context.getDrawable(R.drawable.unselected_checkout_item_background));
                    checkIcon.setVisibility(View.GONE);
                }
            }
        }
    }
}
