/*
 * Parses a list of selectable goals from the Results key into Goals entries bound by field name.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoalSelectionModel {
    private Goals[] results;

    /**
     * Returns null, not an empty array, when Results was absent.
     */
    public Goals[] getResults() {
        return results;
    }

    @JsonProperty("Results")
    public void setResults(Goals[] results) {
        this.results = results;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Goals {
        public String GoalId;
        public String Description;
        public String Title;
        /**
         * Defaults to false when the key is absent.
         */
        public boolean CanSelect;
        public String PictureUrl;
        public String Instructions;
    }
}
