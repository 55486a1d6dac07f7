/*
 * Shows an image full size in a centred, cancelable dialog. The popup layout is inflated, Glide
 * loads the image into it, and a dialog wraps it with a transparent window background. The
 * layout's exit icon closes the dialog.
 */
package org.valvolor.app.Activities.TeamChatActivity

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import org.valvolor.app.R

class PopUpImageView {
    fun showFullSizeImage(view: View, image:String?){
//build view
        val inflater =
            view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent because the view becomes the dialog's content.
        val popUpView = inflater.inflate(R.layout.item_full_post_image_view, null)
        // Glide is given the image view before the dialog exists. The image fills in whenever
        // loading finishes, even after the dialog appears.
        Glide.with(view.context).load(image).centerInside()
            .into(popUpView.findViewById<ImageView>(R.id.fullSizePostImage))
        val builder = view.context?.let {
            AlertDialog.Builder(it)
        }
        builder?.apply {
            setCancelable(true)
            setView(popUpView)
        }
        val alert=builder?.create()

        alert?.apply {
            window?.attributes?.apply{
                gravity=Gravity.CENTER
            }
            // The transparent background removes the default dialog frame, so only the inflated
            // layout is visible.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // This is wired inside apply, after create(), because the click handler needs the
            // created alert to dismiss it.
            popUpView.findViewById<ConstraintLayout>(R.id.imgaeExitIcon).setOnClickListener{
                alert.dismiss()
            }
        }
        alert?.show()


    }
}
