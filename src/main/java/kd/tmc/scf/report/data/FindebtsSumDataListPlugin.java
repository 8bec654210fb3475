/*
 * Builds a summary report of audited financing debt bills, totalled per org, funder or financing
 * type together with currency. queryDataSet stores the statistic dimension, deadline and show type
 * in the query's custom parameters, because adjustRepayAmt, sumNameField and groupFields read them
 * back from there. It then finds matching bill ids, loads bill fields, and adds outstanding
 * principal and converted fees through left joins on the bill id. Finally it groups the rows by
 * the chosen dimension and currency. getColumns hides the currency column in step mode, and the
 * org tree settings let the base class arrange org rows.
 */
package kd.tmc.scf.report.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.ReportShowTypeEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.data.AbstractTmcTreeReportDataPlugin;

import org.apache.commons.lang3.tuple.Pair;

public class FindebtsSumDataListPlugin extends AbstractTmcTreeReportDataPlugin {

    private static final String SELECT_FIELDS = new StringBuilder()
            .append("id,")
            .append("org.id as org,")
            .append("org.name as orgname,")
            .append("org.name as orgtext,")
            .append("funder.id as funderid,")
            .append("funder.name as funder,")
            .append("scftype.id as scftypeid,")
            .append("scftype.name as scftype,")
            .append("currency.id as currency,")
            .append("currency.name as currencytext,")
            .append("amount").toString();

    @Override
    public DataSet queryDataSet(ReportQueryParam queryParam) {
        Map<String, Object> paramMap = transQueryParam(queryParam);
        this.getQueryParam().getCustomParam().put("filter_statdim",paramMap.get("filter_statdim"));
        // adjustRepayAmt reads filter_deadline from getQueryParam(), so this must be stored before
        // it is called below.
        this.getQueryParam().getCustomParam().put("filter_deadline",paramMap.get("filter_deadline"));
        // groupFields reads filter_showttype from the custom parameters to decide whether currency
        // joins the grouping.
        this.getQueryParam().getCustomParam().put("filter_showttype",paramMap.get("filter_showttype"));
        paramMap.putAll(queryParam.getCustomParam());

        QFilter[] qFilters = buildFilter(paramMap, getQueryOrgIds(queryParam));
        //查找符合条件的单据
        List<Object> finDebtsbillIds = QueryServiceHelper.queryPrimaryKeys("scf_findebtsbill", qFilters, "", -1);
        //单据主体信息
        DataSet finDebtsbillResult = QueryServiceHelper.queryDataSet(this.getClass().getName(), "scf_findebtsbill", SELECT_FIELDS, new QFilter[]{new QFilter("id","in", finDebtsbillIds)}, null);
        //优化未还本金、已还本金的数据
        finDebtsbillResult = adjustRepayAmt(finDebtsbillResult, finDebtsbillIds);
        //费用信息
        QFilter feeIdFilter = new QFilter("entry.srcbillid", "in", finDebtsbillIds);
        feeIdFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        DataSet feeBillResult = QueryServiceHelper.queryDataSet(this.getClass().getName(), "cfm_feebill", "entry.srcbillid,entry.feedetailamt,entry.excrate", new QFilter[]{feeIdFilter}, null);
        // A fee line is multiplied by excrate only when both values are positive, as in the detail report.
        feeBillResult = feeBillResult.updateField("entry.feedetailamt", "case when entry.feedetailamt > 0.0 and entry.excrate > 0.0 then entry.feedetailamt * entry.excrate else entry.feedetailamt end");
        // Fee lines are summed per source bill, so the join below adds at most one fee row to each
        // debt bill.
        DataSet feeBillResultSum = feeBillResult.groupBy(new String[]{"entry.srcbillid"}).sum("entry.feedetailamt", "totalfeeamount").finish();
        // The left join keeps bills without audited fees, and their totalfeeamount is null.
        DataSet resultInfo = finDebtsbillResult.leftJoin(feeBillResultSum).on("id", "entry.srcbillid").select(finDebtsbillResult.getRowMeta().getFieldNames(), new String[]{"totalfeeamount"}).finish();
        String statdim = (String)paramMap.get("filter_statdim");
        // "bos_org" shares its branch with default, so any unrecognised dimension is grouped by
        // org.
        switch (statdim){
            // by主体
            case "bos_org":
            default:
                return getDataSetByOrg(resultInfo);
            // by 资金方
            case "scf_funder":
                return getDataSetByFunder(resultInfo);
            // by 融资类型
            case "scf_type":
                return getDataSetByScftype(resultInfo);
        }
    }

    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {

        ReportQueryParam queryParam = this.getQueryParam();
        // The show type is read from the report filter here, while groupFields reads it from the
        // custom parameters.
        if (ReportShowTypeEnum.STEP.getValue().equals(queryParam.getFilter().getString("filter_showttype"))){
            for(AbstractReportColumn column : columns){
                // Each column is cast to ReportColumn, so every entry in the list must be of that
                // type.
                if ("currency".equals(((ReportColumn)column).getFieldKey())){
                    ((ReportColumn) column).setHide(true);
                }
            }
        }
        return columns;
    }

    /**
     * The rules match the detail report: audited bills in the given orgs, with an optional enddate
     * range and optional funder and financing-type lists.
     */
    public QFilter[] buildFilter(Map<String, Object> paramMap, List<Long> orgIds) {
        List<QFilter> qfiters = new ArrayList<>(8);
        qfiters.add(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
        qfiters.add(new QFilter("org", "in", orgIds));

        Date filterStartDate = (Date)paramMap.get("filter_startdate");
        if (EmptyUtil.isNoEmpty(filterStartDate)) qfiters.add(new QFilter("enddate",">=",filterStartDate));

        Date filterEndDate = (Date)paramMap.get("filter_enddate");
        if (EmptyUtil.isNoEmpty(filterEndDate)) qfiters.add(new QFilter("enddate","<=",DateUtils.getDataFormat(filterEndDate,false)));

        DynamicObjectCollection filterScfFunder = (DynamicObjectCollection)paramMap.get("filter_scffunder");
        if (EmptyUtil.isNoEmpty(filterScfFunder)) qfiters.add(new QFilter("funder","in", filterScfFunder.stream().map(DataEntityBase::getPkValue).toArray()));

        DynamicObjectCollection filterScfType = (DynamicObjectCollection)paramMap.get("filter_scftype");
        if (EmptyUtil.isNoEmpty(filterScfType)) qfiters.add(new QFilter("scftype", "in", filterScfType.stream().map(DataEntityBase::getPkValue).toArray()));

        String filterBizStatus = (String)paramMap.get("filter_bizstatus");
        // One wrapping character is dropped from each end before the comma split. For example,
        // "[A,B]" gives {"A","B"}.
        String[] bizstatus = filterBizStatus.substring(1, filterBizStatus.length() - 1).split(",");
        qfiters.add(new QFilter("bizstatus","in",bizstatus));

        return qfiters.toArray(new QFilter[0]);
    }

    private DataSet getDataSetByOrg(DataSet resultInfo) {
        // Each group is keyed by org id, org name and currency, and the three amounts are summed.
        // For example, two bills of one org in one currency with amounts 1000 and 500 give a
        // single row of 1500.
        return resultInfo.groupBy(new String[]{"org", "orgtext", "currency"}).sum("amount").sum("norepayamt").sum("totalfeeamount").finish();
    }

    private DataSet getDataSetByFunder(DataSet resultInfo) {
        // Funder id and name are both keys, so two funders that share a name stay separate.
        return resultInfo.groupBy(new String[]{"funderid","funder","currency"}).sum("amount").sum("norepayamt").sum("totalfeeamount").finish();
    }

    private DataSet getDataSetByScftype(DataSet resultInfo) {
        // Financing type id and name are both keys, grouped by currency as in the other two
        // methods.
        return resultInfo.groupBy(new String[]{"scftypeid","scftype","currency"}).sum("amount").sum("norepayamt").sum("totalfeeamount").finish();
    }

    @Override
    public Pair<String, String> getBizAndReportOrgProp() {
        // Links the org id field to its display field orgtext, which the org tree uses.
        return Pair.of("org", "orgtext");
    }

    @Override
    protected boolean isNeedOrgTree() {
        return true;
    }

    @Override
    protected boolean isOrgNeedAddRootNode() {
        return true;
    }

    @Override
    public List<String> sumAmountFields() {
        // Same three names that amountFields returns, each an orinalAmountField entry with
        // "_report" appended.
        return Arrays.asList("amount_report", "norepayamt_report", "totalfeeamount_report");
    }

    @Override
    public String sumNameField() {
        String statdim = (String)this.getQueryParam().getCustomParam().get("filter_statdim");
        String columnStr = "orgtext";
        // Chooses the name column by dimension, with orgtext as the default when nothing matches.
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
        return columnStr;
    }

    @Override
    protected List<String> orinalAmountField() {
        return Arrays.asList("amount", "norepayamt", "totalfeeamount");
    }

    @Override
    public List<String> amountFields(){
        return Arrays.asList("amount_report", "norepayamt_report", "totalfeeamount_report");
    }

    @Override
    public List<String> groupFields() {
        List<String> list = new ArrayList(8);
        String statdim = (String)this.getQueryParam().getCustomParam()
                .get("filter_statdim");
        // The org dimension adds both id and name, while funder and financing type add only their
        // name column. For example, scf_funder in tile mode gives ["funder", "currency"].
        switch (statdim){
            //主体
            case "bos_org":
            default:
               list.add("org");
               list.add("orgtext");
               break;
            //资金方
            case "scf_funder":
                list.add("funder");
                break;
            //融资类型
            case "scf_type":
                list.add("scftype");
                break;
        }

        String showType = (String)this.getQueryParam().getCustomParam().get("filter_showttype");
        if ("tile".equals(showType)){
            //切片显示加币别
            list.add("currency");
        }

        return list;
    }

    private DataSet adjustRepayAmt(DataSet dataSet, List<Object> finDebtsbillIds) {
        QFilter qFilter = new QFilter("findebtsbillf7", "in", finDebtsbillIds);
        // The deadline comes from the custom parameters stored in queryDataSet. When it is empty,
        // every audited repayment counts.
        Date deadline = (Date)this.getQueryParam().getCustomParam().get("filter_deadline");
        if (EmptyUtil.isNoEmpty(deadline)) qFilter.and(new QFilter("bizdate", "<=", deadline));
        qFilter.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
        //重新计算已还金额
        DataSet finRepayResult = QueryServiceHelper.queryDataSet(this.getClass().getName(), "scf_finrepaybill", "findebtsbillf7,bizdate repaydate,amount yetrepayamt", new QFilter[]{qFilter}, null);
        finRepayResult = finRepayResult.groupBy(new String[]{"findebtsbillf7"}).sum("yetrepayamt").finish();
        // Bills without repayments get a null norepayamt here, which the next step replaces with
        // the full amount.
        DataSet completeJoin = dataSet.leftJoin(finRepayResult).on("id","findebtsbillf7").select(dataSet.getRowMeta().getFieldNames(), new String[]{"amount-yetrepayamt norepayamt"}).finish();
        //优化数据：未还金额为空时设置为amount
        return completeJoin.updateField("norepayamt","case when norepayamt is null then amount else norepayamt end");
    }

}
