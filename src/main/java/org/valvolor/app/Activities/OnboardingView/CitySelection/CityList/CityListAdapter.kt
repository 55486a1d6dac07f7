/*
 * Adapts a list of City objects to RecyclerView rows. Each row is inflated from the city selection
 * layout and given the shared listener, then bound to the city at its position.
 */
package org.valvolor.app.Activities.OnboardingView.CitySelection.CityList

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.api.Models.City
import org.valvolor.app.R

class CityListAdapter(var cityList: ArrayList<City>, val listener: CityListViewHolder.CityListViewHolderListener) : RecyclerView.Adapter<CityListViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityListViewHolder {
        return CityListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_holder_city_selection, parent, false), listener)
    }
    override fun getItemCount(): Int {
        // The count follows whatever cityList holds now. After the list is replaced or changed,
        // the adapter must be notified before rows refresh.
        return cityList.size
    }
    override fun onBindViewHolder(holder: CityListViewHolder, position: Int) {
        val city = cityList[position]
        holder.bindData(city)
    }
}
