/*
 * Drives a tree-shaped summary report form. It seeds the date filters, reacts to the range and
 * statistics-dimension fields, and blocks queries with missing filters. Before each query it adds
 * the dimension to the filter and has ReportHelper build the summary columns.
 */
package kd.tmc.scf.report.form;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.ReportList;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.scf.report.helper.ReportHelper;

/**
 * 功能：融资授信汇总表 表单插件
 */
public class FincreditSumFormPlugin extends AbstractReportFormPlugin {

    /**
     * 过滤参数校验
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        if (filterInfo != null) {
            Object sdate = filterInfo.getValue("filter_startdate");
            if (sdate == null) {
                // These messages use the resource keys of FincreditDetailFormPlugin, so changing
                // the text under those keys changes both reports.
                getView().showTipNotification(ResManager.loadKDString("收款开始日期不能为空。",
                        "FincreditDetailFormPlugin_1", "tmc-scf-report"), 3000);
                // The first missing value stops validation with a 3000 ms tip; with no FilterInfo,
                // only the currency check below applies.
                return false;
            }

            Object bizStatus = filterInfo.getValue("filter_bizstatus");
            if (bizStatus == null) {
                getView().showTipNotification(ResManager.loadKDString("业务状态不能为空。",
                        "FincreditDetailFormPlugin_8", "tmc-scf-report"), 3000);
                return false;
            }

        }
        return TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false, "filter_statcurrency");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Start defaults to the first day of the current month and end to today.
        this.getModel().setValue("filter_startdate", DateUtils.getFirstDayOfMonth(DateUtils.getCurrentDate()));//筛选条件默认为本月初
        this.getModel().setValue("filter_enddate", DateUtils.getCurrentDate());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();

        switch (fieldKey) {
            case "filter_range":
                // Only the first change entry is read, and its new value is cast to String.
                ReportHelper.selectDate(this.getModel(), (String) changeData[0].getNewValue());
                break;
            case "filter_statdim":
                // Only a non-empty dimension triggers autoSearch; clearing it leaves the current
                // results in place.
                if (!EmptyUtil.isEmpty(this.getModel().getValue(fieldKey))) {
                    ReportHelper.autoSearch((ReportFilter) this.getControl("reportfilterap"), this.getView());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        FilterInfo filter = queryParam.getFilter();
        filter.addFilterItem("filter_statdim", this.getModel().getValue("filter_statdim"));
        ReportList reportList = (ReportList) this.getControl("reportlistap");
        // Unlike the detail reports, the columns come from addSumReportColumn, driven by the
        // filter that now holds the model's dimension.
        ReportHelper.addSumReportColumn(filter, reportList);
    }

    @Override
    public void setTreeReportList(TreeReportListEvent event) {
        // Marks the list as a tree report, so its rows are shown as a hierarchy rather than a flat
        // list.
        event.setTreeReportList(true);
    }
}
