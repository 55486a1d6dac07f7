/*
 * A list row for the giving-history adapter: a row type plus an optional payload. Only the content
 * factory stores a value; the header and loading factories store null.
 */
package org.valvolor.app.Activities.GivingHistoryActivity

class Content<ContentType> (
        val type: ItemType,
        val content: ContentType?
){
    companion object {
        fun <ContentType> createContentElement(content: ContentType): Content<ContentType> {
            return Content(
                    type = ItemType.CONTENT,
                    content = content
            )

        }

        /**
         * ContentType can't be inferred here, so callers must name it explicitly.
         */
        fun <ContentType> createHeaderElement(): Content<ContentType> {
            return Content(
                    type = ItemType.HEADER_ICON,
                    content = null
            )

        }

        fun <ContentType> createLoadingElement(): Content<ContentType> {
            return Content(
                    type = ItemType.LOADING_ICON,
                    content = null
            )

        }
    }
}
