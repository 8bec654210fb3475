package kd.tmc.scf.report;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import example.Example;
import kd.bos.db.DB;
import kd.bos.report.ReportList;
import kd.bos.report.ReportPage;

/** Opens a report on the example data and reads what its list shows. */
final class Reports {

    /** The filter that every search here starts from: December 2026, both business statuses, yuan. */
    static final String[] DECEMBER = {"filter_startdate=2026-12-01", "filter_enddate=2026-12-31",
            "filter_bizstatus=,1,2,", "filter_statcurrency=CNY"};

    static ReportPage open(String report, String... settings) {
        DB.load("example/data.sql");
        ReportPage page = Example.open(report);
        Stream.of(settings).map(s -> s.split("=", 2)).forEach(s -> page.setText(s[0], s[1]));
        return page;
    }

    /** Opens the report on DECEMBER, with the findebts reports' deadline 2026-12-10, then the given settings. */
    static ReportPage december(String report, String... settings) {
        Stream<String> deadline = report.startsWith("findebts") ? Stream.of("filter_deadline=2026-12-10") : Stream.empty();
        return open(report, Stream.of(Stream.of(DECEMBER), deadline, Stream.of(settings)).flatMap(s -> s)
                .toArray(String[]::new));
    }

    static ReportList list(ReportPage page) {
        return (ReportList) page.getControl("reportlistap");
    }

    /** Each row of the list as its fields' values joined by "|", indented rows with a leading space. */
    static List<String> rows(ReportPage page, String fields) {
        return list(page).getRows().stream().map(r -> (r.get("level") == null ? "" : " ") + Stream.of(fields.split(","))
                .map(f -> r.get(f) instanceof BigDecimal ? ((BigDecimal) r.get(f)).stripTrailingZeros().toPlainString()
                        : String.valueOf(r.get(f)))
                .collect(Collectors.joining("|"))).collect(Collectors.toList());
    }

    static List<String> search(ReportPage page, String fields) {
        page.search();
        return rows(page, fields);
    }

    private Reports() {}
}
