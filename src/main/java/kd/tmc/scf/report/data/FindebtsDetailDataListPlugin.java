/*
 * Builds a detail report of audited financing debt bills, one row per bill with its outstanding
 * principal and converted fee total. queryDataSet first turns the filters into QFilters, takes the
 * matching bill ids, then loads bill fields and adds repayment and fee figures per bill with left
 * joins on the bill id. The statistic dimension is stored in the query's custom parameters so that
 * groupFields can read it later and pick the grouping column. The amount lists and the "convert"
 * suffix tell the base tree report which fields to convert and sum.
 */
package kd.tmc.scf.report.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.data.AbstractTmcTreeReportDataPlugin;

public class FindebtsDetailDataListPlugin extends AbstractTmcTreeReportDataPlugin {

    /**
     * Aliases such as orgtext, funder and scftype are the names that getStatDim returns as group
     * columns, so renaming an alias here breaks grouping.
     */
    private static final String SELECT_FIELDS = new StringBuilder()
            .append("id,")
            .append("org.name orgtext,")
            .append("org.id org,")
            .append("scftype.name scftype,")
            .append("billno,")
            .append("funder.id as funderid,")
            .append("funder.name funder,")
            .append("fintype,")
            .append("currency.id currency,")
            .append("amount,")
            .append("loandate,")
            .append("recer,")
            .append("protocolno,")
            .append("startdate,")
            .append("enddate,")
            .append("funderbank.name funderbank,")
            .append("provider.name provider,")
            .append("contractnum,")
            .append("contractname,")
            .append("contractamount,")
            .append("draftno,")
            .append("draftamount,")
            .append("transfer,")
            .append("autopay,")
            .append("tradechannel").toString();

    private static final String SRCBILLID = "entry.srcbillid";
    private static final String BILLSTATUS = "billstatus";

    //已还本金
    private static final String REPAYAMOUNT = "yetrepayamt";

    //费用合计
    private static final String TOTALFEEAMOUNT = "totalfeeamount";

    public DataSet queryDataSet(ReportQueryParam queryParam){
        Map<String, Object> paramMap = transQueryParam(queryParam);
        // getStatDim reads filter_statdim back from getQueryParam() rather than from paramMap, so
        // it must be stored here before grouping runs.
        this.getQueryParam().getCustomParam().put("filter_statdim",paramMap.get("filter_statdim"));
        // Entries in the query's custom parameters replace same-key values that transQueryParam
        // produced.
        paramMap.putAll(queryParam.getCustomParam());

        QFilter[] qFilters = buildFilter(paramMap, getQueryOrgIds(queryParam));
        //查找符合条件的单据
        List<Object> finDebtsbillIds = QueryServiceHelper.queryPrimaryKeys("scf_findebtsbill", qFilters, "", -1);
        // With no matching bills, the fee and repayment queries are skipped and a one-column
        // dataset with no rows is returned.
        if (EmptyUtil.isEmpty(finDebtsbillIds)) return createEmptySet();
        //单据主体信息
        DataSet finDebtsbillResult = QueryServiceHelper.queryDataSet(this.getClass().getName(), "scf_findebtsbill", SELECT_FIELDS, new QFilter[]{new QFilter("id","in", finDebtsbillIds)}, null);
        //优化未还本金、已还本金的数据
        finDebtsbillResult = adjustRepayAmt(finDebtsbillResult, finDebtsbillIds, (Date)paramMap.get("filter_deadline"));

        //费用信息
        QFilter feeIdFilter = new QFilter(SRCBILLID, "in", finDebtsbillIds);
        // Only audited fee bills count toward the fee total.
        feeIdFilter.and(BILLSTATUS, "=", BillStatusEnum.AUDIT.getValue());
        DataSet feeBillResult = QueryServiceHelper.queryDataSet(this.getClass().getName(), "cfm_feebill", "entry.srcbillid,entry.feedetailamt,entry.excrate", new QFilter[]{feeIdFilter}, null);
        //计算费用金额(按汇率计算)
        feeBillResult = feeBillResult.updateField("entry.feedetailamt", "case when entry.feedetailamt > 0.0 and entry.excrate > 0.0 then entry.feedetailamt * entry.excrate else entry.feedetailamt end");
        // Fee lines are summed per source bill, so several fee entries for one debt bill give one
        // totalfeeamount.
        DataSet feeBillResultSum = feeBillResult.groupBy(new String[]{SRCBILLID}).sum("entry.feedetailamt", TOTALFEEAMOUNT).finish();

        //build 融资类型
        String expr = String.format("case when fintype='1' then '%s' when fintype='2' then '%s' else '%s' end"
                , ResManager.loadKDString("自开", "FindebtsDetailDataListPlugin_1", "tmc-scf-report", new Object[0])
                , ResManager.loadKDString("代开", "FindebtsDetailDataListPlugin_2", "tmc-scf-report", new Object[0])
                , ResManager.loadKDString("委开", "FindebtsDetailDataListPlugin_3", "tmc-scf-report", new Object[0])
        );
        // Code 1 and code 2 map to their own labels, and any other fintype value, null included,
        // gets the third label.
        finDebtsbillResult = finDebtsbillResult.updateField("fintype", expr);

        // The left join keeps every debt bill. A bill without audited fees gets a null
        // totalfeeamount.
        return finDebtsbillResult.leftJoin(feeBillResultSum).on("id", SRCBILLID)
                .select(finDebtsbillResult.getRowMeta().getFieldNames(), new String[]{TOTALFEEAMOUNT}).finish();
    }

    /**
     * The filter is always restricted to audited bills in the given orgs. The start and end dates
     * both bound enddate, so the range selects bills by maturity date.
     */
    public static QFilter[] buildFilter(Map<String, Object> paramMap, List<Long> orgIds) {
        List<QFilter> qfiters = new ArrayList<>(8);
        qfiters.add(new QFilter(BILLSTATUS, "=", BillStatusEnum.AUDIT.getValue()));
        qfiters.add(new QFilter("org", "in", orgIds));

        Date filterStartDate = (Date)paramMap.get("filter_startdate");
        if (EmptyUtil.isNoEmpty(filterStartDate)) qfiters.add(new QFilter("enddate",">=",filterStartDate));

        Date filterEndDate = (Date)paramMap.get("filter_enddate");
        if (EmptyUtil.isNoEmpty(filterEndDate)) qfiters.add(new QFilter("enddate","<=",DateUtils.getDataFormat(filterEndDate,false)));

        DynamicObjectCollection filterScfFunder = (DynamicObjectCollection)paramMap.get("filter_scffunder");
        // The selected funder objects are reduced to their primary keys for the "in" filter.
        if (EmptyUtil.isNoEmpty(filterScfFunder)) qfiters.add(new QFilter("funder","in", filterScfFunder.stream().map(DataEntityBase::getPkValue).toArray()));

        DynamicObjectCollection filterScfType = (DynamicObjectCollection)paramMap.get("filter_scftype");
        if (EmptyUtil.isNoEmpty(filterScfType)) qfiters.add(new QFilter("scftype","in", filterScfType.stream().map(DataEntityBase::getPkValue).toArray()));

        String filterBizStatus = (String)paramMap.get("filter_bizstatus");
        // The parameter is expected to be wrapped in one leading and one trailing character. For
        // example, "[A,B]" becomes {"A","B"} after stripping the ends and splitting on commas.
        String[] bizstatus = filterBizStatus.substring(1, filterBizStatus.length() - 1).split(",");
        qfiters.add(new QFilter("bizstatus","in",bizstatus));

        return qfiters.toArray(new QFilter[0]);
    }

    private DataSet createEmptySet() {
        // Returned when no bill matches; its single string column "empty" stands in for the report
        // layout.
        return Algo.create("EmptyDataSet")
                .createDataSetBuilder(new RowMeta(new String[]{"empty"},new DataType[]{DataType.StringType}))
                .build();
    }

    /**
     * Repayments are summed per debt bill and left-joined on bill id, and norepayamt is computed
     * as amount minus that sum. For example, amount 1000 with repayments 300 and 200 gives
     * yetrepayamt 500 and norepayamt 500.
     */
    private DataSet adjustRepayAmt(DataSet dataSet, List<Object> finDebtsbillIds, Date deadline) {
        QFilter qFilter = new QFilter("findebtsbillf7", "in", finDebtsbillIds);
        if (EmptyUtil.isNoEmpty(deadline)) qFilter.and(new QFilter("bizdate", "<=", deadline));
        qFilter.and(new QFilter(BILLSTATUS, "=", BillStatusEnum.AUDIT.getValue()));
        //重新计算已还金额
        DataSet finRepayResult = QueryServiceHelper.queryDataSet(this.getClass().getName(), "scf_finrepaybill", "findebtsbillf7,bizdate repaydate,amount yetrepayamt", new QFilter[]{qFilter}, null);
        // After grouping there is at most one repayment row per bill, so the join below cannot
        // duplicate bill rows.
        finRepayResult = finRepayResult.groupBy(new String[]{"findebtsbillf7"}).sum(REPAYAMOUNT).finish();

        DataSet completeJoin = dataSet.leftJoin(finRepayResult).on("id", "findebtsbillf7")
                .select(dataSet.getRowMeta().getFieldNames(), new String[]{REPAYAMOUNT, "amount-yetrepayamt norepayamt"}).finish();

        //优化数据：已还款金额为空时设置为0，未还金额为空时设置为amount
        return completeJoin.updateField(REPAYAMOUNT, "case when yetrepayamt is null then 0 else yetrepayamt end")
                .updateField("norepayamt","case when norepayamt is null then amount else norepayamt end");
    }

    private List<String> getStatDim () {
        String statdim = (String)this.getQueryParam().getCustomParam().get("filter_statdim");
        String columnStr = "orgtext";
        // Any unmatched dimension keeps the default orgtext.
        switch (statdim){
            //主体
            case "bos_org":
                columnStr = "orgtext";
            break;
            //资金方
            case "scf_funder":
                columnStr = "funder";
            break;
            //融资类型
            case "scf_type":
                columnStr = "scftype";
                break;
        }
        // The result is a single-element list, because each column name has no comma.
        return Arrays.stream(columnStr.split(",")).collect(Collectors.toList());
    }

    /**
     * 币别转换字段处理
     */
    @Override
    protected List<String> orinalAmountField() {
        // These source amounts match the names in sumAmountFields once getReportField adds the
        // suffix, for example amount becomes amountconvert.
        List<String> amountFields = new ArrayList(6);
        amountFields.add("amount");
        amountFields.add(REPAYAMOUNT);
        amountFields.add("norepayamt");
        amountFields.add("contractamount");
        amountFields.add("draftamount");
        amountFields.add(TOTALFEEAMOUNT);

        return amountFields;
    }

    @Override
    public List<String> sumAmountFields() {
        // Only amount, outstanding principal and fee total are summed. Repaid, contract and draft
        // amounts are converted but not summed.
        List<String> sumFields = new ArrayList(4);
        sumFields.add("amountconvert");
        sumFields.add("norepayamtconvert");
        sumFields.add("totalfeeamountconvert");

        return sumFields;
    }

    @Override
    public List<String> groupFields() {
        return getStatDim();
    }

    @Override
    protected String getReportField(String field) {
        // Maps a source field to its report column by appending "convert", for example
        // totalfeeamount becomes totalfeeamountconvert.
        return field + "convert";
    }

}
