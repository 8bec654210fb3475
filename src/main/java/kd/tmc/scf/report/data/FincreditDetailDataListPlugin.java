/*
 * Builds the data set for the receivables-financing detail report: audited financing bills that
 * match the user's filters, each with the total of its audited fee lines attached. queryDataSet
 * first copies the statistics dimension into the query's custom parameters, because getStatDim,
 * and so groupFields, read it only from there. Bills are selected through buildFilter and their
 * financing-nature codes are replaced by localized text. Fee amounts are scaled by their exchange
 * rate, summed per bill and left-joined on the bill id. The remaining overrides name the amount
 * columns and the single grouping column for the inherited tree-report logic.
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
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.data.AbstractTmcTreeReportDataPlugin;

/**
 * 应收融资明细表
 */
public class FincreditDetailDataListPlugin extends AbstractTmcTreeReportDataPlugin {

    /**
     * Columns read from each financing bill. The alias after a path becomes the column name, so
     * funder holds the payer's name while funderid holds its id. The id column is the key later
     * joined to the fee sums.
     */
    private final static String SELECT_FIELDS =
            "id,"//融资单id
                    +"org.name orgtext,"//org => orgtext:组织
                    +"org.id org,"//org => org:组织
                    +"scftype.name scftype,"//scftype => scftype:业务类型
                    +"financenature,"//financenature => financenature: 融资性质
                    +"billno,"//billno => billno:融资单号
                    +"funder.id as funderid,"//funder => funderid:付款方id
                    +"funder.name funder,"//funder => funder: 付款方
                    +"currency.id currency,"//currency => currency:币种
                    +"amount,"//原币金额 amount
                    +"recdate,"//单据日期 recdate
                    +"protocol,"//融资担保承诺函编号protocol
                    +"funderbank.name funderbank,"//funderbank => funderbank:付款方银行授信额度号
                    +"provider.name provider,"//provider => provider:资金提供方
                    +"startdate,"//融资起始日期 startdate
                    +"enddate";//融资到期日期 enddate

    private final static  String FEEAMOUNT = "feeamount";
    /**
     * Fee entry field that points back to the financing bill; it serves as the fee filter, the
     * group key and the join key.
     */
    private final static  String SRCBILLID = "entry.srcbillid";


    @Override
    public DataSet queryDataSet(ReportQueryParam queryParam) {
        /*获取查询条件以及组织树参数*/
        Map<String, Object> paramMap = transQueryParam(queryParam);
        // 查询币种统计计量过程中使用的统计方式参数
        getQueryParam().getCustomParam().put("filter_statdim", paramMap.get("filter_statdim"));
        // This runs after transQueryParam, so any custom parameter with the same key overwrites
        // the converted value.
        paramMap.putAll(queryParam.getCustomParam());
        // 根据查询条件 构建过滤条件
        QFilter[] qFilters = buildFilter(paramMap, getQueryOrgIds(queryParam));
        // 获取融资单id
        List<Object> fincreditBillIds = QueryServiceHelper.queryPrimaryKeys("scf_fincreditbill", qFilters, "", -1);
        // With no matching bill, the method returns a one-column set named empty and skips both
        // the bill query and the fee query.
        if (EmptyUtil.isEmpty(fincreditBillIds)) {
            return createEmptySet();
        }
        // 查询融资单信息
        DataSet fincreditBillResult = QueryServiceHelper.queryDataSet(this.getClass().getName(), "scf_fincreditbill",
                SELECT_FIELDS, new QFilter[]{new QFilter("id", QCP.in,fincreditBillIds)}, null);

        // 融资性质的显示文本
        String customRes = ResManager.loadKDString("客户方追索权","FincreditDetailDataListPlugin_0", "tmc-scf-report",  new Object[0]);
        String applyRes = ResManager.loadKDString("申请方追索权","FincreditDetailDataListPlugin_1", "tmc-scf-report",  new Object[0]);
        // The case expression below maps custom-recourse and apply-recourse to the first two
        // texts; every other stored value gets this no-recourse text.
        String nonRes = ResManager.loadKDString("无追索权","FincreditDetailDataListPlugin_2", "tmc-scf-report",  new Object[0]);

        //将融资性质的值替换为文本
        fincreditBillResult = fincreditBillResult.updateField("financenature",
                "case when financenature = 'custom-recourse' then '"+customRes+"' when financenature = 'apply-recourse' then '"+applyRes+"' else '"+nonRes+"' end");

        // 获取所有费用单信息，单据状态需要为已审核
        QFilter feeIdFilter = new QFilter(SRCBILLID,QCP.in,fincreditBillIds);
        // Only audited fee bills count, so a bill whose fees are not yet audited joins to no fee
        // total.
        feeIdFilter.and("billstatus","=", BillStatusEnum.AUDIT.getValue());
        DataSet feeBillResult = QueryServiceHelper.queryDataSet(this.getClass().getName(), "cfm_feebill",
                SRCBILLID+",entry.feedetailamt,entry.excrate", new QFilter[]{feeIdFilter}, null);
        // A fee line of 100 with excrate 6.5 becomes 650. If either value is zero or negative, the
        // line keeps its own amount, so 100 with excrate 0 stays 100.
        feeBillResult = feeBillResult.updateField("entry.feedetailamt",
                "case when entry.feedetailamt > 0.0 and entry.excrate > 0.0 then entry.feedetailamt * entry.excrate else entry.feedetailamt end");

        // Collapses fee lines to one row per bill, so the join below cannot duplicate bill rows;
        // for example, lines of 650, 100 and 50 on one bill give a feeamount of 800.
        DataSet feeBillResultSum = feeBillResult.groupBy(new String[]{SRCBILLID})
                .sum("entry.feedetailamt", FEEAMOUNT)
                .finish();

        // The left join keeps bills with no audited fees and leaves their feeamount empty; the
        // select keeps every bill column and adds only the fee total.
        return fincreditBillResult
                .leftJoin(feeBillResultSum)
                .on("id", SRCBILLID)
                .select(fincreditBillResult.getRowMeta().getFieldNames(), new String[]{FEEAMOUNT})
                .finish();
    }

    public static QFilter[] buildFilter(Map<String, Object> paramMap,List<Long> orgIds){
        // 单据状态是已审核   组织过滤
        List<QFilter> qfiters = new ArrayList<>(8);
        qfiters.add(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
        qfiters.add(new QFilter("org", QCP.in, orgIds));
        // 单据日期
        Date startdate = (Date) paramMap.get("filter_startdate");
        if(EmptyUtil.isNoEmpty(startdate)){
            qfiters.add(new QFilter("recdate", QCP.large_equals, startdate));
        }
        Date enddate = (Date) paramMap.get("filter_enddate");
        if(EmptyUtil.isNoEmpty(enddate)){
            // The inclusive upper bound is the value that DateUtils.getDataFormat returns for the
            // end date with false, not the raw end date.
            qfiters.add(new QFilter("recdate", QCP.less_equals, DateUtils.getDataFormat(enddate,false)));
        }
        // 付款方 过滤
        DynamicObjectCollection scffunder = (DynamicObjectCollection) paramMap.get("filter_funder") ;
        if(EmptyUtil.isNoEmpty(scffunder)){
            qfiters.add(new QFilter("funder", QCP.in,scffunder.stream().map(DataEntityBase::getPkValue).toArray()));
        }
        // 业务类型
        DynamicObjectCollection scftype = (DynamicObjectCollection) paramMap.get("filter_scftype");
        if(EmptyUtil.isNoEmpty(scftype)){
            qfiters.add(new QFilter("scftype",QCP.in,scftype.stream().map(DataEntityBase::getPkValue).toArray()));
        }
        // 业务状态
        String bizstatus = (String) paramMap.get("filter_bizstatus");
        // The status list arrives as a comma-separated string and must be present, because it is
        // used without a null check. For example, ",A,B" becomes " A B", then "A B", then the
        // values A and B.
        qfiters.add(new QFilter("bizstatus", QCP.in,bizstatus.replaceAll(",", " ").trim().split(" ")));
        return qfiters.toArray(new QFilter[0]);
    }
    private DataSet createEmptySet() {
        return Algo.create("EmptyDataSet")
                .createDataSetBuilder(new RowMeta(new String[]{"empty"}, new DataType[]{DataType.StringType}))
                .build();
    }
    private List<String> getStatDim() {
        String statdim = (String) getQueryParam().getCustomParam().get("filter_statdim");
        String columnStr;
        // A string switch throws on null, so filter_statdim must already be in the custom
        // parameters. Any value other than scf_funder or scf_type, bos_org included, groups by
        // organization name.
        switch (statdim) {
            case "scf_funder":
                columnStr = "funder";
                break;
            case "scf_type":
                columnStr = "scftype";
                break;
            case "bos_org":
            default:
                columnStr = "orgtext";
                break;
        }
        // None of the three column names contains a comma, so the list always has exactly one
        // element.
        return Arrays.stream(columnStr.split(",")).collect(Collectors.toList());
    }



    protected List<String> orinalAmountField() {
        List<String> amountFields = new ArrayList(4);
        amountFields.add("amount");
        amountFields.add(FEEAMOUNT);
        return amountFields;
    }

    @Override
    public List<String> sumAmountFields() {
        List<String> sumFields = new ArrayList(4);
        // Each name is getReportField applied to an entry of orinalAmountField; for example,
        // amount becomes amount_statccy.
        sumFields.add("amount_statccy");
        sumFields.add("feeamount_statccy");
        return sumFields;
    }

    @Override
    public List<String> groupFields() {
        return getStatDim();
    }

    @Override
    protected String getReportField(String field) {
        return field + "_statccy";
    }
}
