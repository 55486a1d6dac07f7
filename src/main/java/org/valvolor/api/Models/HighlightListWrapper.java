/*
 * Reads a JSON list of highlight wrappers and flattens it into a list of Highlight objects, built
 * on first request.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HighlightListWrapper {
	
	private List<Highlight> _highlights;
	
	@SerializedName("highlights")
	@Expose
	private List<HighlightWrapper> highlights = null;

	public List<Highlight> getHighlights() {
		
		// The list is built once and cached in _highlights, so wrappers set after the first call
		// do not change the result.
		if (_highlights == null) {
			_highlights = new ArrayList<Highlight>();
			for (HighlightWrapper hw : highlights) {
				_highlights.add(hw.getHighlight());
			}
		}
		
		return _highlights;
	}

	public void setHighlightWrappers(List<HighlightWrapper> highlights) {
		this.highlights = highlights;
	}

	
	
}
