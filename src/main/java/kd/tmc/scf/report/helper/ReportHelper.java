/*
 * Supply-chain-finance report forms use these static helpers to fill the date-range filter from a
 * preset choice, to build the grouping columns that lead the report list from the filter's
 * statistic dimension, and to run the filter's search. Both column builders call getColumnName for
 * localized captions and insert their columns at the front of the list, ahead of any existing
 * columns. No state is shared between calls.
 */
package kd.tmc.scf.report.helper;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.exception.KDBizException;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.filter.ReportFilter;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 供应链融资报表的帮助类
 */
public class ReportHelper {

    /**
     * Writes both filter_startdate and filter_enddate for the four known presets; the end date is
     * always the last day of the current month. Preset "1" starts on the first day of this month,
     * while "2", "3" and "4" start at DateUtils.getLastMonth with 3, 6 and 12. Any other type
     * leaves the model unchanged, and a null type throws NullPointerException from the String
     * switch.
     */
    public static void selectDate(IDataModel dataModel, String type) {
        switch (type) {
            case "1":
                dataModel.setValue("filter_startdate", DateUtils.getFirstDayOfMonth(DateUtils.getCurrentDate()));
                dataModel.setValue("filter_enddate", DateUtils.getLastDayOfMonth(DateUtils.getCurrentDate()));
                break;
            case "2":
                dataModel.setValue("filter_startdate", DateUtils.getLastMonth(DateUtils.getCurrentDate(), 3));
                dataModel.setValue("filter_enddate", DateUtils.getLastDayOfMonth(DateUtils.getCurrentDate()));
                break;
            case "3":
                dataModel.setValue("filter_startdate", DateUtils.getLastMonth(DateUtils.getCurrentDate(), 6));
                dataModel.setValue("filter_enddate", DateUtils.getLastDayOfMonth(DateUtils.getCurrentDate()));
                break;
            case "4":
                dataModel.setValue("filter_startdate", DateUtils.getLastMonth(DateUtils.getCurrentDate(), 12));
                dataModel.setValue("filter_enddate", DateUtils.getLastDayOfMonth(DateUtils.getCurrentDate()));
            default:
                break;
        }
    }

    public static void addReportColumn(FilterInfo filter, ReportList listTab) {
        List<AbstractReportColumn> columns = listTab.getColumns();
        String statdim = filter.getString("filter_statdim");
        String columnStr = "";
        // Unknown dimensions and "bos_org" share the organization-first order, so a missing match
        // still yields three columns.
        switch (statdim) {
            case "scf_funder":
                columnStr = "funder,orgtext,scftype";
                break;
            case "scf_type":
                columnStr = "scftype,orgtext,funder";
                break;
            case "bos_org":
            default:
                columnStr = "orgtext,scftype,funder";
                break;
        }
        String[] colArr = columnStr.split(",");
        // Inserting at index i keeps the chosen order in front of the existing columns; for
        // "scf_type" the list starts scftype, orgtext, funder at positions 0, 1 and 2.
        for (int i = 0; i < colArr.length; i++) {
            ReportColumn reportColumn = new ReportColumn();
            reportColumn.setFieldType("text");
            reportColumn.setFieldKey(colArr[i]);
            reportColumn.setCaption(new LocaleString(getColumnName(colArr[i])));
            columns.add(i, reportColumn);
        }
    }

    /**
     * Builds a single leading column for the selected dimension, unlike addReportColumn which adds
     * all three.
     */
    public static void addSumReportColumn(FilterInfo filter, ReportList listTab) {
        List<AbstractReportColumn> columns = listTab.getColumns();
        String statdim = filter.getString("filter_statdim");
        String columnStr = "";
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
        String finalColumnStr = columnStr;
        // Removing any column with the same key first means repeated calls leave one such column
        // rather than duplicates. Every column must be a ReportColumn or the cast throws
        // ClassCastException.
        columns.removeIf(c -> ((ReportColumn) c).getFieldKey().equals(finalColumnStr));
        ReportColumn reportColumn = new ReportColumn();
        reportColumn.setFieldType("text");
        reportColumn.setFieldKey(columnStr);
        reportColumn.setCaption(new LocaleString(getColumnName(columnStr)));
        columns.add(0, reportColumn);
    }

    /**
     * Captions come from the tmc-scf-report resource group, so they follow the user's language;
     * any other field gets an empty caption.
     */
    public static String getColumnName(String field) {
        String name = "";
        switch (field) {
            case "orgtext":
                name = ResManager.loadKDString("资金组织", "FincreditDetailFormPlugin_4", "tmc-scf-report", new Object[0]);
                break;
            case "funder":
                name = ResManager.loadKDString("资金方", "FincreditDetailFormPlugin_5", "tmc-scf-report", new Object[0]);
                break;
            case "scftype":
                name = ResManager.loadKDString("供应链融资类型", "FincreditDetailFormPlugin_6", "tmc-scf-report", new Object[0]);
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * 自动查询，出错时展示错误提示
     */
    public static void autoSearch(ReportFilter rptFilter, IReportView reportView) {
        // An empty filter skips the search entirely.
        if (!EmptyUtil.isEmpty(rptFilter)) {
            try {
                rptFilter.search();
            } catch (KDBizException bizEx) {
                reportView.showErrorNotification(bizEx.getMessage());
            }
        }
    }

    /**
     * The private constructor keeps the class from being instantiated, since it only holds static
     * helpers.
     */
    private ReportHelper() {}

}
