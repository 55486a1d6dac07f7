/*
 * Supplies document rows to a RecyclerView from documentList. Each holder gets a freshly inflated
 * view_holder_document layout, and all holders share the one listener. Binding passes the document
 * at the given index to that holder.
 */
package org.valvolor.app.Activities.DocumentsActivity.DocumentList

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.Document
import org.valvolor.app.R

class DocumentsAdapter(
    var documentList : ArrayList<Document> = ArrayList<Document>(),
    val listener : DocumentViewHolder.DocumentViewHolderListener
) : RecyclerView.Adapter<DocumentViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        return DocumentViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.view_holder_document, parent, false), listener
        )
    }

    override fun getItemCount(): Int {
        // The count and the binding both read documentList on every call, so a replaced or edited
        // list appears once the RecyclerView redraws.
        return documentList.size
    }

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        val document = documentList[position]
        holder.bindData(document)
    }
}
