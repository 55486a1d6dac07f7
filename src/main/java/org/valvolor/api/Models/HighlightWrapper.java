/*
 * Holds one Highlight that Gson parses from the "highlight" key of a JSON object.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HighlightWrapper {
	
	@SerializedName("highlight")
	@Expose
	private Highlight highlight;

	public Highlight getHighlight() {
		return highlight;
	}

	public void setHighlight(Highlight highlight) {
		this.highlight = highlight;
	}

}
