/*
 * Drives report pages through filter edits, searches and clicks, and checks the messages each page
 * records: tips, query row counts, errors and bill openings. Filters are set as text, so a setText
 * can fill other fields or run a query before search is called.
 */
package kd.tmc.scf.report;

import static kd.tmc.scf.report.Reports.december;
import static kd.tmc.scf.report.Reports.list;
import static kd.tmc.scf.report.Reports.open;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.entity.report.ReportColumn;
import kd.bos.report.ReportPage;
import kd.tmc.fbp.common.util.DateUtils;

/** The report pages' filter handling, dimension columns and bill links. */
class ReportPageTest {

    /** Default dates of each kind of report, and the quick ranges 1 to 4. */
    @Test
    void defaultDatesAndQuickRanges() {
        java.util.Date today = DateUtils.getCurrentDate();
        ReportPage credit = open("fincreditsum");
        assertEquals(DateUtils.getFirstDayOfMonth(today), credit.getValue("filter_startdate"));
        assertEquals(today, credit.getValue("filter_enddate"));
        ReportPage debts = open("findebtsdetail");
        assertEquals(DateUtils.getLastDayOfMonth(today), debts.getValue("filter_enddate"));
        // Range 1 starts on the first of this month; ranges 2, 3 and 4 go back 3, 6 and 12 months
        // through getLastMonth, and each ends on the month's last day.
        String[] starts = {"", "1", "3", "6", "12"};
        for (int range = 1; range <= 4; range++) {
            credit.setText("filter_range", String.valueOf(range));
            assertEquals(range == 1 ? DateUtils.getFirstDayOfMonth(today)
                    : DateUtils.getLastMonth(today, Integer.parseInt(starts[range])), credit.getValue("filter_startdate"));
            assertEquals(DateUtils.getLastDayOfMonth(today), credit.getValue("filter_enddate"));
        }
    }

    /** A missing required filter stops the query with one tip, in the code's order. */
    @Test
    void requiredFiltersTipOneAtATime() {
        // Each search stops at the first empty required field, so filling one per search gives one
        // tip each: start date, status, deadline, then currency.
        ReportPage page = open("findebtssum", "filter_startdate=");
        page.search();
        page.setText("filter_startdate", "2026-12-01");
        page.search();
        page.setText("filter_bizstatus", ",1,");
        page.search();
        page.setText("filter_deadline", "2026-12-10");
        page.search();
        assertEquals(List.of("tip: 开始放款日期不能为空。", "tip: 业务状态不能为空。", "tip: 截止日期不能为空。",
                "tip: 请填写 filter_statcurrency。"), page.getMessages());
        // The default start date lets the first search reach the currency check; once the date is
        // cleared its tip comes instead, so it is checked first.
        ReportPage credit = open("fincreditdetail", "filter_bizstatus=1");
        credit.search();
        credit.setText("filter_startdate", "");
        credit.search();
        assertEquals(List.of("tip: 请填写 filter_statcurrency。", "tip: 收款开始日期不能为空。"), credit.getMessages());
    }

    /** Choosing a dimension re-runs the query with its columns first; errors show; clearing runs nothing. */
    @Test
    void dimensionReRunsQuery() {
        ReportPage page = december("fincreditdetail", "filter_statdim=scf_type");
        assertEquals(List.of("query: 6 rows"), page.getMessages());
        // The 29 characters cover exactly four keys, so the chosen dimension's column leads.
        assertEquals("scftype,orgtext,funder,billno", columns(page).substring(0, 29));
        // EUR alone runs nothing; the dimension change then re-runs and logs the rate error, and
        // clearing the dimension logs nothing.
        page.setText("filter_statcurrency", "EUR");
        page.setText("filter_statdim", "scf_funder");
        page.setText("filter_statdim", "");
        assertEquals(List.of("query: 6 rows", "error: 没有从 CNY 到 EUR 的汇率。"), page.getMessages());
        // In a sum report the funder column takes the org column's place.
        ReportPage sum = december("findebtssum", "filter_statdim=scf_funder");
        assertEquals("funder,amount_report,norepayamt_report,totalfeeamount_report", columns(sum));
        ReportPage tile = december("fincreditsum", "filter_showttype=tile");
        tile.search();
        assertEquals("orgtext,currency,amount_report,totalfeeamount_report", columns(tile));
    }

    private static String columns(ReportPage page) {
        return list(page).getColumns().stream().map(c -> (ReportColumn) c).filter(c -> !c.isHide())
                .map(ReportColumn::getFieldKey).collect(Collectors.joining(","));
    }

    /** A bill number opens its bill read-only in a new main tab; a gone bill tips or does nothing. */
    @Test
    void billNumberOpensBill() throws SQLException {
        // The parent form id is set before the click, so the opened bill names home; the debts
        // page sets none and shows null.
        ReportPage credit = december("fincreditdetail");
        credit.getFormShowParameter().setParentFormId("home");
        credit.search();
        // Row 1 is FC002, whose bill 102 opens for viewing in a new main tab.
        list(credit).click(1);
        // Deleting bill 101 leaves its listed row, so clicking row 0 gives the not-found tip
        // instead of opening.
        DB.get().createStatement().execute("delete from scf_fincreditbill where id = 101");
        list(credit).click(0);
        assertEquals(List.of("query: 6 rows", "open: scf_fincreditbill page 102, VIEW, MainNewTabPage, parent home, pk 102",
                "tip: 您所查询的数据不存在，请检查后再进行操作"), credit.getMessages());
        ReportPage debts = december("findebtsdetail");
        debts.search();
        list(debts).click(0);
        // With repayments and bill 201 gone, the second click on row 0 adds no message at all.
        DB.get().createStatement().execute("delete from scf_finrepaybill; delete from scf_findebtsbill where id = 201");
        list(debts).click(0);
        assertEquals(List.of("query: 6 rows", "open: scf_findebtsbill page 201, VIEW, MainNewTabPage, parent null, pk 201"),
                debts.getMessages());
    }
}
