package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

/**
 * Holds one template under the "template" key.
 */
class TemplateWrapper(@SerializedName("template") var template: Template = Template())
