package com.melrotra.dp.xsb.api.endeavour.search.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.Map;

/**
 * One matched document of a search: its score and its stored fields.
 */
public class DocumentResource extends BaseResourceSupport {

    private float score;
    private Map<String, Object> summary;

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public Map<String, Object> getSummary() {
        return summary;
    }

    public void setSummary(Map<String, Object> summary) {
        this.summary = summary;
    }

}
