/*
 * Holds the query parameter; getColumns returns its argument unchanged.
 */
package kd.bos.entity.report;

import java.util.List;

/** Stand-in for the platform's base of report data plug-ins. */
public abstract class AbstractReportListDataPlugin {

    private ReportQueryParam queryParam;

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        return columns;
    }
}
