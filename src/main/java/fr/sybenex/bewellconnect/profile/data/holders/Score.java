/*
 * Holds one named score with its grading text and a list of ScoreData values.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Score implements Serializable {
    private String grading;
    private String name;
    /**
     * Starts as an empty list, so getData returns non-null unless setData is given null.
     */
    private List<ScoreData> data = new ArrayList<ScoreData>();



    public Score() {
    }

    public List<ScoreData> getData() {
        return data;
    }

    public String getGrading() {
        return grading;
    }

    public String getName() {
        return name;
    }

    public void setData(List<ScoreData> data) {
        this.data = data;
    }

    public void setGrading(String grading) {
        this.grading = grading;
    }

    public void setName(String name) {
        this.name = name;
    }
}
