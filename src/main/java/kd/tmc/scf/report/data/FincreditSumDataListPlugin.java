/*
 * Builds the data set for the receivables-financing summary report. Audited financing bills that
 * match the filters are joined with their summed, rate-scaled audited fees. The rows are then
 * totalled by organization, payer or business type, together with currency. queryDataSet stores
 * the statistics dimension and the display type in the query's custom parameters, where
 * getColumns, groupFields and sumNameField read them. In step display the currency column is
 * hidden, and in tile display currency becomes a group field. The remaining overrides name the
 * amount columns, the organization properties and the org-tree switches.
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
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.data.AbstractTmcTreeReportDataPlugin;

import org.apache.commons.lang3.tuple.Pair;

public class FincreditSumDataListPlugin extends AbstractTmcTreeReportDataPlugin {

    /**
     * The organization name is selected twice, as orgname and as orgtext. The id and name of org,
     * funder and scftype are both kept, so each grouping can key on both.
     */
    private final static String SELECT_FIELDS =
            "id,"
              +"org.id as org,"
              +"org.name as orgname,"
              +"org.name as orgtext,"
              +"funder.id as funderid,"
              +"funder.name as funder,"
              +"scftype.id as scftypeid,"
              +"scftype.name as scftype,"
              +"currency.id as currency,"
              +"currency.name as currencytext,"
              +"amount";

    /**
     * Gathers bills and fees as the detail report does, but with no early return when the id list
     * is empty. It copies org into a rowid column, then aggregates by the chosen dimension.
     */
    @Override
    public DataSet queryDataSet(ReportQueryParam queryParam) {
        /*获取查询条件以及组织树参数*/
        Map<String, Object> paramMap = transQueryParam(queryParam);
        // 查询币种统计计量过程中使用的统计方式参数
        getQueryParam().getCustomParam().put("filter_statdim", paramMap.get("filter_statdim"));
        // Stored for getColumns and groupFields, which read the display type only from the custom
        // parameters.
        getQueryParam().getCustomParam().put("filter_showttype", paramMap.get("filter_showttype"));

        paramMap.putAll(queryParam.getCustomParam());
        // 根据查询条件 构建过滤条件
        QFilter[] qFilters = buildFilter(paramMap, getQueryOrgIds(queryParam));
        // 获取融资单id
        List<Object> fincreditBillIds = QueryServiceHelper.queryPrimaryKeys("scf_fincreditbill", qFilters, "", -1);

        // 查询融资单信息
        DataSet fincreditBillResult = QueryServiceHelper.queryDataSet(this.getClass().getName(), "scf_fincreditbill",
                SELECT_FIELDS, new QFilter[]{new QFilter("id", QCP.in,fincreditBillIds)}, null)
                 .addField("org","rowid");



        // 获取所有费用单信息，单据状态需要为已审核
        QFilter feeIdFilter = new QFilter("entry.srcbillid",QCP.in,fincreditBillIds);
        // A fee bill must be audited as well as linked to one of the selected financing bills.
        feeIdFilter.and("billstatus","=", BillStatusEnum.AUDIT.getValue());
        DataSet feeBillResult = QueryServiceHelper.queryDataSet(this.getClass().getName(), "cfm_feebill",
                "entry.srcbillid,entry.feedetailamt ,entry.excrate", new QFilter[]{feeIdFilter}, null);

        // A fee line is multiplied by excrate only when both values are positive, as in the detail report.
        feeBillResult = feeBillResult.updateField("entry.feedetailamt",
                "case when entry.feedetailamt > 0.0 and entry.excrate > 0.0 then entry.feedetailamt * entry.excrate else entry.feedetailamt end");
        //按融资单分组累加费用金额
        DataSet feeBillResultSum = feeBillResult
                .groupBy(new String[]{"entry.srcbillid"})
                .sum("entry.feedetailamt", "totalfeeamount")
                .finish();

        // The left join keeps bills without audited fees, whose totalfeeamount is then empty, and
        // adds only the fee total to the bill columns.
        DataSet resultInfo = fincreditBillResult
                .leftJoin(feeBillResultSum)
                .on("id", "entry.srcbillid")
                .select(fincreditBillResult.getRowMeta().getFieldNames(), new String[]{"totalfeeamount"})
                .finish();
        String statdim = (String) paramMap.get("filter_statdim");
        // Same switch as sumNameField and groupFields: a null dimension throws, and bos_org or any
        // unlisted value groups by organization.
        switch (statdim) {
            case "scf_funder":
                return getDataSetByFunder(resultInfo);
            case "scf_type":
                return getDataSetByScftype(resultInfo);
            case "bos_org":
            default:
                return getDataSetByOrg(resultInfo);
        }
    }

    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        super.getColumns(columns);
        String showType = (String) getQueryParam().getCustomParam().get("filter_showttype");
        // Only the step display hides currency; any other value, including none, leaves every
        // column visible.
        if ("step".equals(showType)) {
            for (AbstractReportColumn column : columns) {
                if (column instanceof ReportColumn) {
                    String fieldKey = ((ReportColumn) column).getFieldKey();
                    if ("currency".equals(fieldKey)) {
                        ((ReportColumn) column).setHide(true);
                    }
                }
            }
        }
        return columns;
    }

    /**
     * Same conditions as the detail report's buildFilter, except that the payer selection is read
     * from filter_scffunder.
     */
    public static QFilter[] buildFilter(Map<String, Object> paramMap,List<Long> orgIds){
        // 单据状态是已审核   组织过滤
        List<QFilter> qfiters = new ArrayList<>(8);
        qfiters.add(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
        qfiters.add(new QFilter("org", QCP.in, orgIds));
        // 单据日期
        Date filter_startdate = (Date) paramMap.get("filter_startdate");
        if(EmptyUtil.isNoEmpty(filter_startdate)){
            qfiters.add(new QFilter("recdate", QCP.large_equals, filter_startdate));
        }
        Date filter_enddate = (Date) paramMap.get("filter_enddate");
        if(EmptyUtil.isNoEmpty(filter_enddate)){
            qfiters.add(new QFilter("recdate", QCP.less_equals, DateUtils.getDataFormat(filter_enddate,false)));
        }
        // 付款方 过滤
        DynamicObjectCollection filter_scffunder = (DynamicObjectCollection) paramMap.get("filter_scffunder") ;
        if(EmptyUtil.isNoEmpty(filter_scffunder)){
            qfiters.add(new QFilter("funder", QCP.in,filter_scffunder.stream().map(DataEntityBase::getPkValue).toArray()));
        }
        // 业务类型
        DynamicObjectCollection filter_scftype = (DynamicObjectCollection) paramMap.get("filter_scftype");
        if(EmptyUtil.isNoEmpty(filter_scftype)){
            qfiters.add(new QFilter("scftype",QCP.in,filter_scftype.stream().map(DataEntityBase::getPkValue).toArray()));
        }
        // 业务状态
        String filter_bizstatus = (String) paramMap.get("filter_bizstatus");
        // filter_bizstatus must be present. "A,B" turns into "A B" and then into the values A and
        // B.
        qfiters.add(new QFilter("bizstatus", QCP.in,filter_bizstatus.replaceAll(",", " ").trim().split(" ")));
        return qfiters.toArray(new QFilter[0]);
    }
    /**
     * One row per organization and currency; for example, two CNY bills of 1000 and 500 in one
     * organization give one row with amount 1500.
     */
    private DataSet getDataSetByOrg(DataSet resultInfo) {
        return resultInfo.groupBy(new String[] { "org", "orgtext", "currency" })
                .sum("amount")
                .sum("totalfeeamount")
                .finish();
    }

    /**
     * Same totals, keyed by payer id and name plus currency.
     */
    private DataSet getDataSetByFunder(DataSet resultInfo) {
        return resultInfo.groupBy(new String[] { "funderid", "funder", "currency" })
                .sum("amount")
                .sum("totalfeeamount")
                .finish();
    }

    /**
     * Same totals, keyed by business type id and name plus currency.
     */
    private DataSet getDataSetByScftype(DataSet resultInfo) {
        return resultInfo.groupBy(new String[] { "scftypeid", "scftype", "currency" })
                .sum("amount")
                .sum("totalfeeamount")
                .finish();
    }

    /**
     * Pairs org, the organization id column, with orgtext, its name column.
     */
    @Override
    public Pair<String, String> getBizAndReportOrgProp() {
        return Pair.of("org", "orgtext");
    }

    /**
     * Report-side names of the two summed amounts; this is the same list that amountFields
     * returns.
     */
    @Override
    public List<String> sumAmountFields() {
        return Arrays.asList("amount_report","totalfeeamount_report");
    }

    /**
     * Returns the name column of the chosen dimension. Unlike groupFields, it gives orgtext alone
     * for organizations.
     */
    @Override
    public String sumNameField() {
        String statdim = (String) getQueryParam().getCustomParam().get("filter_statdim");
        String columnStr;
        switch (statdim) {
            case "scf_funder":
                columnStr = "funder";
                break;
            case "scf_type":
                columnStr = "scftype";
                break;
            case  "bos_org":
            default:
                columnStr = "orgtext";
                break;
        }
        return columnStr;
    }

    /**
     * The two aggregated columns; their report-side counterparts carry a _report suffix in
     * amountFields.
     */
    @Override
    protected List<String> orinalAmountField() {
        return Arrays.asList("amount","totalfeeamount");
    }

    @Override
    public List<String> amountFields() {
        return Arrays.asList("amount_report","totalfeeamount_report");
    }

    /**
     * Grouping keys follow the same dimension switch, and organizations contribute both id and
     * name.
     */
    @Override
    public List<String> groupFields() {
        List<String> list = new ArrayList<>(8);
        String statdim = (String) getQueryParam().getCustomParam().get("filter_statdim");
        switch (statdim) {
            case "scf_funder":
                list.add("funder");
                break;
            case "scf_type":
                list.add("scftype");
                break;
            case "bos_org":
            default:
                list.add("org");
                list.add("orgtext");
                break;
        }
        String showType = (String) getQueryParam().getCustomParam().get("filter_showttype");
        // Currency is appended only for the tile display, so in step or unset display it is not a
        // group field.
        if ("tile".equals(showType)) {
            list.add("currency");
        }
        return list;
    }

    /**
     * Both flags are fixed to true for this report.
     */
    protected boolean isNeedOrgTree() {
        return true;
    }

    protected boolean isOrgNeedAddRootNode() {
        return true;
    }
}
