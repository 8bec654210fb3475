/*
 * Drives a report form whose rows carry a billno and whose links open the matching
 * scf_findebtsbill record. Defaults fill the date filters, and changes to the range or statistics
 * dimension go to ReportHelper. Before a query runs, verifyQuery requires a start date, business
 * status, deadline and statistics currency. beforeQuery then adds the dimension to the filter and
 * lets ReportHelper set the columns. Link clicks arrive only because registerListener hooks this
 * plugin onto reportlistap.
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

public class FindebtsDetailFormPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {

    /**
     * 过滤参数校验
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {

        //开始日期
        FilterInfo filterInfo = queryParam.getFilter();
        // A null FilterInfo skips all three checks, leaving only the currency check to decide.
        if (filterInfo != null) {
            Object sdate = filterInfo.getValue("filter_startdate");
            // Checks run in order: start date, business status, then deadline. The first missing
            // one shows a 3000 ms tip and returns false, so later ones are not reported.
            if (sdate == null) {
                getView().showTipNotification(ResManager.loadKDString("开始日期不能为空。",
                        "FindebtsDetailFormPlugin_1", "tmc-scf-report"), 3000);
                return false;
            }

            Object bizStatus = filterInfo.getValue("filter_bizstatus");
            if (bizStatus == null) {
                getView().showTipNotification(ResManager.loadKDString("业务状态不能为空。",
                        "FindebtsDetailFormPlugin_7", "tmc-scf-report"), 3000);
                return false;
            }
            Object deadline = filterInfo.getValue("filter_deadline");
            if (deadline == null) {
                getView().showTipNotification(ResManager.loadKDString("截止日期不能为空。",
                        "FindebtsDetailFormPlugin_9", "tmc-scf-report"), 3000);
                return false;
            }
        }

        return TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false, "filter_statcurrency");

    }

    //注册超链接监听，用于打开对应单据
    @Override
    public void registerListener(EventObject e) {
        // Without this listener, clicking a link in the list would not reach hyperLinkClick.
        super.registerListener(e);
        ReportList reportList = (ReportList) this.getControl("reportlistap");
        reportList.addHyperClickListener(this);

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        this.getModel().setValue("filter_startdate", DateUtils.getFirstDayOfMonth(DateUtils.getCurrentDate()));//筛选条件默认为本月初
        // Unlike the fincredit reports, the end defaults to the last day of the month, so the
        // whole current month is covered.
        this.getModel().setValue("filter_enddate", DateUtils.getLastDayOfMonth(DateUtils.getCurrentDate()));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();

        switch (fieldKey) {
            case "filter_range":
                // Only the first change entry is used; its new value must be a String for the cast
                // to succeed.
                ReportHelper.selectDate(this.getModel(), (String) changeData[0].getNewValue());
                break;
            case "filter_statdim":
                // An empty dimension does not trigger autoSearch.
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
        // The model's dimension is copied into the filter before addReportColumn reads that filter
        // to shape reportlistap.
        filter.addFilterItem("filter_statdim", this.getModel().getValue("filter_statdim"));

        ReportList reportList = (ReportList) this.getControl("reportlistap");
        ReportHelper.addReportColumn(filter, reportList);

    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        int index = evt.getRowIndex();
        ReportList reportList = (ReportList) evt.getSource();
        IReportListModel reportModel = reportList.getReportModel();
        DynamicObject rowData = reportModel.getRowData(index);
        // The bill is found by the clicked row's billno, with only id selected.
        DynamicObject bill = QueryServiceHelper.queryOne("scf_findebtsbill", "id",
                new QFilter[]{
                        new QFilter("billno", "=", rowData.getString("billno"))
                });
        // When no bill matches, nothing opens and no message is shown.
        if(EmptyUtil.isNoEmpty(bill)){
            IFormView view = this.getView();
            BaseShowParameter parameter = new BaseShowParameter();//设置要打开动态表单参数
            // The primary key is passed as a long, while the page id below is the same id read as
            // a String.
            parameter.setPkId(bill.getLong("id"));//设置单据主键
            parameter.setParentFormId(view.getFormShowParameter().getParentFormId());
            // The bill opens read-only in a new main tab, with this report's parent form as its
            // parent.
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);//在主界面新页签中打开
            parameter.setFormId("scf_findebtsbill");//标识要调出的单据表单
            parameter.setStatus(OperationStatus.VIEW);//标识要调出的单据状态
            parameter.setPageId(bill.getString("id"));
            view.showForm(parameter);//调出界面显示
        }


    }


}
