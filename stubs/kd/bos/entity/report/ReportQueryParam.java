package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the platform's parameter of one report query. */
public class ReportQueryParam {

    private final FilterInfo filter = new FilterInfo();
    private final Map<String, Object> customParam = new HashMap<>();

    public FilterInfo getFilter() {
        return filter;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }
}
