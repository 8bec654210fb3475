package kd.bos.entity.report;

import java.util.HashMap;

/** Stand-in for the platform's report filter: the filter fields' values by name. */
public class FilterInfo extends HashMap<String, Object> {

    public Object getValue(String name) {
        return get(name);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public void addFilterItem(String name, Object value) {
        put(name, value);
    }
}
