/*
 * Gson model of a giver goal. The JSON key count fills progress and the key goal fills the target,
 * and both are read through getters only.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActiveGiversGoal implements Serializable {
        @SerializedName("count")
        private int progress;

        @SerializedName("goal")
        private int goal;

        public int getProgress () {
            return this.progress;
        }
        public int getGoal() {
        return this.goal;
    }

}
