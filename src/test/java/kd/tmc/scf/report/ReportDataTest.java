/*
 * Every search starts from the December filters, and each row is compared as its chosen fields
 * joined by '|', with null written out. Detail reports list bills, then each org's subtotal and a
 * grand total; sum reports put each subtotal above its indented lines.
 */
package kd.tmc.scf.report;

import static kd.tmc.scf.report.Reports.december;
import static kd.tmc.scf.report.Reports.search;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;

/** The four reports' rows and figures, worked out by hand from example/data.sql. */
class ReportDataTest {

    private static final String CREDIT = "orgtext,billno,financenature,feeamount,amount_statccy,feeamount_statccy";
    private static final String DEBTS = "orgtext,billno,fintype,yetrepayamt,norepayamt,totalfeeamount,amountconvert,"
            + "norepayamtconvert,totalfeeamountconvert";

    /** Audited bills received in the range; fee lines times excrate only when both are positive. */
    @Test
    void fincreditDetailRowsSubtotalsAndTotal() {
        // FC002's 252.05 is its fee 35.5 times 7.1; subtotals add their rows (1000 + 710 = 1710, 8
        // + 252.05 = 260.05), yet 华南's fee subtotal reads 0 over a row showing null.
        assertEquals(List.of(
                "华东公司|FC001|客户方追索权|8|1000|8",
                "华东公司|FC002|申请方追索权|35.5|710|252.05",
                "华东公司 小计|null|null|null|1710|260.05",
                "华南公司|FC003|无追索权|null|2000|null",
                "华南公司 小计|null|null|null|2000|0",
                "合计|null|null|null|3710|260.05"), search(december("fincreditdetail"), CREDIT));
    }

    @Test
    void fincreditDetailFilters() {
        // When no bill passes, the list is fully empty, with no subtotal or total either.
        assertEquals(List.of(), search(december("fincreditdetail", "filter_bizstatus=,9,"), "billno"));
        // A single bill still brings its subtotal and the total, whose billno is null.
        assertEquals(List.of("FC003", "null", "null"), search(december("fincreditdetail", "filter_bizstatus=2"), "billno"));
        assertEquals(List.of("FC002|华东公司", "null|华东公司 小计", "null|合计"), search(december("fincreditdetail",
                "filter_funder=乙银行", "filter_scftype=票据"), "billno,orgtext"));
        assertEquals(List.of("FC003|华南公司", "null|华南公司 小计", "null|合计"),
                search(december("fincreditdetail", "filter_org=华南公司"), "billno,orgtext"));
        // The moved range adds FC005 and drops FC003; the filter removes subtotal and total lines,
        // whose billno reads null.
        assertEquals(List.of("FC001", "FC005", "FC002"), search(december("fincreditdetail", "filter_startdate=2026-11-30",
                "filter_enddate=2026-12-30", "filter_statdim=scf_funder"), "billno").stream()
                .filter(r -> !r.equals("null")).toList());
    }

    /** Fee lines times excrate, summed per org and currency, then converted; step groups by org, tile by org and currency. */
    @Test
    void fincreditSumStepAndTile() {
        // Step view: each org's subtotal leads with a null currency, and its per-currency lines
        // follow indented.
        assertEquals(List.of(
                "华东公司 小计|null|1710|260.05",
                " 华东公司|1|1000|8",
                " 华东公司|2|710|252.05",
                "华南公司 小计|null|2000|0",
                " 华南公司|1|2000|null",
                "合计|null|3710|260.05"), search(december("fincreditsum"), "orgtext,currency,amount_report,totalfeeamount_report"));
        // Tile view gives each org and currency pair its own subtotal, so 华东 gets two.
        assertEquals(List.of(
                "华东公司 小计|1|1000",
                " 华东公司|1|1000",
                "华东公司 小计|2|710",
                " 华东公司|2|710",
                "华南公司 小计|1|2000",
                " 华南公司|1|2000",
                "合计|null|3710"), search(december("fincreditsum", "filter_showttype=tile"), "orgtext,currency,amount_report"));
        assertEquals(List.of("甲银行 小计|1000", " 甲银行|1000", "乙银行 小计|2710", " 乙银行|2000", " 乙银行|710", "合计|3710"),
                search(december("fincreditsum", "filter_statdim=scf_funder"), "funder,amount_report"));
    }

    /** Bills ending in the range; audited repayments up to the deadline; fintype as text. */
    @Test
    void findebtsDetailRepaymentsAndFees() {
        // FD002 converts at 7.1: 200 principal to 1420, 150 unrepaid to 1065, fee 71 to 504.1;
        // subtotal and total rows leave the unconverted columns null.
        assertEquals(List.of(
                "华东公司|FD001|自开|300|700|20|1000|700|20",
                "华东公司|FD003|委开|0|500|null|500|500|null",
                "华东公司 小计|null|null|null|null|null|1500|1200|20",
                "华南公司|FD002|代开|50|150|71|1420|1065|504.1",
                "华南公司 小计|null|null|null|null|null|1420|1065|504.1",
                "合计|null|null|null|null|null|2920|2265|524.1"), search(december("findebtsdetail"), DEBTS));
        // The later deadline counts more repayments, raising FD001's repaid 300 to 500; subList
        // keeps just the two bill rows.
        assertEquals(List.of("FD001|500|500", "FD003|0|500"), search(december("findebtsdetail",
                "filter_deadline=2026-12-31", "filter_scffunder=甲银行"), "billno,yetrepayamt,norepayamt").subList(0, 2));
        assertEquals(List.of("FD003", "null", "null"),
                search(december("findebtsdetail", "filter_bizstatus=,2,", "filter_scftype=保理"), "billno"));
        // An end date before the start date raises no error; nothing is in range.
        assertEquals(List.of(), search(december("findebtsdetail", "filter_enddate=2026-11-30"), "billno"));
    }

    /** Amounts, unrepaid principal and fees times excrate, grouped and converted. */
    @Test
    void findebtsSumByOrg() {
        // Both 华东 bills share one summed line, so each subtotal equals its single indented line.
        assertEquals(List.of(
                "华东公司 小计|1500|1200|20",
                " 华东公司|1500|1200|20",
                "华南公司 小计|1420|1065|504.1",
                " 华南公司|1420|1065|504.1",
                "合计|2920|2265|524.1"), search(december("findebtssum"), "orgtext,amount_report,norepayamt_report,totalfeeamount_report"));
        // 保理's 1200 is FD001's 700 plus FD003's 500 unrepaid.
        assertEquals(List.of("保理 小计|1200", " 保理|1200", "票据 小计|1065", " 票据|1065", "合计|2265"),
                search(december("findebtssum", "filter_statdim=scf_type", "filter_statcurrency=CNY"), "scftype,norepayamt_report"));
    }

    @Test
    void missingExchangeRateNamesBothCurrencies() {
        // The sum report's search itself throws instead of adding a message.
        KDBizException error = assertThrows(KDBizException.class,
                () -> december("findebtssum", "filter_statcurrency=USD").search());
        assertEquals("没有从 CNY 到 USD 的汇率。", error.getMessage());
        // Unlike the sum report, the credit detail report searches in USD without throwing.
        assertTrue(search(december("fincreditdetail", "filter_statcurrency=USD", "filter_org=华东公司",
                "filter_scftype=票据"), "amount_statccy").contains("100"));
    }
}
