/*
 * Callbacks that form fragments call on their parent: toggle scrolling, get the scroll view and
 * free screen space, move between steps, and read step offsets.
 */
package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments

import androidx.core.widget.NestedScrollView

interface LCVFormFragmentListener {
    fun enableScroll(enable: Boolean)
    fun getScrollView(): NestedScrollView
    fun moveNext(parentStep: Int, scrollChildrenTo: Int)
    fun getAvailableScreenSpace(): Int
    fun parentsOffset(parentStep: Int): Int
}
