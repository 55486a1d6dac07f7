package org.valvolor.api.APIServices;

import io.reactivex.Observable;

import org.valvolor.api.Models.TemplateListWrapper;
import org.valvolor.api.Models.TemplateWrapper;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Both calls use root-relative paths and the SESSION_TOKEN query. HTTP failures arrive as
 * unsuccessful Response values, not errors.
 */
public interface RedemptionTemplatesService {


    /**
     * Get the list of templates from the API
     */
    @GET("/api/v2/redemption_templates")
    Observable<Response<TemplateListWrapper>> getRedemtionTemplates(@Query("SESSION_TOKEN") String sessionToken);

    /**
     * Get a single template by id from the API
     */
    @GET("/api/v2/redemption_templates/{template_id}")
    Observable<Response<TemplateWrapper>> getRedemtionTemplate(@Path("template_id") int template_id, @Query("SESSION_TOKEN") String sessionToken);

}
