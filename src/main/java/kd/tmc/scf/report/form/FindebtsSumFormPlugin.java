/*
 * Drives a tree-shaped summary report form. It seeds the date filters, reacts to the range and
 * statistics-dimension fields, and rejects queries that lack a start date, business status,
 * deadline or statistics currency. Before each query it runs the base hook, adds the dimension to
 * the filter and builds summary columns through ReportHelper.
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

public class FindebtsSumFormPlugin extends AbstractReportFormPlugin {

    /**
     * 过滤参数校验
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        if (filterInfo != null) {
            // Validation stops at the first missing value, in the order start date, business
            // status, deadline, with a 3000 ms tip. A null FilterInfo leaves only the currency
            // check.
            Object sdate = filterInfo.getValue("filter_startdate");
            if (sdate == null) {
                getView().showTipNotification(ResManager.loadKDString("开始放款日期不能为空。",
                        "FindebtsSumFormPlugin_1", "tmc-scf-report"), 3000);
                return false;
            }
            Object bizStatus = filterInfo.getValue("filter_bizstatus");
            if (bizStatus == null) {
                getView().showTipNotification(ResManager.loadKDString("业务状态不能为空。",
                        "FindebtsSumFormPlugin_2", "tmc-scf-report"), 3000);
                return false;
            }
            Object deadline = filterInfo.getValue("filter_deadline");
            if (deadline == null) {
                getView().showTipNotification(ResManager.loadKDString("截止日期不能为空。",
                        "FindebtsSumFormPlugin_4", "tmc-scf-report"), 3000);
                return false;
            }

        }

        return TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false, "filter_statcurrency");

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        this.getModel().setValue("filter_startdate", DateUtils.getFirstDayOfMonth(DateUtils.getCurrentDate()));//筛选条件默认为本月初
        // Defaults span the current month, from its first day to its last.
        this.getModel().setValue("filter_enddate", DateUtils.getLastDayOfMonth(DateUtils.getCurrentDate()));

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();

        switch (fieldKey) {
            case "filter_range":
                // Casts the first change entry's new value to String before
                // ReportHelper.selectDate uses it with the model.
                ReportHelper.selectDate(this.getModel(), (String) changeData[0].getNewValue());
                break;
            case "filter_statdim":
                // Only a non-empty dimension reruns the search through the reportfilterap control.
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
        // The base beforeQuery runs before the dimension is added and the columns are built, so
        // its effects come first.
        super.beforeQuery(queryParam);
        FilterInfo filter = queryParam.getFilter();
        filter.addFilterItem("filter_statdim", this.getModel().getValue("filter_statdim"));
        ReportList reportList = (ReportList) this.getControl("reportlistap");
        // Summary columns come from addSumReportColumn, based on the filter that now carries the
        // dimension.
        ReportHelper.addSumReportColumn(filter, reportList);
    }


    @Override
    public void setTreeReportList(TreeReportListEvent event) {
        // Turns the list into a tree report so its rows are shown as a hierarchy.
        event.setTreeReportList(true);
    }
}
