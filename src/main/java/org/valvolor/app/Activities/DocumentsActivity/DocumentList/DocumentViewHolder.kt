/*
 * Binds one document row and sends the user's taps to the listener by adapter position. Tapping
 * the row asks for the item to be shown. The menu icon first calls showItem with -1 and then opens
 * a popup. The popup's delete entry asks for confirmation before calling deleteItem, and its show
 * entry calls showItem with external set to true.
 */
package org.valvolor.app.Activities.DocumentsActivity.DocumentList

import android.app.AlertDialog
import android.view.MenuInflater
import android.view.View
import android.widget.PopupMenu

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import org.valvolor.api.Models.Document
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class DocumentViewHolder(
    override val containerView: View,
    val listener : DocumentViewHolderListener
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    interface DocumentViewHolderListener {
        fun showItem(position: Int, external : Boolean = false)
        fun deleteItem(position: Int)
        fun printDocument(position: Int)
    }

    /**
     * The click listeners are set again on every bind, replacing those left from the previous
     * document, because RecyclerView reuses holders.
     */
    fun bindData(document: Document) {
        containerView.findViewById<TextViewWithTypeface>(R.id.docName).text = document.name
        containerView.findViewById<TextViewWithTypeface>(R.id.docUploadDate).text = document.formatedUploadedDate()
        containerView.findViewById<ConstraintLayout>(R.id.docContainer).setOnClickListener {
            // adapterPosition is read when the tap happens, not when the row is bound, so it gives
            // the row's position at the moment of the tap.
            listener.showItem(adapterPosition)
        }
        containerView.findViewById<IconTextView>(R.id.docMenu).setOnClickListener { view ->
            listener.showItem(-1)
            val popup = PopupMenu(containerView.context, view)
            val inflater : MenuInflater = popup.getMenuInflater()
            inflater.inflate(R.menu.doc_item_menu, popup.getMenu())
            popup.setOnMenuItemClickListener { item ->
                when(item.itemId){
                    R.id.action_delete_doc -> {

                        // Nothing is deleted until the positive button is pressed, and its
                        // position is read only then. The negative button has a null listener, so
                        // it just closes the dialog.
                        AlertDialog.Builder(containerView.context)
                            .setTitle(containerView.context.getString(R.string.document_confirmation_title))
                            .setMessage(containerView.context.getString(R.string.document_confirmation_message))
                            .setPositiveButton(containerView.context.getString(R.string.document_confirmation_message_positive_btn)) { _, _ ->
                                listener.deleteItem(adapterPosition)
                            }
                            .setNegativeButton(containerView.context.getString(R.string.document_confirmation_message_cancel_btn), null)
                            .show()
                        // Returning true marks the item as handled. Any other item falls to the
                        // else branch, which returns false.
                        true
                    }
                    R.id.action_show_doc -> {
                        listener.showItem(adapterPosition, true)
                        true
                    }
                    else -> false
                }
            }
            popup.show()
        }


    }
}
