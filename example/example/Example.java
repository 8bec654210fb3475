/*
 * Loads the SQL file into the database before any page exists, then builds the page and passes
 * every later argument to it as field=value text. A failed search is caught and shown as a message
 * with an emptied list, so the printout still goes on. A click waits until the rows have printed,
 * and its output holds only the messages it adds.
 */
package example;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.report.ReportColumn;
import kd.bos.exception.KDBizException;
import kd.bos.report.ReportList;
import kd.bos.report.ReportPage;
import kd.tmc.scf.report.data.FincreditDetailDataListPlugin;
import kd.tmc.scf.report.data.FincreditSumDataListPlugin;
import kd.tmc.scf.report.data.FindebtsDetailDataListPlugin;
import kd.tmc.scf.report.data.FindebtsSumDataListPlugin;
import kd.tmc.scf.report.form.FincreditDetailFormPlugin;
import kd.tmc.scf.report.form.FincreditSumFormPlugin;
import kd.tmc.scf.report.form.FindebtsDetailFormPlugin;
import kd.tmc.scf.report.form.FindebtsSumFormPlugin;

/**
 * Opens a report as the platform would, sets its filter fields in the order given, searches and
 * prints what the page shows; click=N then clicks row N's bill number.
 * Usage: Example REPORT DATA.sql [field=value ...] [click=N]; REPORT is fincreditdetail,
 * fincreditsum, findebtsdetail or findebtssum.
 */
public class Example {

    /**
     * Each key is paired with its own form and data-list plug-in, and the key is passed on to the
     * page; any other key throws before a page exists.
     */
    public static ReportPage open(String report) {
        switch (report) {
            case "fincreditdetail":
                return new ReportPage(report, new FincreditDetailFormPlugin(), new FincreditDetailDataListPlugin());
            case "fincreditsum":
                return new ReportPage(report, new FincreditSumFormPlugin(), new FincreditSumDataListPlugin());
            case "findebtsdetail":
                return new ReportPage(report, new FindebtsDetailFormPlugin(), new FindebtsDetailDataListPlugin());
            case "findebtssum":
                return new ReportPage(report, new FindebtsSumFormPlugin(), new FindebtsSumDataListPlugin());
            default:
                throw new IllegalArgumentException("no report " + report);
        }
    }

    public static void main(String[] args) {
        // The data loads first because setting a filter can already run a query, as choosing a
        // dimension does.
        DB.load(args[1]);
        ReportPage page = open(args[0]);
        String click = null;
        for (int i = 2; i < args.length; i++) {
            // Splitting at the first '=' only lets a value contain '='; an argument with no '='
            // throws on setting[1].
            String[] setting = args[i].split("=", 2);
            if (setting[0].equals("click")) {
                // Only recorded here, since rows exist after the search; a later click= replaces
                // an earlier one.
                click = setting[1];
            } else {
                page.setText(setting[0], setting[1]);
            }
        }
        page.getFields().keySet().forEach(f -> System.out.println("filter " + f + " = " + text(page.getValue(f))));
        ReportList list = (ReportList) page.getControl("reportlistap");
        try {
            page.search();
        } catch (RuntimeException e) {
            // Business errors show only their message, others their toString with the class name;
            // the rows are cleared so none from an earlier query print.
            page.getMessages().add("search failed: " + (e instanceof KDBizException ? e.getMessage() : e));
            list.getRows().clear();
        }
        page.getMessages().forEach(System.out::println);
        // The same visible-column list drives header and rows, so each value lines up under its
        // caption.
        var columns = list.getColumns().stream().map(c -> (ReportColumn) c).filter(c -> !c.isHide())
                .collect(Collectors.toList());
        System.out.println(columns.stream().map(c -> c.getFieldKey() + "(" + c.getCaption() + ")")
                .collect(Collectors.joining(" | ")));
        for (DynamicObject row : list.getRows()) {
            System.out.println("  ".repeat(row.get("level") == null ? 0 : 1)
                    + columns.stream().map(c -> text(row.get(c.getFieldKey()))).collect(Collectors.joining(" | ")));
        }
        if (click != null) {
            // Counting first means only the click's own messages print: with 2 before and 3 after,
            // subList(2, 3) holds just the new one.
            int before = page.getMessages().size();
            list.click(Integer.parseInt(click));
            System.out.println("click row " + click + ": " + String.join("; ", page.getMessages().subList(before,
                    page.getMessages().size())));
        }
    }

    private static String text(Object value) {
        if (value instanceof BigDecimal) {
            // Strips zeros without exponent form: 35.50 gives 35.5, and 1000, stripped to 1E+3,
            // still prints 1000.
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        } else if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format(value);
        } else if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getString("name");
        } else if (value instanceof Collection) {
            // Each element goes back through text, so two entities named A and B print as A,B.
            return ((Collection<?>) value).stream().map(Example::text).collect(Collectors.joining(","));
        }
        return value == null ? "" : value.toString();
    }
}
