package kd.tmc.fbp.report.data;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Stand-in for the treasury library's tree report framework: runs the plug-in's query, converts its
 * amounts into the statistic currency and adds a subtotal row per group and a total row. The org
 * tree that isNeedOrgTree and getBizAndReportOrgProp describe is the platform's rendering, not built.
 */
public abstract class AbstractTmcTreeReportDataPlugin extends AbstractReportListDataPlugin {

    /** The row field that marks a subtotal ("subtotal") or the total ("total") row. */
    public static final String ROW_TYPE = "rowtype";

    public abstract DataSet queryDataSet(ReportQueryParam queryParam);

    protected List<String> orinalAmountField() {
        return Collections.emptyList();
    }

    public List<String> amountFields() {
        return Collections.emptyList();
    }

    public List<String> sumAmountFields() {
        return Collections.emptyList();
    }

    public List<String> groupFields() {
        return Collections.emptyList();
    }

    public String sumNameField() {
        return groupFields().get(0);
    }

    protected String getReportField(String field) {
        return field + "_report";
    }

    public Pair<String, String> getBizAndReportOrgProp() {
        return null;
    }

    protected boolean isNeedOrgTree() {
        return false;
    }

    protected boolean isOrgNeedAddRootNode() {
        return false;
    }

    protected Map<String, Object> transQueryParam(ReportQueryParam queryParam) {
        return new HashMap<>(queryParam.getFilter());
    }

    /** The orgs chosen in the filter's org field, every org when none is. */
    protected List<Long> getQueryOrgIds(ReportQueryParam queryParam) {
        DynamicObjectCollection orgs = (DynamicObjectCollection) queryParam.getFilter().getValue("filter_org");
        List<Object> ids = EmptyUtil.isEmpty(orgs) ? QueryServiceHelper.queryPrimaryKeys("bos_org", new QFilter[0], "", -1)
                : orgs.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList());
        return ids.stream().map(id -> ((Number) id).longValue()).collect(Collectors.toList());
    }

    /** The rows of one search, as the report page shows them. */
    public List<DynamicObject> query(ReportQueryParam queryParam) {
        setQueryParam(queryParam);
        DataSet dataSet = queryDataSet(queryParam);
        if (Arrays.equals(dataSet.getRowMeta().getFieldNames(), new String[]{"empty"})) {
            return new ArrayList<>();
        }
        List<DynamicObject> rows = dataSet.rows();
        Object statCurrency = ((DynamicObject) queryParam.getFilter().getValue("filter_statcurrency")).getPkValue();
        Map<Object, BigDecimal> rates = new HashMap<>();
        for (DynamicObject row : rows) {
            BigDecimal rate = rates.computeIfAbsent(row.get("currency"), c -> rate(c, statCurrency));
            for (String field : orinalAmountField()) {
                BigDecimal amount = decimal(row.get(field));
                row.set(getReportField(field), amount == null ? null : amount.multiply(rate).setScale(2, RoundingMode.HALF_UP));
            }
        }
        return group(rows);
    }

    private static BigDecimal rate(Object from, Object to) {
        if (Objects.equals(from, to)) {
            return BigDecimal.ONE;
        }
        List<DynamicObject> rate = DB.query("select excrate from bd_exrate where fromcurrency = ? and tocurrency = ?",
                Arrays.asList(from, to));
        if (rate.isEmpty()) {
            throw new KDBizException("没有从 " + name(from) + " 到 " + name(to) + " 的汇率。");
        }
        return decimal(rate.get(0).get("excrate"));
    }

    private static String name(Object currency) {
        return DB.query("select name from bd_currency where id = ?", Arrays.asList(currency)).get(0).getString("name");
    }

    private static BigDecimal decimal(Object value) {
        return value == null ? null : new BigDecimal(value.toString());
    }

    /** The rows of each group followed by its subtotal, then the total; labels go in sumNameField. */
    private List<DynamicObject> group(List<DynamicObject> rows) {
        List<String> groups = groupFields();
        String label = sumNameField();
        Map<List<Object>, List<DynamicObject>> byGroup = new LinkedHashMap<>();
        rows.forEach(r -> byGroup.computeIfAbsent(groups.stream().map(r::get).collect(Collectors.toList()),
                k -> new ArrayList<>()).add(r));
        List<DynamicObject> result = new ArrayList<>();
        for (List<DynamicObject> members : byGroup.values()) {
            result.addAll(members);
            DynamicObject subtotal = sum(members, "subtotal");
            groups.forEach(g -> subtotal.set(g, members.get(0).get(g)));
            subtotal.set(label, members.get(0).get(label) + " 小计");
            result.add(subtotal);
        }
        if (!rows.isEmpty()) {
            DynamicObject total = sum(rows, "total");
            total.set(label, "合计");
            result.add(total);
        }
        return result;
    }

    private DynamicObject sum(List<DynamicObject> rows, String type) {
        DynamicObject sum = new DynamicObject();
        sum.set(ROW_TYPE, type);
        for (String field : sumAmountFields()) {
            sum.set(field, rows.stream().map(r -> decimal(r.get(field))).filter(Objects::nonNull)
                    .reduce(BigDecimal.ZERO, BigDecimal::add));
        }
        return sum;
    }
}
