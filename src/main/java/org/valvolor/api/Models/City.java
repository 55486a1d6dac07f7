package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

/**
 * A city the app serves. subdomainName picks the city on the backend; "" is the default city.
 */
public class City {
    @SerializedName("name")
    private String name;
    @SerializedName("subdomain_name")
    private String subdomainName;
    @SerializedName("is_selected")
    private boolean isSelected = false;

    public City(String name, String subdomainName) {
        this.name = name;
        this.subdomainName = subdomainName;
    }

    public String getName() {
        return name;
    }

    public String getSubdomainName() {
        return subdomainName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
