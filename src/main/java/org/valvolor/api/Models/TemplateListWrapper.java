/*
 * Converts between the JSON "templates" array of TemplateWrapper items and a plain list of
 * Template objects, keeping their order.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TemplateListWrapper {
    @SerializedName("templates")
    @Expose
    private List<TemplateWrapper> templates = null;

    public TemplateListWrapper(){
    }

    public ArrayList<Template> getTemplates(){
        ArrayList<Template> templateList = new ArrayList<Template>();
        // templates is null until it is set or deserialized, and iterating over null throws
        // NullPointerException.
        for(TemplateWrapper w : this.templates){
            templateList.add(w.getTemplate());
        }
        return templateList;
    }

    public void setTemplates(ArrayList<Template> templates){
        // Replaces the wrapper list with a new one on each call.
        this.templates = new ArrayList<TemplateWrapper>();
        for(Template template : templates){
            TemplateWrapper w = new TemplateWrapper(template);
            this.templates.add(w);
        }
    }
}
