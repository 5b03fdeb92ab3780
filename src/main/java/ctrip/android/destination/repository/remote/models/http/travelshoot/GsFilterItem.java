package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;

/**
 * One filter of the photo filter list; model names the filter that the renderer applies (null: no filter).
 */
public class GsFilterItem implements Serializable {

    private String model;
    private String name;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
