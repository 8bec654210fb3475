/*
 * Drives a report form whose rows carry a billno and whose links open the matching
 * scf_fincreditbill record. afterCreateNewData seeds the date filters, propertyChanged reacts to
 * the range and statistics-dimension fields, and verifyQuery blocks a query until the required
 * filters are set. beforeQuery then copies the dimension into the query filter before ReportHelper
 * sets the columns. hyperLinkClick is only reached because registerListener attaches this plugin
 * to the reportlistap list.
 */
package kd.tmc.scf.report.form;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.scf.report.helper.ReportHelper;

/**
 * 功能：融资授信明细表单插件
 */
public class FincreditDetailFormPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {

    /**
     * 过滤参数校验
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {

        //开始日期
        FilterInfo filterInfo = queryParam.getFilter();
        // With no FilterInfo, both checks are skipped and only the required-input check below
        // decides the result.
        if (filterInfo != null) {
            Object sdate = filterInfo.getValue("filter_startdate");
            // Each failed check shows a 3000 ms tip and returns false at once, so only the first
            // missing value is reported and the query does not run.
            if (sdate == null) {
                getView().showTipNotification(ResManager.loadKDString("收款开始日期不能为空。",
                        "FincreditDetailFormPlugin_1", "tmc-scf-report"), 3000);
                return false;
            }
            Object bizStatus = filterInfo.getValue("filter_bizstatus");
            if (bizStatus == null) {
                getView().showTipNotification(ResManager.loadKDString("业务状态不能为空。",
                        "FincreditDetailFormPlugin_8", "tmc-scf-report"), 3000);
                return false;
            }

        }
        // Reached only after the start-date and business-status checks pass; its boolean result on
        // filter_statcurrency becomes the answer of verifyQuery.
        return TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false, "filter_statcurrency");
    }

    /**
     * 注册超链接监听 此处用于打开融资授信单
     */
    @Override
    public void registerListener(EventObject e) {
        // Calling the base method first keeps its own registrations; the cast assumes reportlistap
        // is a ReportList.
        super.registerListener(e);
        ReportList reportList = (ReportList) this.getControl("reportlistap");
        reportList.addHyperClickListener(this);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        int index = evt.getRowIndex();
        ReportList reportList = (ReportList) evt.getSource();
        IReportListModel reportModel = reportList.getReportModel();
        DynamicObject rowData = reportModel.getRowData(index);
        // Looks the bill up by the clicked row's billno and reads only its id; an empty result
        // falls through to the not-found tip in the else branch.
        DynamicObject fincreditBill = QueryServiceHelper.queryOne("scf_fincreditbill", "id",
                new QFilter[]{
                        new QFilter("billno", "=", rowData.getString("billno"))
                });
        if (EmptyUtil.isNoEmpty(fincreditBill)) {
            String fincreditBillID = fincreditBill.getString("id");
            IFormView view = this.getView();
            BaseShowParameter parameter = new BaseShowParameter();//设置要打开动态表单参数
            parameter.setPkId(fincreditBillID);//设置单据主键
            // The bill opens read-only in a new main tab, under the same parent form as this
            // report.
            parameter.setParentFormId(view.getFormShowParameter().getParentFormId());
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);//在主界面新页签中打开
            parameter.setFormId("scf_fincreditbill");//标识要调出的单据表单
            parameter.setStatus(OperationStatus.VIEW);//标识要调出的单据状态
            // The page id is the bill id, so a given bill always gets the same page id.
            parameter.setPageId(fincreditBillID);
            view.showForm(parameter);//调出界面显示
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("您所查询的数据不存在，请检查后再进行操作",
                    "FincreditDetailFormPlugin_7", "tmc-scf-report"));
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Defaults run from the first day of the current month to today; on the 17th, the range is
        // the 1st to the 17th.
        this.getModel().setValue("filter_startdate", DateUtils.getFirstDayOfMonth(DateUtils.getCurrentDate()));//筛选条件默认为本月初
        this.getModel().setValue("filter_enddate", DateUtils.getCurrentDate());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();

        switch (fieldKey) {
            case "filter_range":
                // Reads only the first change entry and casts its new value to String before
                // handing it, with the model, to ReportHelper.selectDate.
                ReportHelper.selectDate(this.getModel(), (String) changeData[0].getNewValue());
                break;
            case "filter_statdim":
                // Clearing the dimension does not search; only a non-empty value makes autoSearch
                // run through the reportfilterap filter control.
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
        // The dimension is added to the query filter from the model by hand, and that same filter
        // then decides the columns added to the list.
        filter.addFilterItem("filter_statdim", this.getModel().getValue("filter_statdim"));
        ReportList reportList = (ReportList) this.getControl("reportlistap");
        ReportHelper.addReportColumn(filter, reportList);
    }
}
