package org.valvolor.api.APIServices;

import io.reactivex.Observable;

import org.valvolor.api.Models.SkillsWrapper;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Interface to communicate with skills
 */

public interface SkillService
{
    /**
     * Get list of skills
     */
    @GET("/api/v2/skills")
    Observable<Response<SkillsWrapper>> getSkills(@Query("SESSION_TOKEN") String sessionToken);

}
