/*
 * Fetches a static JSON partner listing from the base URL's host root, with no parameters or
 * token.
 */
package org.valvolor.api.APIServices;

import io.reactivex.Observable;

import org.valvolor.api.Models.PartnerListing;

import retrofit2.Response;
import retrofit2.http.GET;

public interface PartnerListingService {

    @GET("/gs-partners.json")
    Observable<Response<PartnerListing>> getPartnerListing();
}
