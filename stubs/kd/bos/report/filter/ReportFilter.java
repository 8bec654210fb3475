package kd.bos.report.filter;

/** Stand-in for the platform's report filter control, whose search runs the report page's query. */
public class ReportFilter {

    private final Runnable search;

    public ReportFilter(Runnable search) {
        this.search = search;
    }

    public void search() {
        search.run();
    }
}
